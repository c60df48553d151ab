/*
 * Builds the data for guiding a user from where they are now to a chosen parked car. call first
 * resolves the map of the area that the device serial number is located in and stores it in
 * mCurrentMap, then asks the service stub for a route from that area to the car's stored position.
 * onSuccess hands both the stored map and the route to the listener. A missing stub, serial number
 * or location gives empty Map and Road objects rather than an exception.
 */
package com.mm.vehicle;

import android.app.Activity;

import com.google.inject.Inject;
import com.mm.common.ProgressRoboAsyncTask;
import com.mm.dss.webservice.entity.Area;
import com.mm.dss.webservice.entity.Car;
import com.mm.dss.webservice.entity.Map;
import com.mm.dss.webservice.entity.Road;
import com.mm.dss.webservice.module.IDssServiceStub;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class GetPreCarParkingInfoTask extends ProgressRoboAsyncTask<Road> {

	public interface ITaskResult {
		void onSuccess(Map map, Road road);
	};
	
	@Inject
	private IDssServiceStub mServiceStub;

	private String mSerialNum;
	private ITaskResult mTaskResult;
	/* 当前位置所在的地图 */
	private Map mCurrentMap = null;
	/* 寻车目标 */
	private Car mCar;
	
	/**
	 * Destination for the route query, built once in the constructor from the car's area id and
	 * coordinates.
	 */
	private Area mArea;
	
	protected GetPreCarParkingInfoTask(Activity context,
			String serialNum, Car car, ITaskResult listener) {
		super(context);
		mSerialNum = serialNum;
		mTaskResult = listener;
		mCar = car;
		
		/* 目标车的位置用于查询寻车路线 */
		mArea = createArea(car);

	}
	
	private Area createArea(Car car) {
		Area area = new Area();
		area.setAreaId(car.getAreaId());
		/* 目标停车位置 */
		area.setPointX(car.getPointX());
		area.setPointY(car.getPointY());
		
		return area;
	}

	@Override
	public Road call() throws Exception {
		
		// 1. 当前位置所在的地图
		mCurrentMap = getMap();
		// 2.从当前位置到目标车所在的路线
		Road road = getRoad();
		return road;
	}

	@Override
	protected void onSuccess(Road road) throws Exception {
		super.onSuccess(road);
		if (mTaskResult != null) {
			mTaskResult.onSuccess(mCurrentMap, road);
		}
	}

	private Map getMap() throws ClientProtocolException, JSONException,
			IOException, XmlPullParserException {

		Map map = new Map();
		// Early returns hand back a Map with only the fields set so far, never null.
		if (mServiceStub == null || mSerialNum == null || mSerialNum.equals("")) {
			return map;
		}
		/* 获取当前位置所在的区域 */
		Area area = mServiceStub.getLocationArea(mSerialNum);
		if (area.isAreaNull()) {
			return map;
		}
		map.setArea(area);
		map.setId(area.getAreaId());
		List<Map> maps = mServiceStub.getAllMaps();
		if (maps.size() == 0) {
			return map;
		}
		// 根据map id获取map名称
		for (Map m : maps) {
			// There is no break, so if several maps share the id, the last one's name wins.
			if (m.getId() != null && m.getId().equals(map.getId())) {
				map.setName(m.getName());
			}
		}
		
		String mapUrl = mServiceStub.getMapUrl(map.getId());
		if (mapUrl != null && !mapUrl.equals("")) {
			map.setUrl(mapUrl);
		}
		
		return map;

	}

	private Road getRoad() throws ClientProtocolException, JSONException,
			IOException, XmlPullParserException {
		Road road = new Road();
		
		if (mServiceStub == null || mSerialNum == null || mSerialNum.equals("")) {
			return road;
		}

		// The location is requested again here rather than reused from getMap, so this is a second
		// service call.
		Area area = mServiceStub.getLocationArea(mSerialNum);
		if (area.isAreaNull()) {
			return road;
		}
		
		road = mServiceStub.getRouter(area, mArea);
		return road;
	}
}
