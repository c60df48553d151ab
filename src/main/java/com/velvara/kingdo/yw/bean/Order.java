/*
 * Plain data holder for one parking order, with no behaviour of its own. Numbers use wrapper
 * types, so missing values stay null, and the Date getters hand out the stored objects themselves.
 */
package com.velvara.kingdo.yw.bean;

import java.util.Date;

/**
 * 订单
 */
public class Order {

	private String orderSerialNo;
	private String carNum;
	private String parkingLotName;
	private Date parkStart;
	private Long parkDuration;
	/**
	 * Stored as a Double; unboxing a null fee throws NullPointerException.
	 */
	private Double fee;
	private Integer status;
	/**
	 * statusStr and payPlatformTypeStr are stored as given; nothing here keeps them in step with
	 * status.
	 */
	private String statusStr;
	private String payPlatformTypeStr;
	private Date createTime;
	private Date updateTime;
	private String carCaptureIn;

	public String getOrderSerialNo() {
		return orderSerialNo;
	}

	public void setOrderSerialNo(String orderSerialNo) {
		this.orderSerialNo = orderSerialNo;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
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

	public Long getParkDuration() {
		return parkDuration;
	}

	public void setParkDuration(Long parkDuration) {
		this.parkDuration = parkDuration;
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

	public String getStatusStr() {
		return statusStr;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}

	public String getPayPlatformTypeStr() {
		return payPlatformTypeStr;
	}

	public void setPayPlatformTypeStr(String payPlatformTypeStr) {
		this.payPlatformTypeStr = payPlatformTypeStr;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getCarCaptureIn() {
		return carCaptureIn;
	}

	public void setCarCaptureIn(String carCaptureIn) {
		this.carCaptureIn = carCaptureIn;
	}
}
