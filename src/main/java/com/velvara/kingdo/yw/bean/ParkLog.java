/*
 * Data holder for one vehicle's parking record: plate, lot name, and entry and exit capture times.
 */
package com.velvara.kingdo.yw.bean;

import java.util.Date;

/**
 * 封装车辆停车记录
 */
public class ParkLog {

	private String carNum;				// 车牌号码
	private String parkingLotName;		// 停车场名称
	private Date carCaptureTimeIn;		// 进场抓拍时间
	/**
	 * Null until set; nothing here checks that the exit time follows the entry time.
	 */
	private Date carCaptureTimeOut;		// 出场抓拍时间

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

	public Date getCarCaptureTimeIn() {
		return carCaptureTimeIn;
	}

	public void setCarCaptureTimeIn(Date carCaptureTimeIn) {
		this.carCaptureTimeIn = carCaptureTimeIn;
	}

	public Date getCarCaptureTimeOut() {
		return carCaptureTimeOut;
	}

	public void setCarCaptureTimeOut(Date carCaptureTimeOut) {
		this.carCaptureTimeOut = carCaptureTimeOut;
	}

}
