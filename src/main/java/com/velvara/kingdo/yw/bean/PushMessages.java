/*
 * Wraps a list of received push messages and stores the whole wrapper as one JSON string through
 * PreferencesHelper. setCachePushMessage serializes it with Gson, and getCachePushMessage reads
 * the string back and rebuilds the object.
 */
package com.velvara.kingdo.yw.bean;

import android.content.Context;
import android.text.TextUtils;

import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
   * @ClassName: PushMessages 
   * @Description: 接收到的个推消息。app缓存使用
 */
public class PushMessages {

	private List<PushMessage> pmlist = new ArrayList<>();

	public List<PushMessage> getPmlist() {
		return pmlist;
	}

	public void setPmlist(List<PushMessage> pmlist) {
		this.pmlist = pmlist;
	}
	
	/**
	  *@Description: 推送消息保存sp中
	  *@param @param context
	  *@param @param mpgs 
	  *@return void
	 */
	public static void setCachePushMessage(Context context, PushMessages mpgs){
		// A null wrapper returns without writing, so the existing cache is left as it was rather
		// than cleared.
		if(mpgs==null)
			return;
		Gson gson = new Gson();
		String str = gson.toJson(mpgs);
		PreferencesHelper.getInstance(context).setPushMsgCache(str);
	}
	
	/**
	  *@Description: 从SP中获取推送消息
	  *@param @param context
	  *@param @return 
	  *@return PushMessages
	 */
	public static PushMessages getCachePushMessage(Context context){
		String str = PreferencesHelper.getInstance(context).getPushMsgCache();
		PushMessages msg = null;
		// A missing or empty cache yields null, not an empty wrapper, so callers must check for
		// null.
		if(TextUtils.isEmpty(str))
			msg = null;
		else{
			Gson gson = new Gson();
			// Gson throws a JsonSyntaxException if the stored text is not valid JSON for this
			// type.
			msg = gson.fromJson(str, PushMessages.class);
		}
		return msg;
	}
	
}
