/*
 * Static readers over org.json that never fail on absent values.
 */
package com.mm.dss.webservice.utils;

import org.json.JSONObject;

/**
 * Reads values that may be missing: a missing key or JSON null gives "" or 0.
 */
public class JsonUtil {

	public static String getStringFromJson(JSONObject object, String key) {
		// isNull is true for a missing key and for JSON null, so {"a":null} gives "" while {"a":5}
		// gives "5".
		return object.isNull(key) ? "" : object.optString(key, "");
	}

	public static int getIntFromJson(JSONObject object, String key) {
		return object.optInt(key, 0);
	}
}
