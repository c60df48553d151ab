/*
 * Android screen that exercises the injected DSS service stub. RoboGuice fills dssServiceStub when
 * the activity is created, and a click on button1 runs testRouter on a new background thread.
 * testRouter chains three remote calls: it looks up a device location, searches for cars, then
 * asks for a route between the two, and writes each result to the log. The other test helpers call
 * single stub methods the same way and log what comes back. Each of them passes the stub's checked
 * exceptions on to its caller.
 */
package com.mm.dss.webservice;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.inject.Inject;
import com.mm.dss.webservice.entity.Area;
import com.mm.dss.webservice.entity.Car;
import com.mm.dss.webservice.entity.Map;
import com.mm.dss.webservice.entity.Point;
import com.mm.dss.webservice.entity.Road;
import com.mm.dss.webservice.module.IDssServiceStub;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

import roboguice.activity.RoboActivity;

public class MainActivity extends RoboActivity implements View.OnClickListener{
	
	/**
	 * Set by RoboGuice during RoboActivity creation; the click handler checks it for null before
	 * making any call.
	 */
	@Inject
	private IDssServiceStub dssServiceStub;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
	
	@Override
	public void onClick(View v) {

		// Only button1 is handled; clicks from any other view fall through and do nothing.
		switch (v.getId()) {
			case R.id.button1:
			{
				// Network calls must not run on the UI thread
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Logs the stub reference, which prints "null" when injection did not
						// happen.
						Log.e(getClass().getSimpleName(), "" + dssServiceStub);
						if (dssServiceStub != null) {
							try {
								testRouter();
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (XmlPullParserException e) {
								e.printStackTrace();
							}
						}					
					}
				}).start();
					
				break;
			}

			
		}
		
		
	}
	
	private void testGetAllMaps() throws ClientProtocolException, JSONException, IOException, XmlPullParserException {
		
		List<Map> maps = dssServiceStub.getAllMaps();
		for(Map m : maps) {
			Log.e(this.getClass().getSimpleName(), "Id: " + m.getId() + "Name: " + m.getName());
		}
		
	}
	
	private void testGetLocation() throws ClientProtocolException, JSONException, IOException, XmlPullParserException {
		
		Area area = dssServiceStub.getLocationArea("1");
		Log.e(this.getClass().getSimpleName(), area.toString());
		
	}
	
	private void testMapUrl() throws ClientProtocolException, IOException, JSONException, XmlPullParserException {
		
		Area area = dssServiceStub.getLocationArea("2");
		Log.e(this.getClass().getSimpleName(), "areaId: " + area.getAreaId());
		String url = dssServiceStub.getMapUrl(area.getAreaId());
		Log.e(this.getClass().getSimpleName(), "url: " + url);
		
	}
	
	private void testCarsByPlateNo() throws ClientProtocolException, JSONException, IOException, XmlPullParserException {
		
		List<Car> cars = dssServiceStub.searchCarInfo("2");
		for(Car e : cars) {
			Log.e(this.getClass().getSimpleName(), e.toString());
		}
		
	}
	
	/**
	 * Routes from the location of device "1" to the first car found for keyword "2". With no car
	 * found, or a reply without RspData (no route points), there is nothing to log.
	 */
	private void testRouter() throws ClientProtocolException, JSONException, IOException, XmlPullParserException {
		
		Area area = dssServiceStub.getLocationArea("1");
		List<Car> cars = dssServiceStub.searchCarInfo("2");
		for(Car e : cars) {
			Log.e(this.getClass().getSimpleName(), e.toString());
		}
		if (cars.isEmpty()) {
			return;
		}
		// The destination uses the first car's map id and carport centre coordinates, so getRouter
		// sends it under the same mapId, pointX and pointY keys as the start Area.
		Area carArea = new Area();
		carArea.setAreaId(cars.get(0).getAreaId());
		carArea.setPointX(cars.get(0).getPointX());
		carArea.setPointY(cars.get(0).getPointY());
		Road road = dssServiceStub.getRouter(area, carArea);
		if (road.getAreaPoints() == null) {
			return;
		}
		for(Point e : road.getAreaPoints()) {
			Log.e(this.getClass().getSimpleName(), "X: " + e.x + "Y: " + e.y);
		}
		
	}
	
}
