/*
 * Two-way JSON mapping; the reading method returns the filled entity, which an implementation may
 * return as itself.
 */
package com.mm.dss.webservice.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entity that the service's JSON carries: written to and read from a JSONObject.
 */
public interface IConvertBetweenEntityAndJson {

	public JSONObject convertJsonObject() throws JSONException;

	public Object convertEntityFromObject(JSONObject jsonObject);
}
