/*
 * Server address and endpoint path constants, combined as HTTP + HOST + path. Paths begin with a
 * slash and HOST does not end with one, so HTTP + HOST + LOGIN joins into one URL without a
 * doubled or missing slash.
 */
package com.velvara.kingdo.yw.bean;

/**
 * @ClassName: URLs
 * @Description: 后台controller类
 */
public class URLs {

	public static final String HTTP = "http://";
	/**
	 * Includes the port and the context path, so every path below is relative to it.
	 */
	public static final String HOST = "203.0.113.10:8080/kingdo";

	public static final String REGISTER_SEND_VERIFYCODE = "/userinfo/sendPhoneAuthCode";//注册获取验证码 sendPhoneAuthCode
	public static final String REGISTER = "/userinfo/addUserInfo";//注册接口 addUserInfo
	public static final String ISLOGIN = "/login/islogin";
	public static final String LOGIN = "/login/login";
	public static final String USERLOGOUT = "/login/userlogout";//用户登出接口  userlogout

	// 个人信息
	public static final String UPDATEUSERINFO = "/userinfo/update";//更新用户信息 包括名字，邮箱，性别，地址等
	public static final String USERCARNUMLIST = "/userinfo/plateNumInfo/list";// 获取车牌列表
	public static final String ADDUSERCARNUM = "/userinfo/plateNumInfo/add";// 添加车牌 addPlateNumInfo
	public static final String DELUSERCARNUM = "/userinfo/plateNumInfo/delete";// 删除车牌 removePlateNumInfo

	// 我的预约
	public static final String ADDAPPOINTMENT = "/userinfo/appointment/add";// 添加订单请求appointment
	public static final String APPOINTMENTLOG = "/userinfo/appointment/list";// 我的预约信息queryAppointMentInfo
	// 预约时间轴
	public static final String APPOINTMENTTIMES = "/userinfo/appointment/time";

	// 缴费一组
	public static final String ORDERBYCONDITION = "/orderrecord/list";// 订单查询	orderbycontion
	/**
	 * Ends with a slash so an order code can be appended directly, as ORDERDETAILBYCODE + code.
	 */
	public static final String ORDERDETAILBYCODE = "/orderrecord/orderDetail/";// 订单详情	根据订单请求code获取详情

	/**
	 * Ends with a slash, like PARKINGLOTBYCODE, so a value is appended after it.
	 */
	public static final String TOTALAMOUNT = "/log/chargelog/totalAmount/";// 停车费用

	/**
	 * No trailing slash, so anything appended here needs its own separator.
	 */
	public static final String PARKINGLOG = "/log/carinoutlog/list/bycondition/combined";// 根据车牌号获取进出停车场日志
	public static final String PARKINGLOTBYCODE = "/parkinglot/parkinglot/bycode/";// 根据停车场编码获取停车场信息
	public static final String PAYBYCARNUM = "/orderrecord/payByCarNumber";// 根据车牌请求订单插入APP订单接口	payBycarnum payCost
	//last order by carnum
	public static final String LASTORDERBYCONDITION = "/orderrecord/list/last";


	// 附近一组
	public static final String PARKINGLOT = "/parkinglot/parkinglot/list";// 获取停车场列表
	public static final String PARKINGLOTBYCONDITION = "/parkinglot/parkinglot/bycondition/combined";// 根据查询条件获取停车场详细信息
	public static final String IMGURL = "/imageConvert/originalImage";// 获取图片原始地址

	public static final String CHECKVERSION = "/config/getVersionByType";// 版本监测
	public static final String SWITCHMSG = "/userinfo/userPhoneKey/messageswitch";// 切换消息开关	messageswitch
	public static final String EDITPWD = "/userinfo/updatePas";// 修改密码	updatePas
	public static final String FINDPWD_SEND_VERIFYCODE = "/userinfo/forgetPassword/sendPhoneAuthCode";// 忘记密码获取验证码	forgetPassword/sendPhoneAuthCode
	public static final String FINDPWD = "/userinfo/forgetPassword/validateCodeAndUpdatePas";// 验证验证码修改密码	forgetPassword/validateCodeAndUpdatePas
	public static final String FEEDBACK = "/log/suggestionlog/addSuggestion";// 意见反馈	suggestionlog/addSuggestion
	public static final String UPDATEPIC = "/userinfo/savePic";// 修改头像	savePic

	// 缴费
	public static final String PAYMENTINIT = "/payment/parkCharge/initialization"; 	// 查询缴费请求 
	public static final String PAYMENT = "/payment/payment"; 		// 缴费请求 
	public static final String SYNCNOTIFY = "/payment/syncNotify"; 	// 同步通知
}
