/*
 * Turns the JSON object decoded from each service reply into entities, one method per service
 * operation; DssServiceStubImp calls the matching method after parsing the reply's first property
 * as JSON.
 */
package com.mm.dss.webservice.module;

import com.mm.dss.webservice.entity.Area;
import com.mm.dss.webservice.entity.Car;
import com.mm.dss.webservice.entity.Map;
import com.mm.dss.webservice.entity.Road;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface IRequestResultHandler {
	
	public List<Map> parseMaps(JSONObject object) throws JSONException;
	
	public List<Car> parseParkingCars(JSONObject object) throws JSONException;
	
	public Area parseLocation(JSONObject object) throws JSONException;
	
	public Road parseRouter(JSONObject object) throws JSONException;
	
	public String parseMapUrl(JSONObject object) throws JSONException;

}
