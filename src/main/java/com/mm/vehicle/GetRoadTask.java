/*
 * Fetches a route from the area where the device with the given serial number is currently located
 * to a destination Area supplied by the caller, and passes the route to the listener on success.
 */
package com.mm.vehicle;

import android.app.Activity;

import com.google.inject.Inject;
import com.mm.common.ProgressRoboAsyncTask;
import com.mm.dss.webservice.entity.Area;
import com.mm.dss.webservice.entity.Road;
import com.mm.dss.webservice.module.IDssServiceStub;

public class GetRoadTask extends ProgressRoboAsyncTask<Road> {

	public interface ITaskResult {
		void onSuccess(Road road);
	};
	
	@Inject
	private IDssServiceStub mServiceStub;

	private String mSerialNum = "";
	private ITaskResult mTaskResult = null;
	
	private Area mArea = null;
	
	protected GetRoadTask(Activity context, String serialNum,
					Area area, ITaskResult listener) {
		super(context);
		
		mSerialNum = serialNum;
		mTaskResult = listener;
		mArea = area;
	}
	
	@Override
	public Road call() throws Exception {
		Road road = new Road();
		
		// With no stub, no serial number or an empty location result, an empty Road is returned
		// instead of querying the router.
		if (mServiceStub == null || mSerialNum == null || mSerialNum.equals("")) {
			return road;
		}

		Area area = mServiceStub.getLocationArea(mSerialNum);
		if (area.isAreaNull()) {
			return road;
		}
		
		road = mServiceStub.getRouter(area, mArea);
		return road;
	}

	@Override
	protected void onSuccess(Road road) throws Exception {
		super.onSuccess(road);
		if (mTaskResult != null) {
			mTaskResult.onSuccess(road);
		}
	}

}
