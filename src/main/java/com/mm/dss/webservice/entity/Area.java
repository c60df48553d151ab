/*
 * Location entity holding a map id and a point as strings, convertible to and from the JSON
 * objects exchanged with the service; areaId is carried under the key mapId in both directions.
 */
package com.mm.dss.webservice.entity;

import com.mm.dss.webservice.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Area implements IConvertBetweenEntityAndJson, Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts as an empty string, so a freshly built Area, such as the fallback
	 * returned for an empty service reply, reports true from isAreaNull.
	 */
	private String areaId = "";
	private String pointX = "";
	private String pointY = "";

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
		object.put("mapId", areaId);
		object.put("pointX", pointX);
		object.put("pointY", pointY);
		return object;
	}
	@Override
	public Object convertEntityFromObject(JSONObject jsonObject) {
		areaId = JsonUtil.getStringFromJson(jsonObject, "mapId");
		pointX = JsonUtil.getStringFromJson(jsonObject, "pointX");
		pointY = JsonUtil.getStringFromJson(jsonObject, "pointY");
		// Returns the same instance after overwriting all three fields.
		return this;
	}
	@Override
	public String toString() {
		return "mapId: " + areaId + "pX: " + pointX + "pY: " + pointY;
	}
	
	public boolean isAreaNull() {
		return areaId.equals("")&&pointX.equals("")&&pointY.equals("");
	}
}
