/*
 * Parking record for one car, mapped field by field to and from the service's JSON. Its areaId,
 * pointX and pointY travel as mapId, carportCenterX and carportCenterY, so the coordinates are the
 * centre of the carport the car occupies. MainActivity copies these three values into an Area to
 * use as a route destination.
 */
package com.mm.dss.webservice.entity;

import com.mm.dss.webservice.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Car implements IConvertBetweenEntityAndJson, Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * All eight fields default to empty strings, so a Car that was built but never filled still
	 * serializes every key.
	 */
	private String carNumber = "";
	private String parkingTime = "";
	private String carImgUrl = "";
	private String carportName = "";
	private String carportCode = "";
	private String areaId = "";
	private String pointX = "";
	private String pointY = "";

	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public String getParkingTime() {
		return parkingTime;
	}
	public void setParkingTime(String parkingTime) {
		this.parkingTime = parkingTime;
	}
	public String getCarImgUrl() {
		return carImgUrl;
	}
	public void setCarImgUrl(String carImgUrl) {
		this.carImgUrl = carImgUrl;
	}

	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getPointX() {
		return pointX;
	}
	public void setPointX(String pointX) {
		this.pointX = pointX;
	}
	public String getPointY() {
		return pointY;
	}
	public void setPointY(String pointY) {
		this.pointY = pointY;
	}
	@Override
	public JSONObject convertJsonObject() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("carNum", carNumber);
		object.put("parkDate", parkingTime);
		object.put("carImgUrl", carImgUrl);
		object.put("mapId", areaId);
		object.put("carportCenterX", pointX);
		object.put("carportCenterY", pointY);
		object.put("carportName", carportName);
		object.put("carportCode", carportCode);
		return object;
	}
	@Override
	public Object convertEntityFromObject(JSONObject jsonObject) {
		carNumber = JsonUtil.getStringFromJson(jsonObject, "carNum");
		parkingTime = JsonUtil.getStringFromJson(jsonObject, "parkDate");
		carImgUrl = JsonUtil.getStringFromJson(jsonObject, "carImgUrl");
		areaId = JsonUtil.getStringFromJson(jsonObject, "mapId");
		pointX = JsonUtil.getStringFromJson(jsonObject, "carportCenterX");
		pointY = JsonUtil.getStringFromJson(jsonObject, "carportCenterY");
		carportName = JsonUtil.getStringFromJson(jsonObject, "carportName");
		carportCode = JsonUtil.getStringFromJson(jsonObject, "carportCode");
		return this;
	}
	@Override
	public String toString() {
		return "AreaId: " + getAreaId() + 
				"CarImgUrl: " + getCarImgUrl() +
				"CarNumber: " + getCarNumber() +
				"ParkingTime: " + getParkingTime() +
				"PointX: " + getPointX() +
				"PointY: " + getPointY(); 
	}

	public String getCarportName() {
		return carportName;
	}

	public void setCarportName(String carportName) {
		this.carportName = carportName;
	}

	public String getCarportCode() {
		return carportCode;
	}

	public void setCarportCode(String carportCode) {
		this.carportCode = carportCode;
	}
	
	
}
