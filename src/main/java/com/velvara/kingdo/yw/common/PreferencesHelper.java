/*
 * Wraps one private SharedPreferences file named kd_config with typed getters and setters for the
 * user, selected park, server address, search history, unread count, device id, message caches and
 * boolean flags. getInstance hands out a lazily created singleton and also records the application
 * context in a static field; getConfig opens the file from that context on first use and caches
 * it. Objects go through GsonTool as JSON, while plain values are stored directly. Every setter
 * commits synchronously and ignores the returned success flag.
 */
package com.velvara.kingdo.yw.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvara.kingdo.yw.bean.ParkInfo;
import com.velvara.kingdo.yw.bean.User;

/**
 * 帮助操作preference中的数据
 *
 */
public class PreferencesHelper {
    /**
     * File name passed to getSharedPreferences; the fixed keys below and any name written through
     * setNF or setString all live in this one file.
     */
    private static final String PRENAME = "kd_config";
    private static final String USERINFO = "userinfo";
    private static final String PARKINFO = "parkinfo";
    //历史记录
    private static final String HISTORYINFO = "historysearch";
    private static final String IP="ip";

    private static final String UNREAD_MSG = "unread_msg";
    private static final String PHONEUID = "phone_uid";
    private static final String MSG_REFRESH_TIME = "msg_refresh_time";

    private static final String SYS_MESSAGE_LIST = "sysmessagelist";
    private static final String PUSH_MESSAGE_LIST = "pushmessagelist";


    public static final String LON = "lon";
    public static final String LAT = "lat";

    /**
     * Set on every getInstance call, but only the value read by the first getConfig call matters
     * because the preferences object is cached afterwards.
     */
    private static Context mContext = null;
    /**
     * Holder class: the JVM initializes it, and so creates the singleton, only when getInstance
     * first touches it, which is thread-safe without locking.
     */
    private static class Instance {
        private static PreferencesHelper pfh = new PreferencesHelper();
    }

    public static PreferencesHelper getInstance(Context context) {
        // Keeping the application context rather than the caller's avoids holding an Activity
        // alive through the static field.
        mContext = context.getApplicationContext();
        return Instance.pfh;
    }

    private SharedPreferences mConfig = null;

    public String getPhoneUID() {

        SharedPreferences config = getConfig();
        // Returns null until setPhoneUID has stored a value.
        String strUID = config.getString(PHONEUID, null);
        return strUID;
    }

    public void setPhoneUID(String UID) {
        SharedPreferences config = getConfig();
        SharedPreferences.Editor editor = config.edit();
        editor.putString(PHONEUID, UID);
        editor.commit();
    }

    public void setMsgRefreshTime(long time) {
        SharedPreferences config = getConfig();
        SharedPreferences.Editor editor = config.edit();
        editor.putLong(MSG_REFRESH_TIME, time);
        editor.commit();
    }

    public long getLastMsgRefreshTime() {

        SharedPreferences config = getConfig();
        // Zero means no refresh time has been recorded yet.
        long time = config.getLong(MSG_REFRESH_TIME, 0);
        return time;
    }

    public int getUnReadMessage() {
        SharedPreferences config = getConfig();
        int unRead = config.getInt(UNREAD_MSG, 0);
        return unRead;
    }

    public void setUnReadMessage(int count) {
        SharedPreferences config = getConfig();
        SharedPreferences.Editor editor = config.edit();
        editor.putInt(UNREAD_MSG, count);
        editor.commit();
    }

    /**
     * 得到当前所选车场
     * @return ParkInfo
     */
    public ParkInfo getParkInfo() {
        SharedPreferences config = getConfig();
        // Returns null when no park has been saved, because the empty default makes GsonTool.parse
        // skip parsing.
        return (ParkInfo) GsonTool.parse(config.getString(PARKINFO, ""), ParkInfo.class);

    }

    /**
     * 设置当前所选车场
     * @param parkInfo ParkInfo
     */
    public void setParkInfo(ParkInfo parkInfo) {
        SharedPreferences config = getConfig();
        SharedPreferences.Editor editor = config.edit();
        editor.putString(PARKINFO, GsonTool.toJson(parkInfo));
        editor.commit();
    }

    public User getUserInfo() {
        SharedPreferences config = getConfig();
        // Follows the same empty-default rule as getParkInfo, so this is null until setUserInfo
        // has run.
        return (User) GsonTool.parse(config.getString(USERINFO, ""), User.class);

    }

    public void setUserInfo(User user) {
        SharedPreferences config = getConfig();
        SharedPreferences.Editor editor = config.edit();
        editor.putString(USERINFO, GsonTool.toJson(user));
        editor.commit();
    }

    /**
     * 得到当前IP
     * @return
     */
    public String getIP(){
        SharedPreferences config = getConfig();
        return config.getString(IP, "");

    }

    /**
     * 保存IP
     * @param ip
     */
    public void setIP(String ip){
        SharedPreferences config = getConfig();
        SharedPreferences.Editor editor = config.edit();
        editor.putString(IP, ip);
        editor.commit();
    }

    /**
     * 保存搜索历史
     * @param history
     */
    public void setHistoryInfo(String history) {
        SharedPreferences config = getConfig();
        SharedPreferences.Editor editor = config.edit();
        editor.putString(HISTORYINFO, history);
        editor.commit();
    }

    /**
     * 得到搜索历史String 需要解析成List<String>
     * @return String
     */
    public String getHistoryInfo() {
        SharedPreferences config = getConfig();
        return config.getString(HISTORYINFO, "");
    }

    public void setSysMsgCache(Long id,String msgStr){
        SharedPreferences config = getConfig();
        SharedPreferences.Editor editor = config.edit();
        // The id is appended to the prefix: id 12 is stored under sysmessagelist12, and a null id
        // concatenates to sysmessagelistnull.
        editor.putString(SYS_MESSAGE_LIST+id, msgStr);
        editor.commit();
    }

    /**
     * 系统消息缓存
     * @param id
     * @return
     */
    public String getSysMsgCache(Long id){
        SharedPreferences config = getConfig();
        // Returns null, not an empty string, when nothing is cached for this id.
        String data = config.getString(SYS_MESSAGE_LIST+id, null);
        return data;
    }

    /**
     * 设置推送消息列表缓存
     * @param msgStr
     */
    public void setPushMsgCache(String msgStr) {
        SharedPreferences config = getConfig();
        SharedPreferences.Editor editor = config.edit();
        editor.putString(PUSH_MESSAGE_LIST, msgStr);
        editor.commit();
    }
    /**
     * 推送消息列表缓存
     * @return
     */
    public String getPushMsgCache() {
        SharedPreferences config = getConfig();
        String data = config.getString(PUSH_MESSAGE_LIST, null);
        return data;
    }


    /**
     * 设置信息 用作非第一次启动的判断
     * @param NF
     */
    public void setNF(String name,boolean NF) {
        SharedPreferences config = getConfig();
        SharedPreferences.Editor editor = config.edit();
        // The flag is stored under whatever name the caller passes, in the same file as the fixed
        // keys, so names must not collide with them.
        editor.putBoolean(name, NF);
        editor.commit();
    }

    /**
     * 得到标识
     * @return boolean
     */
    public boolean isNF(String name) {
        SharedPreferences config = getConfig();
        // An absent flag reads as true, so a name that was never set reports true until setNF
        // stores false.
        return config.getBoolean(name, true);
    }

    /**
     * 获得String 配置
     *
     * @param name
     * @param defVal
     * @return String
     */
    public String getString(String name, String defVal) {
        SharedPreferences config = getConfig();
        String val = config.getString(name, defVal);
        return val;
    }

    /**
     * 设置String 配置
     *
     * @param name
     * @param value
     */
    public void setString(String name, String value) {
        SharedPreferences config = getConfig();
        SharedPreferences.Editor edit = config.edit();
        edit.putString(name, value);
        edit.commit();
    }

    private SharedPreferences getConfig() {
        // Opens the file lazily, relying on getInstance having set mContext, which is the only way
        // to obtain an instance.
        if (mConfig == null) {
            mConfig = mContext.getSharedPreferences(PRENAME, Context.MODE_PRIVATE);
        }
        return mConfig;
    }
}
