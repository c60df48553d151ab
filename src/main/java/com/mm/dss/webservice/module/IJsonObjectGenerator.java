/*
 * Builds the JSON request payload that getRouter sends for a start and an end Area.
 */
package com.mm.dss.webservice.module;

import com.mm.dss.webservice.entity.Area;

import org.json.JSONArray;
import org.json.JSONException;

public interface IJsonObjectGenerator {
	
	public JSONArray getRouterJsonGenerator(Area start, Area end) throws JSONException;

}
