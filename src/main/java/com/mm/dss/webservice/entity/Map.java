/*
 * Mutable entity that is turned to and from a JSONObject in place.
 */
package com.mm.dss.webservice.entity;

import com.mm.dss.webservice.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A map of the parking lot. In JSON the id is stored under mapId and the name under mapName; the
 * image URL and the current position are filled in by the caller.
 */
public class Map implements IConvertBetweenEntityAndJson {

	/**
	 * The strings start as "", so toString and convertJsonObject see an empty value rather than
	 * null until a setter is called.
	 */
	private String id = "";
	private String name = "";
	private String url = "";
	private Area area;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Area getArea() {
		return area;
	}

	public void setArea(Area area) {
		this.area = area;
	}

	@Override
	public JSONObject convertJsonObject() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("mapId", id);
		object.put("mapName", name);
		return object;
	}

	@Override
	public Object convertEntityFromObject(JSONObject jsonObject) {
		// A missing or JSON-null key yields "" through JsonUtil. The same instance is filled and
		// returned, so the call can be chained after new.
		id = JsonUtil.getStringFromJson(jsonObject, "mapId");
		name = JsonUtil.getStringFromJson(jsonObject, "mapName");
		return this;
	}

	@Override
	public String toString() {
		return "mapId: " + id + " name: " + name + " url: " + url + " area: " + area;
	}
}
