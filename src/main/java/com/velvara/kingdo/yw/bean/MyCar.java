/*
 * Holds one of the user's plates with its id; the id is a Long, so it may be null.
 */
package com.velvara.kingdo.yw.bean;

/**
 * 用户的车牌
 */
public class MyCar {

	private Long id;
	private String carNum;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}
}
