/*
 * Serializes the route endpoints for getRouter, start first and then end, each through
 * Area.convertJsonObject, so two Areas become a two-element array and a null endpoint gives an
 * empty array.
 */
package com.mm.dss.webservice.moduleImp;

import com.mm.dss.webservice.entity.Area;
import com.mm.dss.webservice.module.IJsonObjectGenerator;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonObjectGeneratorImp implements IJsonObjectGenerator {

	@Override
	public JSONArray getRouterJsonGenerator(Area start, Area end) throws JSONException {
		
		JSONArray array;
		if (start!=null && end!=null) {
			array = new JSONArray();
			array.put(start.convertJsonObject());
			array.put(end.convertJsonObject());
		} else {
			array = new JSONArray();
		}
		
		return array;
	}

}
