/*
 * Each custom push becomes one read-modify-write of a cached message list. It reads the id, date
 * and type from the JSON extra, builds a SysMessage or a PushMessage from them and the message
 * text, appends it, saves the whole list back and only then broadcasts so that open screens reload
 * it.
 */
package com.velvara.kingdo.yw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.bean.PushMessage;
import com.velvara.kingdo.yw.bean.PushMessages;
import com.velvara.kingdo.yw.bean.SysMessage;
import com.velvara.kingdo.yw.bean.SysMessages;
import com.velvara.kingdo.yw.common.KdActions;
import com.velvara.kingdo.yw.common.PreferencesHelper;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送服务的自定义消息：附加字段 {"type":3|4, "id":..., "msgDate":"..."}，
 * 3 为系统消息（存入当前登录用户名下，无人登录时丢弃），4 为推送消息；存入缓存后通知消息界面刷新
 */
public class PushReceiver extends BroadcastReceiver {

	private static final int TYPE_SYSMESSAGE = 3;
	private static final int TYPE_PUSHMESSAGE = 4;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extra must be a JSON object holding id, msgDate and type; a missing extra or field
		// throws here or at get(...), and onReceive ends with that exception before anything is
		// stored.
		JsonObject extra = JsonParser.parseString(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).getAsJsonObject();
		int id = extra.get("id").getAsInt();
		String msgDate = extra.get("msgDate").getAsString();
		String content = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		// A type other than the two constants falls through the switch, and nothing is stored or
		// broadcast.
		switch (extra.get("type").getAsInt()) {
		case TYPE_SYSMESSAGE:
			if (!KdApplication.instance().isLoginFlag()) {
				return;
			}
			// The user id comes from the stored user info, which is why the login check above must
			// run first.
			Long userId = PreferencesHelper.getInstance(context).getUserInfo().getId();
			// System messages are cached per user id; when nothing is cached yet, a fresh
			// SysMessages is created and tagged with that id before the first append.
			SysMessages sms = SysMessages.getCacheSysMessage(context, userId);
			if (sms == null) {
				sms = new SysMessages();
				sms.setUserId(userId);
			}
			SysMessage sm = new SysMessage();
			sm.setId(id);
			sm.setContent(content);
			sm.setMsgDate(msgDate);
			// Appended without checking for an existing id, so a repeated push adds a second
			// entry.
			sms.getSmlist().add(sm);
			// The list is written back before the broadcast, so whoever handles
			// ACTION_MAIN_UPDATE_SYSMESSAGE reads a cache that already holds the new entry.
			SysMessages.setCacheSysMessage(context, userId, sms);
			context.sendBroadcast(new Intent(KdActions.ACTION_MAIN_UPDATE_SYSMESSAGE));
			break;
		case TYPE_PUSHMESSAGE:
			// Push messages use one cache with no user key, so they are stored even when no one is
			// logged in.
			PushMessages pms = PushMessages.getCachePushMessage(context);
			if (pms == null) {
				pms = new PushMessages();
			}
			PushMessage pm = new PushMessage();
			pm.setId(id);
			// Only push messages take a title, from the push's title extra; system messages have
			// no title field.
			pm.setTitle(intent.getStringExtra(JPushInterface.EXTRA_TITLE));
			pm.setContent(content);
			pm.setMsgDate(msgDate);
			pms.getPmlist().add(pm);
			PushMessages.setCachePushMessage(context, pms);
			context.sendBroadcast(new Intent(KdActions.ACTION_MAIN_UPDATE_PUSHMESSAGE));
			break;
		}
	}
}
