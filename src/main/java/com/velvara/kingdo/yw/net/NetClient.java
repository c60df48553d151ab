/*
 * Wraps each server request the app makes in a static method. Each method fills a parameter map or
 * builds a URL from KdApplication.getUrlHeader() plus a URLs constant, sends it through
 * NetConnection as a GET or POST, and parses the reply text into a ResultBean, ResultPage or
 * ResultList of the expected bean class. Most requests carry a phoneRegisterId: for login,
 * register, logout and the login check it comes from the caller, and elsewhere it is read from
 * JPushInterface. In every catch block a KdException passes through unchanged and any other
 * exception is wrapped by KdException.network, so callers only handle KdException.
 */
package com.velvara.kingdo.yw.net;

import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.bean.AppUpdate;
import com.velvara.kingdo.yw.bean.Appointment;
import com.velvara.kingdo.yw.bean.ChargeInfo;
import com.velvara.kingdo.yw.bean.MyCar;
import com.velvara.kingdo.yw.bean.Order;
import com.velvara.kingdo.yw.bean.ParkInfo;
import com.velvara.kingdo.yw.bean.ParkLog;
import com.velvara.kingdo.yw.bean.Payment;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.ResultList;
import com.velvara.kingdo.yw.bean.ResultPage;
import com.velvara.kingdo.yw.bean.URLs;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NetClient {

  /**
   * 清除cookie
   */
  public static void cleanCookie() {
    // Only forwards to NetConnection.cleanCookie; no request is sent from here.
    NetConnection.cleanCookie();
  }

  /**
   * 登录
   */
  public static ResultBean<User> loginVerify(KdApplication app, String mobileNo, String Password,
      String RegisterId) throws KdException {
    // The push id comes from the caller rather than JPushInterface, so the caller chooses which
    // device id is sent with the login.
    Map<String, Object> params = new HashMap<String, Object>();

    params.put("loginName", mobileNo);
    params.put("loginPass", Password);
    // loginType 3 and appType 0 are fixed and go out with every login request.
    params.put("loginType", 3);
    params.put("phoneRegisterId", RegisterId);
    params.put("appType", 0);

    try {
      String res = NetConnection.http_post(app, KdApplication.getUrlHeader() + URLs.LOGIN,
          params, null);
      // The two-argument parse is given User.class, so the result is typed as a User bean rather
      // than a raw ResultBean.
      return ResultBean.parse(res, User.class);
    } catch (Exception e) {
      // A KdException raised inside the try is rethrown as it is; wrapping it again with network
      // would report every failure, parse errors included, as a network error.
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 注册
   */
  public static ResultBean<User> register(KdApplication app, String mobileNo, String Password,
      String code, String RegisterId) throws KdException {
    // The key names differ from loginVerify: userName and userPass here, against loginName and
    // loginPass there. The verification code passed as code is sent under authCode.
    Map<String, Object> params = new HashMap<String, Object>();

    params.put("userName", mobileNo);
    params.put("userPass", Password);
    params.put("authCode", code);
    params.put("phoneRegisterId", RegisterId);
    params.put("appType", 0);

    try {
      String res =
          NetConnection.http_post(app, KdApplication.getUrlHeader() + URLs.REGISTER,
              params, null);
      return ResultBean.parse(res, User.class);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  // 上传更新用户信息
  public static ResultBean updateUserInfo(KdApplication app, Map<String, Object> params)
      throws KdException {
    // The caller's own map is changed in place: QuerySource and phoneRegisterId are written into
    // it, replacing any values already under those keys. A map the caller reuses afterwards still
    // holds them.
    String RegisterId = JPushInterface.getRegistrationID(app);
    params.put("QuerySource", 0);
    params.put("phoneRegisterId", RegisterId);

    try {
      String res =
          NetConnection.http_post(app, KdApplication.getUrlHeader() + URLs.UPDATEUSERINFO, params,
              null);
      // The one-argument parse gives a raw ResultBean with no bean class.
      return ResultBean.parse(res);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  // 登出API
  public static ResultBean userLogout(KdApplication app, Long userId, String RegisterId)
      throws KdException {
    // The push id is passed in, as in loginVerify, so the caller can send the same id it used at
    // login.
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("userId", userId);
    params.put("appType", 0);
    params.put("phoneRegisterId", RegisterId);

    try {
      String res =
          NetConnection.http_post(app, KdApplication.getUrlHeader() + URLs.USERLOGOUT, params,
              null);
      return ResultBean.parse(res);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  // 更新密码修改接口
  public static ResultBean editpwd(KdApplication app, Long userId, String oldpwd, String newpwd)
      throws KdException {
    // The user is keyed as id here, not userId as in userLogout. The new password goes under
    // userPass and the old one under oldPassword, so swapping the two arguments would swap what
    // the server compares.
    String RegisterId = JPushInterface.getRegistrationID(app);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("id", userId);
    params.put("userPass", newpwd);
    params.put("oldPassword", oldpwd);
    params.put("phoneRegisterId", RegisterId);

    try {
      String res =
          NetConnection.http_post(app, KdApplication.getUrlHeader() + URLs.EDITPWD,
              params, null);
      return ResultBean.parse(res);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  // 注册验证码 api
  public static ResultBean sendVerifycode(KdApplication app, String phoneNo) throws KdException {
    // No push id is sent. The number goes under phoneNumber, while sendAuthcode and findpwd use
    // phoneNo for a phone number, so the keys must be kept exactly as written.
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("phoneNumber", phoneNo);

    try {
      String res =
          NetConnection.http_post(app, KdApplication.getUrlHeader()
              + URLs.REGISTER_SEND_VERIFYCODE, params, null);
      return ResultBean.parse(res);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  // 找回密码验证码 api
  public static ResultBean sendAuthcode(KdApplication app, String phoneNo) throws KdException {
    Map<String, Object> params = new HashMap<String, Object>();
    // The key is phoneNo, not phoneNumber as in sendVerifycode.
    params.put("phoneNo", phoneNo);

    try {
      String res =
          NetConnection.http_post(app, KdApplication.getUrlHeader()
              + URLs.FINDPWD_SEND_VERIFYCODE, params, null);
      return ResultBean.parse(res);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  // 密码重置 api
  public static ResultBean findpwd(KdApplication app, String mobileNo, String Password, String code)
      throws KdException {
    // No user id or push id is sent. The phone number, the new password and the code are the only
    // fields, under phoneNo, userPass and authCode.
    Map<String, Object> params = new HashMap<String, Object>();

    params.put("phoneNo", mobileNo);
    params.put("userPass", Password);
    params.put("authCode", code);

    try {
      String res =
          NetConnection.http_post(app, KdApplication.getUrlHeader()
              + URLs.FINDPWD, params, null);
      return ResultBean.parse(res);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 检查登录状况API
   */
  public static ResultBean islogin(KdApplication app, Long userId, String RegisterId)
      throws KdException {
    // Only userId and the caller's push id are sent. The reply is returned as a raw ResultBean,
    // and the caller reads the outcome from it.
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("userId", userId);
    params.put("phoneRegisterId", RegisterId);

    try {
      String res =
          NetConnection.http_post(app, KdApplication.getUrlHeader() + URLs.ISLOGIN, params,
              null);
      return ResultBean.parse(res);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 获取所有停车场的概要
   */
  public static ResultPage<ParkInfo> getParksList(KdApplication app, int nextPage, int pageSize,
      String keywords) throws KdException {
    // nextPage is sent as pageNum and keywords as singleCondition. For example, nextPage 2,
    // pageSize 10 and keywords "east" send pageNum=2, pageSize=10 and singleCondition=east.
    // isOnline is fixed at 1.
    String RegisterId = JPushInterface.getRegistrationID(app);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("pageNum", nextPage);
    params.put("pageSize", pageSize);
    params.put("singleCondition", keywords);
    params.put("phoneRegisterId", RegisterId);
    params.put("isOnline", 1);

    try {
      String res =
          NetConnection.http_post(app, KdApplication.getUrlHeader()
              + URLs.PARKINGLOTBYCONDITION, params, null);
      // ResultPage.parse with ParkInfo.class gives a page of ParkInfo beans, not a single bean.
      return ResultPage.parse(res, ParkInfo.class);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }

  }

  /**
   * 按编码获取停车场
   */
  public static ResultBean<ParkInfo> getParksByCode(KdApplication app, String code)
      throws KdException {
    // The code is joined straight onto the path with no separator and no encoding added here. The
    // code must therefore already be fit to stand as the end of a URL path.
    String url = KdApplication.getUrlHeader() + URLs.PARKINGLOTBYCODE + code;

    try {
      // A plain GET with no parameter map and no push id.
      String res = NetConnection.http_get(app, url);
      return ResultBean.parse(res, ParkInfo.class);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 获取出/入场记录
   */
  public static ResultPage<ParkLog> getParkLogs(KdApplication app, Long userId, int nextPage,
      int pageSize) throws KdException {
    String RegisterId = JPushInterface.getRegistrationID(app);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("pageNum", nextPage);
    params.put("pageSize", pageSize);
    params.put("userId", userId);
    params.put("phoneRegisterId", RegisterId);
    // These parameters are not posted. The map is handed to NetConnection._MakeURL, and the URL it
    // returns is fetched with GET.
    String url =
        NetConnection._MakeURL(KdApplication.getUrlHeader()
            + URLs.PARKINGLOG, params);

    try {
      String res = NetConnection.http_get(app, url);
      return ResultPage.parse(res, ParkLog.class);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 获取个人预约列表
   */
  public static ResultPage<Appointment> getAppointments(KdApplication app, Long userId,
      int nextPage, int pageSize) throws KdException {
    // Built the same way as getParkLogs: pageNum, pageSize, userId and the push id go to _MakeURL
    // and are sent with GET.
    String RegisterId = JPushInterface.getRegistrationID(app);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("pageNum", nextPage);
    params.put("pageSize", pageSize);
    params.put("userId", userId);
    params.put("phoneRegisterId", RegisterId);
    String url =
        NetConnection._MakeURL(KdApplication.getUrlHeader() + URLs.APPOINTMENTLOG, params);

    try {
      String res = NetConnection.http_get(app, url);
      return ResultPage.parse(res, Appointment.class);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 获取订单列表
   */
  public static ResultPage<Order> getOrdersList(KdApplication app, Long userId, int nextPage,
      int status, int pageSize) throws KdException {
    String RegisterId = JPushInterface.getRegistrationID(app);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("pageNum", nextPage);
    params.put("pageSize", pageSize);
    // Per the inline note, -1 stands for all orders and is sent as an empty string instead of a
    // number. For example, status -1 sends status as empty text, while status 2 sends 2.
    if (status == -1) {// -1表示获取所有的
      params.put("status", "");
    } else {
      params.put("status", status);
    }
    params.put("userId", userId);
    // onlinePayment is fixed at 0 for every call here.
    params.put("onlinePayment", 0);
    params.put("phoneRegisterId", RegisterId);
    // 区分网络订单标识
    params.put("hasCreateTrade", 1);
    // The status choice above must come before this call, because _MakeURL reads the map as it
    // stands at this point.
    String url = NetConnection._MakeURL(KdApplication.getUrlHeader() + URLs.ORDERBYCONDITION, params);

    try {
      String res = NetConnection.http_get(app, url);
      return ResultPage.parse(res, Order.class);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 获取最后的订单列表
   */
  public static ResultPage<Order> getLastOrdersList(KdApplication app, Long userId, int nextPage,
      int status, int pageSize) throws KdException {
    // Unlike getOrdersList, status is sent exactly as passed, with no -1 handling, and neither
    // onlinePayment nor hasCreateTrade is sent.
    String RegisterId = JPushInterface.getRegistrationID(app);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("pageNum", nextPage);
    params.put("pageSize", pageSize);
    params.put("status", status);
    params.put("userId", userId);
    params.put("phoneRegisterId", RegisterId);
    String url =
        NetConnection._MakeURL(KdApplication.getUrlHeader() + URLs.LASTORDERBYCONDITION, params);

    try {
      String res = NetConnection.http_get(app, url);
      return ResultPage.parse(res, Order.class);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 获取订单详单信息
   */
  public static ResultBean<Order> getOrderByCode(KdApplication app, String code)
      throws KdException {

    String RegisterId = JPushInterface.getRegistrationID(app);

    // The query string is written by hand instead of through _MakeURL. The order code forms the
    // end of the path and phoneRegisterId follows after a question mark, so the code itself must
    // not contain one.
    String url =
        KdApplication.getUrlHeader() + URLs.ORDERDETAILBYCODE + code + "?phoneRegisterId="
            + RegisterId;

    try {
      String res = NetConnection.http_get(app, url);
      return ResultBean.parse(res, Order.class);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 获取累计缴费金额
   */
  public static ResultBean<String> getTotalAmount(KdApplication app, String phoneNo)
      throws KdException {
    String RegisterId = JPushInterface.getRegistrationID(app);

    // The phone number is the last path segment. The reply is parsed as a String bean, so the
    // amount reaches the caller as text, not as a number.
    String url =
        KdApplication.getUrlHeader() + URLs.TOTALAMOUNT + phoneNo + "?phoneRegisterId="
            + RegisterId;
    try {
      String res = NetConnection.http_get(app, url);
      return ResultBean.parse(res, String.class);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 初始化支付信息
   */
  public static ResultBean<Payment> initPayment(KdApplication app, String mobileNo,
      String orderSerialNo, String carNum, String parkingLotCode) throws KdException {

    // The push id is read first, then placed in the map with the order details.
    String RegisterId = JPushInterface.getRegistrationID(app);

    Map<String, Object> params = new HashMap<String, Object>();

    params.put("mobileNo", mobileNo);
    params.put("parkingLotCode", parkingLotCode);
    // orderSerialNo is sent under businessSerialNO, the same key syncNotifyPay uses for its order
    // serial number.
    params.put("businessSerialNO", orderSerialNo);
    params.put("carNum", carNum);
    params.put("phoneRegisterId", RegisterId);

    try {
      String res =
          NetConnection.http_post(app, KdApplication.getUrlHeader() + URLs.PAYMENTINIT, params,
              null);
      return ResultBean.parse(res, Payment.class);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * Sends payment details with no javadoc-described return bean. payType is fixed at 0,
   * payPlatformType comes from the caller, and the reply is a raw ResultBean.
   */
  public static ResultBean payOrder(KdApplication app, String mobileNo, int payPlatformType,
      String paymentSerialNO) throws KdException {

    String RegisterId = JPushInterface.getRegistrationID(app);

    Map<String, Object> params = new HashMap<String, Object>();

    params.put("mobileNo", mobileNo);
    params.put("payPlatformType", payPlatformType);
    params.put("payType", 0);
    // The key is spelled paymentSerialNO with capital NO, while syncNotifyPay sends
    // paymentSerialNo. Each spelling must stay as it is for its own request.
    params.put("paymentSerialNO", paymentSerialNO);
    params.put("phoneRegisterId", RegisterId);

    try {
      String res =
          NetConnection.http_post(app, KdApplication.getUrlHeader() + URLs.PAYMENT, params,
              null);
      return ResultBean.parse(res);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 手机客户端，通知服务器已经成功支付
   */
  public static ResultBean syncNotifyPay(KdApplication app, String carNum, String parkingLotCode,
      String orderSerialNo, double fee, Date tradeTime, String paymentSerialNo) throws KdException {

    // Carries the same order fields as initPayment, plus the amount, the trade time and the
    // payment serial number.
    String RegisterId = JPushInterface.getRegistrationID(app);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("phoneRegisterId", RegisterId);
    params.put("parkingLotCode", parkingLotCode);
    params.put("businessSerialNO", orderSerialNo);
    params.put("carNum", carNum);
    // fee is put in as a double with no rounding or formatting here.
    params.put("fee", fee);
    // The pattern uses HH, a 24-hour clock, so a trade at half past three in the afternoon goes
    // out with hour 15. A null tradeTime is passed to Utils.dateToStrDate as it is.
    params.put("tradeTime", Utils.dateToStrDate(tradeTime, "yyyy-MM-dd HH:mm:ss"));
    params.put("paymentSerialNo", paymentSerialNo);

    // The URL is built before the try, but its use in http_post sits inside the try, so only
    // failures of the request and the parse reach the catch below.
    String url = KdApplication.getUrlHeader() + URLs.SYNCNOTIFY;
    try {
      String res = NetConnection.http_post(app, url, params, null);
      return ResultBean.parse(res);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }

  }

  /**
   * 按车牌号获取缴费信息
   */
  public static ResultBean<ChargeInfo> payByCarNum(KdApplication app, String carNum)
      throws KdException {
    // Looks up charges by plate alone through POST. No user id is sent, and the reply is parsed
    // into a ChargeInfo bean.
    String RegisterId = JPushInterface.getRegistrationID(app);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("carNum", carNum);
    params.put("phoneRegisterId", RegisterId);

    String url = KdApplication.getUrlHeader() + URLs.PAYBYCARNUM;
    try {
      String res = NetConnection.http_post(app, url, params, null);
      return ResultBean.parse(res, ChargeInfo.class);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 获取最新版本信息
   */
  public static ResultBean<AppUpdate> checkVersion(KdApplication app) throws KdException {
    // No push id is sent. type=android is fixed in the query string, so this request never asks
    // about any other type.
    String url = KdApplication.getUrlHeader() + URLs.CHECKVERSION + "?type=android";
    try {
      String res = NetConnection.http_get(app, url);
      return ResultBean.parse(res, AppUpdate.class);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 图片加载
   */
  public static void getImg(String url, ImageView img, int defaultpic) {
    // defaultpic is set for three cases alike: while loading, when the URI is empty and when
    // loading fails. Caching is turned on both in memory and on disk. A new options object is
    // built on each call.
    DisplayImageOptions options =
        new DisplayImageOptions.Builder().showImageOnLoading(defaultpic)
            .showImageForEmptyUri(defaultpic).showImageOnFail(defaultpic).cacheInMemory(true)
            .cacheOnDisk(true).build();
    // No try block here. This method declares no KdException, unlike the others.
    NetConnection.connectToGetPhoto(url, img, options);
  }

  /**
   * 获取用户的车牌列表
   */
  public static ResultList<MyCar> getUserCarNum(KdApplication app, Long userId) throws KdException {
    String RegisterId = JPushInterface.getRegistrationID(app);
    // The query string is assembled by hand. Java string joining writes a null userId as the text
    // null.
    String url =
        KdApplication.getUrlHeader() + URLs.USERCARNUMLIST + "?userId=" + userId
            + "&phoneRegisterId=" + RegisterId;
    try {
      String res = NetConnection.http_get(app, url);
      // Parsed as a ResultList of MyCar, a plain list rather than a page, so no pageNum or
      // pageSize is sent.
      return ResultList.parse(res, MyCar.class);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 删除一个车牌
   */
  public static ResultBean delUserCarNum(KdApplication app, Long userId, Long carId)
      throws KdException {
    String RegisterId = JPushInterface.getRegistrationID(app);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("userId", userId);
    // The car id goes under Id with a capital I, next to userId. The two ids travel in the same
    // request.
    params.put("Id", carId);
    params.put("phoneRegisterId", RegisterId);

    try {
      String res =
          NetConnection.http_post(app, KdApplication.getUrlHeader() + URLs.DELUSERCARNUM,
              params, null);
      return ResultBean.parse(res);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 增加一个车牌
   */
  public static ResultBean addUserCarNum(KdApplication app, Long userId, String carNum)
      throws KdException {

    String RegisterId = JPushInterface.getRegistrationID(app);
    Map<String, Object> params = new HashMap<String, Object>();
    // The plate text is sent as given under carNum, with no check for empty here.
    params.put("userId", userId);
    params.put("carNum", carNum);
    params.put("phoneRegisterId", RegisterId);

    try {
      String res =
          NetConnection.http_post(app, KdApplication.getUrlHeader() + URLs.ADDUSERCARNUM,
              params, null);
      return ResultBean.parse(res);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 添加一个预约
   */
  public static ResultBean<Appointment> addAppointment(KdApplication app, Long userId,
      String carNum, String time, String parkinglotCode, String parkinglotName) throws KdException {
    String RegisterId = JPushInterface.getRegistrationID(app);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("userId", userId);
    params.put("carNum", carNum);
    // time is not parsed or formatted here. It goes out unchanged under appointmentTimeStr, so it
    // must already be in the text form the server accepts.
    params.put("appointmentTimeStr", time);
    params.put("parkingLotName", parkinglotName);
    params.put("parkingLotCode", parkinglotCode);
    params.put("phoneRegisterId", RegisterId);
    try {
      String res =
          NetConnection.http_post(app, KdApplication.getUrlHeader() + URLs.ADDAPPOINTMENT,
              params, null);
      // The reply is parsed into an Appointment bean, so the caller gets the created appointment
      // back, not just a status.
      return ResultBean.parse(res, Appointment.class);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 获取可以预约的时间
   */
  public static ResultList<String> getAppointmentTimes(KdApplication app) throws KdException {
    String RegisterId = JPushInterface.getRegistrationID(app);
    Map<String, Object> params = new HashMap<String, Object>();
    // The map holds only the push id. _MakeURL turns it into the GET URL.
    params.put("phoneRegisterId", RegisterId);
    String url =
        NetConnection._MakeURL(KdApplication.getUrlHeader() + URLs.APPOINTMENTTIMES, params);

    try {
      String res = NetConnection.http_get(app, url);
      // Each available time arrives as a String in the list. That text is what addAppointment
      // sends on under appointmentTimeStr.
      return ResultList.parse(res, String.class);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }

  /**
   * 意见反馈接口
   */
  public static ResultBean feedBack(KdApplication app, String content, String mobile, String userName)
      throws KdException {
    // content, mobile and userName are sent as given, with no check for null or empty here. The
    // push id is added afterwards.
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("userName", userName);
    params.put("mobileNo", mobile);
    params.put("content", content);
    String RegisterId = JPushInterface.getRegistrationID(app);
    params.put("phoneRegisterId", RegisterId);

    try {
      String res =
          NetConnection.http_post(app, KdApplication.getUrlHeader() + URLs.FEEDBACK,
              params, null);
      return ResultBean.parse(res);
    } catch (Exception e) {
      if (e instanceof KdException) {
        throw (KdException) e;
      }
      throw KdException.network(e);
    }
  }
  
  // 消息推送开关设置
  public static ResultBean setMessagePush(KdApplication app, Map<String, Object> params) throws KdException {
	  // Like updateUserInfo, this writes phoneRegisterId into the caller's own map, replacing any
	  // value already there.
	  String RegisterId = JPushInterface.getRegistrationID(app);
	  params.put("phoneRegisterId", RegisterId);
	  try {
	      String res = NetConnection.http_post(app,KdApplication.getUrlHeader() + URLs.SWITCHMSG,
	              params, null);
	      return ResultBean.parse(res);
	    } catch (Exception e) {
	      if (e instanceof KdException) {
	        throw (KdException) e;
	      }
	      throw KdException.network(e);
	    }
  }

	/**
	 * The only request here that passes a file map. It is parsed into a User bean, so the caller
	 * gets the updated user back.
	 */
	public static ResultBean<User> updatePortrait(KdApplication app, Long uid,String fileName, File portrait) throws KdException {
		String RegisterId = JPushInterface.getRegistrationID(app);
		Map<String, Object> params = new HashMap<String, Object>();
		
		// The user is keyed as id, not userId, as the trailing note points out.
		params.put("id", uid);//userId
		params.put("originalFileName", fileName);//原始文件名
		params.put("phoneRegisterId", RegisterId);
		
		Map<String, File> files = new HashMap<String, File>();
		// The portrait is sent under the part name file. The other fields go alongside it in
		// params, through the same http_post used with null elsewhere.
		files.put("file", portrait);//头像文件
		try {
			String res = NetConnection.http_post(app, KdApplication.getUrlHeader() + URLs.UPDATEPIC,params, files);
			return ResultBean.parse(res, User.class);
		} catch (Exception e) {
			if (e instanceof KdException) {
				throw (KdException) e;
			}
			throw KdException.network(e);
		}
	}


}
