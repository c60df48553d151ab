/*
 * Holds a parking lot from the search history as its code and name, with no logic of its own.
 */
package com.velvara.kingdo.yw.bean;

/**
 * 搜索历史中的停车场
 */
public class MyHistory {

	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
