/*
 * Decodes service replies into entities. Each parser looks for the RspData key: lists and routes
 * expect a JSON array there, while location and map URL expect a single object. A missing or
 * JSON-null RspData gives the empty default rather than an error. Only parseMaps and
 * parseParkingCars consult RspCode, through checkCode.
 */
package com.mm.dss.webservice.moduleImp;

import android.util.Log;

import com.mm.dss.webservice.entity.Area;
import com.mm.dss.webservice.entity.Car;
import com.mm.dss.webservice.entity.Map;
import com.mm.dss.webservice.entity.Point;
import com.mm.dss.webservice.entity.Road;
import com.mm.dss.webservice.module.IRequestResultHandler;
import com.mm.dss.webservice.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestResultHandlerImp implements IRequestResultHandler {

	@Override
	public List<Map> parseMaps(JSONObject jsonObject) throws JSONException {
		
		checkCode(jsonObject);
		List<Map> maps = new ArrayList<Map>();
		// isNull is true for an absent key or a JSON null, so either case gives an empty list.
		if(!jsonObject.isNull("RspData")) {
			JSONArray array = jsonObject.getJSONArray("RspData");
			
			for(int i=0; i<array.length(); i++) {
				Map map = new Map();
				// getJSONObject throws JSONException if an element is not an object, which aborts
				// the whole list.
				JSONObject object = array.getJSONObject(i);
				map.convertEntityFromObject(object);
				maps.add(map);
			}
		}
		return maps;
	}

	@Override
	public List<Car> parseParkingCars(JSONObject jsonObject) throws JSONException {
		
		checkCode(jsonObject);
		List<Car> cars = new ArrayList<Car>();
		if(!jsonObject.isNull("RspData")) {
			JSONArray array = jsonObject.getJSONArray("RspData");
			
			for(int i=0; i<array.length(); i++) {
				Car car = new Car();
				JSONObject object = array.getJSONObject(i);
				car.convertEntityFromObject(object);
				cars.add(car);
			}
		}
		return cars;
	}

	@Override
	public Area parseLocation(JSONObject jsonObject) throws JSONException {
		
		Area area = new Area();
		if(!jsonObject.isNull("RspData")) {
			Log.e(getClass().getSimpleName(), "" + jsonObject.get("RspData"));
			// Here RspData must be a single object; an array in its place makes getJSONObject
			// throw.
			JSONObject object = jsonObject.getJSONObject("RspData");
			area.setAreaId(JsonUtil.getStringFromJson(object, "mapId"));
			area.setPointX(JsonUtil.getStringFromJson(object, "pointX"));
			area.setPointY(JsonUtil.getStringFromJson(object, "pointY"));
		}

		return area;
	}

	@Override
	public Road parseRouter(JSONObject jsonObject) throws JSONException {
		
		Log.e(this.getClass().getSimpleName(), "jsonObject: " + jsonObject.toString());
		Road road = new Road();
		if(!jsonObject.isNull("RspData")) {
			// The top-level mapId is taken first and is replaced by the first waypoint's mapId
			// whenever the array is non-empty.
			road.setAreaId(JsonUtil.getStringFromJson(jsonObject, "mapId"));
			List<Point> points = new ArrayList<Point>();
			JSONArray array = jsonObject.getJSONArray("RspData");
			
			if(array.length()>0) {
				
				road.setAreaId(JsonUtil.getStringFromJson(array.getJSONObject(0), "mapId"));
				
			}
			
			// Waypoints keep array order; for example,
			// [{pointX:"10",pointY:"20"},{pointX:"15",pointY:"20"}] yields two Points, (10,20)
			// then (15,20). An empty array still sets an empty list, not null.
			for(int i=0; i<array.length(); i++) {
				Point point = new Point();
				point.x = JsonUtil.getStringFromJson(array.getJSONObject(i), "pointX");
				point.y = JsonUtil.getStringFromJson(array.getJSONObject(i), "pointY");
				points.add(point);
			}
			road.setAreaPoints(points);
		}
		
		return road;
	}

	@Override
	public String parseMapUrl(JSONObject jsonObject) throws JSONException {
		
		
		String url = "";
		if(!jsonObject.isNull("RspData")) {
			JSONObject object = jsonObject.getJSONObject("RspData");
			url = JsonUtil.getStringFromJson(object, "imgUrl");
		}
		
		return url;
		
	}

	
	/**
	 * Logs any nonzero RspCode; callers still build their result from RspData whichever code came
	 * back.
	 */
	private boolean checkCode(JSONObject json) {
		boolean isSuccess = true;
		if (!json.isNull("RspCode")) {
			
			int code = JsonUtil.getIntFromJson(json, "RspCode");
			if (code!=0) {
				Log.e(this.getClass().getSimpleName(), "code: " + code);
				isSuccess = false;
			}
		}
		
		return isSuccess;
	}
}
