/*
 * Plain mutable holder for one parking lot's values: identity and names, location, phone, space
 * counts, fee text, a link and several support indicators. It has no logic of its own; each field
 * is set and read only through its own setter and getter, and every field stays null until it is
 * set.
 */
package com.velvara.kingdo.yw.bean;

/**
 * 停车场信息
 */
public class ParkInfo {

	private String code;
	private String name;
	private String gpsName;
	/**
	 * Latitude and longitude are kept as text, while StringUtils.GetDistance takes doubles, so
	 * they must be parsed first; an unparseable value fails at that parse, not here.
	 */
	private String latitude;
	private String longitude;
	private String parkingLotTel;
	/**
	 * The counts are boxed Integer so an absent value stays null; unboxing a null count into int
	 * arithmetic throws NullPointerException.
	 */
	private Integer totalLot;
	private Integer idleLot;
	private String feeRule;
	private String parkingLotUrl;
	/**
	 * bookSupport is a number stored apart from the bookSupportStr text below it; nothing here
	 * keeps the two consistent, so set both when one changes.
	 */
	private Integer bookSupport;
	private String bookSupportStr;
	private String guideSupportStr;
	private String searchSupportStr;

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

	public String getGpsName() {
		return gpsName;
	}

	public void setGpsName(String gpsName) {
		this.gpsName = gpsName;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getParkingLotTel() {
		return parkingLotTel;
	}

	public void setParkingLotTel(String parkingLotTel) {
		this.parkingLotTel = parkingLotTel;
	}

	public Integer getTotalLot() {
		return totalLot;
	}

	public void setTotalLot(Integer totalLot) {
		this.totalLot = totalLot;
	}

	public Integer getIdleLot() {
		return idleLot;
	}

	public void setIdleLot(Integer idleLot) {
		this.idleLot = idleLot;
	}

	public String getFeeRule() {
		return feeRule;
	}

	public void setFeeRule(String feeRule) {
		this.feeRule = feeRule;
	}

	public String getParkingLotUrl() {
		return parkingLotUrl;
	}

	public void setParkingLotUrl(String parkingLotUrl) {
		this.parkingLotUrl = parkingLotUrl;
	}

	public Integer getBookSupport() {
		return bookSupport;
	}

	public void setBookSupport(Integer bookSupport) {
		this.bookSupport = bookSupport;
	}

	public String getBookSupportStr() {
		return bookSupportStr;
	}

	public void setBookSupportStr(String bookSupportStr) {
		this.bookSupportStr = bookSupportStr;
	}

	public String getGuideSupportStr() {
		return guideSupportStr;
	}

	public void setGuideSupportStr(String guideSupportStr) {
		this.guideSupportStr = guideSupportStr;
	}

	public String getSearchSupportStr() {
		return searchSupportStr;
	}

	public void setSearchSupportStr(String searchSupportStr) {
		this.searchSupportStr = searchSupportStr;
	}
}
