/*
 * Per-user system message wrapper cached as JSON through PreferencesHelper, keyed by the bound
 * user id. The save helper serializes the wrapper with Gson, and the load helper reads the string
 * for that id and rebuilds it.
 */
package com.velvara.kingdo.yw.bean;

import android.content.Context;
import android.text.TextUtils;

import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
   * @ClassName: SysMessages 
   * @Description: 系统信息封装。app端使用
 */
public class SysMessages implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Serialized with the list, separately from the id used as the cache key; nothing checks that
	 * the two match.
	 */
	private Long userId;
	private List<SysMessage> smlist = new ArrayList<SysMessage>();

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public List<SysMessage> getSmlist() {
		return smlist;
	}

	public void setSmlist(List<SysMessage> smlist) {
		this.smlist = smlist;
	}
	
	/**
	  *@Description: 缓存系统信息。（名下用户可见不同信息）
	  *@param @param context
	  *@param @param id 当前绑定用户ID
	  *@param @param msgs 系统数据
	  *@return void
	 */
	public static void setCacheSysMessage(Context context, Long id ,SysMessages msgs){
		// Unlike PushMessages, a null wrapper is not skipped: null is passed to setSysMsgCache for
		// that user id.
		if(msgs==null){
			PreferencesHelper.getInstance(context).setSysMsgCache(id, null);
			return;
		}
		Gson gson = new Gson();
		String str = gson.toJson(msgs);
		PreferencesHelper.getInstance(context).setSysMsgCache(id, str);
	}
	
	
	/**
	  *@Description: 获取对应用户ID下的系统信息
	  *@param @param context
	  *@param @param id 当前绑定用户ID
	  *@param @return 
	  *@return SysMessages
	 */
	public static SysMessages getCacheSysMessage(Context context, Long id){
		String str = PreferencesHelper.getInstance(context).getSysMsgCache(id);
		SysMessages msg = null;
		// A missing or empty entry for this id yields null rather than an empty wrapper.
		if(TextUtils.isEmpty(str))
			msg = null;
		else{
			Gson gson = new Gson();
			msg = gson.fromJson(str, SysMessages.class);
		}
		return msg;
	}

}
