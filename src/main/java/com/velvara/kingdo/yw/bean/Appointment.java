/*
 * Plain holder for one parking-space reservation, with no logic of its own.
 */
package com.velvara.kingdo.yw.bean;

import java.util.Date;

/**
 * 车位预约
 */
public class Appointment {

	private String carNum;
	private String parkingLotName;
	private String carportCode;
	/**
	 * The getter returns the stored Date itself, so a caller that changes it changes this bean.
	 */
	private Date appointmentTime;
	/**
	 * A wrapper type, so an absent status stays null; unboxing it into an int throws
	 * NullPointerException.
	 */
	private Integer status;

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

	public String getCarportCode() {
		return carportCode;
	}

	public void setCarportCode(String carportCode) {
		this.carportCode = carportCode;
	}

	public Date getAppointmentTime() {
		return appointmentTime;
	}

	public void setAppointmentTime(Date appointmentTime) {
		this.appointmentTime = appointmentTime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
