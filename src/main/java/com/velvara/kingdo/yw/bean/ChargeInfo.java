/*
 * Data holder for one parking-fee query result, with plain getters and setters and no checks or
 * conversions.
 */
package com.velvara.kingdo.yw.bean;

import java.util.Date;

/**
 * 封装 缴费查询接口缴费信息
 */
public class ChargeInfo {

	private String platformCode; 	// 停车场平台编码
	private String parkCode; 		// 停车场编码
	private String parkName; 		// 停车场名称
	/**
	 * Boxed Integer, so it is null until set and unboxing an unset value throws
	 * NullPointerException.
	 */
	private Integer queryType; 		// 查询类型 1-按车牌 2-按卡号
	private String carNum; 			// 车牌号码
	private String cardID; 			// 车卡ID
	private Date inParkTime; 		// 入停车场时间
	
	/**
	 * Minutes stored as a double, so fractional minutes pass through unchanged.
	 */
	private double parkTime;			// 计费停车时常（单位分钟）
	/**
	 * Amounts are fen held as doubles, so 1250.0 here means 12.50 yuan; any display must divide by
	 * 100.
	 */
	private double receivableMoney;		// 应收费用 （单位分）
	/**
	 * Set to zero at construction, so a record that never had this field set reports nothing paid
	 * rather than an undefined amount.
	 */
	private double payedMoney = 0.00;	// 已交费用 （单位分）
	private String carInPicUrl;			   // 进场照url
	private String carInNumPicUrl;		   // 进场车牌照url
	/**
	 * Boxed, so it reads null until set even though the note gives 0 as the default; the same
	 * holds for ownerType.
	 */
	private Integer carType;           // 车型（0：小型车，1：中型车，2：大型车） 默认为0
	private Integer ownerType;         // 车主类型（0：普通用户，1：包时段用户，2：VIP客户） 默认为0
	
	public String getPlatformCode() {
		return platformCode;
	}
	public void setPlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}
	public String getParkCode() {
		return parkCode;
	}
	public void setParkCode(String parkCode) {
		this.parkCode = parkCode;
	}
	public String getParkName() {
		return parkName;
	}
	public void setParkName(String parkName) {
		this.parkName = parkName;
	}
	public Integer getQueryType() {
		return queryType;
	}
	public void setQueryType(Integer queryType) {
		this.queryType = queryType;
	}
	public String getCarNum() {
		return carNum;
	}
	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}
	public String getCardID() {
		return cardID;
	}
	public void setCardID(String cardID) {
		this.cardID = cardID;
	}
	public Date getInParkTime() {
		return inParkTime;
	}
	public void setInParkTime(Date inParkTime) {
		this.inParkTime = inParkTime;
	}
	public double getParkTime() {
		return parkTime;
	}
	public void setParkTime(double parkTime) {
		this.parkTime = parkTime;
	}
	public double getReceivableMoney() {
		return receivableMoney;
	}
	public void setReceivableMoney(double receivableMoney) {
		this.receivableMoney = receivableMoney;
	}
	public String getCarInPicUrl() {
		return carInPicUrl;
	}
	public void setCarInPicUrl(String carInPicUrl) {
		this.carInPicUrl = carInPicUrl;
	}
	public String getCarInNumPicUrl() {
		return carInNumPicUrl;
	}
	public void setCarInNumPicUrl(String carInNumPicUrl) {
		this.carInNumPicUrl = carInNumPicUrl;
	}
	public Integer getCarType() {
		return carType;
	}
	public void setCarType(Integer carType) {
		this.carType = carType;
	}
	public Integer getOwnerType() {
		return ownerType;
	}
	public void setOwnerType(Integer ownerType) {
		this.ownerType = ownerType;
	}
	public double getPayedMoney() {
		return payedMoney;
	}
	public void setPayedMoney(double payedMoney) {
		this.payedMoney = payedMoney;
	}
		
}
