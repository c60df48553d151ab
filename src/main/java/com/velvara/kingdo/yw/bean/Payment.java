/*
 * Serializable record of one parking payment: order, payment and third-party serial numbers,
 * amount, status, lot, times, vehicle and contact details. It has only getters and setters, no
 * validation, and every field except the serial version id starts null.
 */
package com.velvara.kingdo.yw.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 封装缴费接口信息。
 */
public class Payment implements Serializable {

	/**
	 * The fixed value keeps earlier serialized forms readable after compatible field changes;
	 * changing it makes those forms fail to deserialize.
	 */
	private static final long serialVersionUID = 3984583016778368752L;

	private String paymentSerialNo;    // 缴费流水号 
	private String orderSerialNo;      // 平台订单流水号
	private String tradeSerialNo;      // 第三方交易流水
	/**
	 * Held as a String, so codes compare as text, for example "1" rather than the number 1.
	 */
	private String payPlatformType;    // 支付平台代码 0-支付宝 1-微信 2-易宝 3-银联
	/**
	 * Boxed Double in fen, so 1250.0 means 12.50 yuan, and unboxing an unset fee throws
	 * NullPointerException.
	 */
	private Double fee;                // 缴费总费用 单位分
	/**
	 * Boxed Integer, null until set, so check for null before switching on it.
	 */
	private Integer status;            // 客户端支付状态 0-支付中 1-支付完成 2-支付失败
	private String fundSign;           // 支付资金来源
	/**
	 * Stored as a Date, so the pattern in the note applies only when it is written as text; the
	 * field itself has no format.
	 */
	private Date tradeTime;            // 客户端支付完成时间 格式为"yyyy-mm-dd hh:mm:ss"
	/**
	 * The 18-character length is not enforced here, nor is the 12-character length of carportCode.
	 */
	private String parkingLotCode;     // 停车场编码18位
	private String parkingLotName;     // 停车场名称       最大长度30       缴费时用户停车场名称
	private Date parkStart;            // 进场时间                            缴费时用户进场时间
	private Date parkEnd;              // 出场时间                            缴费时用户出场时间
	/**
	 * Seconds, unlike ChargeInfo parkTime in minutes: 5400 here is 90 minutes; nothing derives it
	 * from parkStart and parkEnd.
	 */
	private Long parkDuration;         // 停车时长，单位秒
	private String carNum;             // 车牌号                               用户缴费时车牌号
	private String carportCode;        // 车口编码12位                        缴费时进场车口编码
    private String carportName;        // 车口名称                            缴费时进场车口名称
    private String carCaptureUrl;      // 进场车牌url                         缴费时进场车的图片地址
    private String mobileNo;           // 交易手机号码
    private Date orderCreateTime;      // 订单创建时间
    private Date orderUpdateTime;      // 订单修改时间

	public String getPaymentSerialNo() {
		return paymentSerialNo;
	}

	public void setPaymentSerialNo(String paymentSerialNo) {
		this.paymentSerialNo = paymentSerialNo;
	}

	public String getOrderSerialNo() {
		return orderSerialNo;
	}

	public void setOrderSerialNo(String orderSerialNo) {
		this.orderSerialNo = orderSerialNo;
	}

	public String getTradeSerialNo() {
		return tradeSerialNo;
	}

	public void setTradeSerialNo(String tradeSerialNo) {
		this.tradeSerialNo = tradeSerialNo;
	}

	public String getPayPlatformType() {
		return payPlatformType;
	}

	public void setPayPlatformType(String payPlatformType) {
		this.payPlatformType = payPlatformType;
	}

	public Double getFee() {
		return fee;
	}

	public void setFee(Double fee) {
		this.fee = fee;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getFundSign() {
		return fundSign;
	}

	public void setFundSign(String fundSign) {
		this.fundSign = fundSign;
	}

	public Date getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(Date tradeTime) {
		this.tradeTime = tradeTime;
	}

	public String getParkingLotCode() {
		return parkingLotCode;
	}

	public void setParkingLotCode(String parkingLotCode) {
		this.parkingLotCode = parkingLotCode;
	}

	public String getParkingLotName() {
		return parkingLotName;
	}

	public void setParkingLotName(String parkingLotName) {
		this.parkingLotName = parkingLotName;
	}

	public Date getParkStart() {
		return parkStart;
	}

	public void setParkStart(Date parkStart) {
		this.parkStart = parkStart;
	}

	public Date getParkEnd() {
		return parkEnd;
	}

	public void setParkEnd(Date parkEnd) {
		this.parkEnd = parkEnd;
	}

	public Long getParkDuration() {
		return parkDuration;
	}

	public void setParkDuration(Long parkDuration) {
		this.parkDuration = parkDuration;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getCarportCode() {
		return carportCode;
	}

	public void setCarportCode(String carportCode) {
		this.carportCode = carportCode;
	}

	public String getCarportName() {
		return carportName;
	}

	public void setCarportName(String carportName) {
		this.carportName = carportName;
	}

	public String getCarCaptureUrl() {
		return carCaptureUrl;
	}

	public void setCarCaptureUrl(String carCaptureUrl) {
		this.carCaptureUrl = carCaptureUrl;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public Date getOrderCreateTime() {
		return orderCreateTime;
	}

	public void setOrderCreateTime(Date orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	public Date getOrderUpdateTime() {
		return orderUpdateTime;
	}

	public void setOrderUpdateTime(Date orderUpdateTime) {
		this.orderUpdateTime = orderUpdateTime;
	}

}
