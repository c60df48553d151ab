/*
 * Holds the intent action strings for logout, forced logout from another device, order, message
 * and unread-count refreshes, and payment success; interface fields are implicitly public static
 * final constants.
 */
package com.velvara.kingdo.yw.common;

public interface KdActions {
    //登录过期  1
	String ACTION_LOGOUT = "com.velvara.kingdo.action.login.logout";
	//账号的其他设备登录了   2
    String ACTION_MAIN_LOGOUT = "com.velvara.kingdo.action.login.relogout";
    //更新订单数据
    String ACTION_MAIN_UPDATE_ORDER = "com.velvara.kingdo.action.message.order";
    //更新系统消息数据  3
    String ACTION_MAIN_UPDATE_SYSMESSAGE = "com.velvara.kingdo.action.sysmessage.update";
    //更新推送消息数据  4
    String ACTION_MAIN_UPDATE_PUSHMESSAGE = "com.velvara.kingdo.action.pushmessage.update";
    //更新未读消息数量  5
    String ACTION_MAIN_UPDATE_MESSAGE_COUNT = "com.velvara.kingdo.action.message.update.count";
    //支付成功
    String ACTION_MAIN_PAY_SUC = "com.velvara.kingdo.action.pay.suc";
}
