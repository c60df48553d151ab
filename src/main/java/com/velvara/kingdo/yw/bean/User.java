/*
 * Mutable holder of a user's account and profile values, with plain getters and setters and no
 * checks of its own; every field starts null. AppointmentActivity and PushReceiver take the id
 * from the stored instance to use as the user key.
 */
package com.velvara.kingdo.yw.bean;

/**
 * 用户信息
 */
public class User {

	/**
	 * The id is a boxed Long, so an unset id stays null; PushReceiver keys the system message
	 * cache by it.
	 */
	private Long id;
	private String userName;
	private String userPass;
	private String phoneNo;
	private String sex;
	private String realPicPath;
	private String province;
	private String city;
	private String county;
	/**
	 * The *Str fields are independent of province, city and county; setting one does not change
	 * its partner, so callers must keep each pair in step.
	 */
	private String provinceStr;
	private String cityStr;
	private String countyStr;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getRealPicPath() {
		return realPicPath;
	}

	public void setRealPicPath(String realPicPath) {
		this.realPicPath = realPicPath;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getProvinceStr() {
		return provinceStr;
	}

	public void setProvinceStr(String provinceStr) {
		this.provinceStr = provinceStr;
	}

	public String getCityStr() {
		return cityStr;
	}

	public void setCityStr(String cityStr) {
		this.cityStr = cityStr;
	}

	public String getCountyStr() {
		return countyStr;
	}

	public void setCountyStr(String countyStr) {
		this.countyStr = countyStr;
	}
}
