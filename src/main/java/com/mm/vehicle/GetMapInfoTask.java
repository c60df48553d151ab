/*
 * Builds a Map for a device serial number in three service calls: the location area, all maps (for
 * the name) and the map image URL for the area id. Each early exit returns the partly filled Map,
 * which CarParkingActivity treats as no record when its id or URL is empty.
 */
package com.mm.vehicle;

import android.app.Activity;

import com.google.inject.Inject;
import com.mm.common.ProgressRoboAsyncTask;
import com.mm.dss.webservice.entity.Area;
import com.mm.dss.webservice.entity.Map;
import com.mm.dss.webservice.module.IDssServiceStub;

import java.util.List;

public class GetMapInfoTask extends ProgressRoboAsyncTask<Map> {

	@Inject
	private IDssServiceStub mServiceStub;

	private String mSerialNum = "";
	private ITaskResult mTaskResult = null;

	public interface ITaskResult {
		public void onSuccess(Map result);
	}

	protected GetMapInfoTask(Activity context, String serialNum,
			ITaskResult listener) {
		super(context);
		mSerialNum = serialNum;
		mTaskResult = listener;
	}

	@Override
	public Map call() throws Exception {
		Map map = new Map();
		if (mServiceStub == null || mSerialNum == null || mSerialNum.equals("")) {
			return map;
		}

		Area area = mServiceStub.getLocationArea(mSerialNum);
		// Without a usable area, no id is set, so the later lookups are skipped.
		if (area.isAreaNull()) {
			return map;
		}
		map.setArea(area);
		map.setId(area.getAreaId());

		List<Map> maps = mServiceStub.getAllMaps();
		if (maps.size() == 0) {
			return map;
		}
		// The name of the last map whose id matches the area id wins; no match leaves the name
		// unset.
		for (Map m : maps) {
			if (m.getId() != null && m.getId().equals(map.getId())) {
				map.setName(m.getName());
			}
		}

		String url = mServiceStub.getMapUrl(map.getId());
		// A null or empty URL leaves the map without one, which the activity reports as no record.
		if (url != null && !url.equals("")) {
			map.setUrl(url);
		}

		return map;
	}

	@Override
	protected void onSuccess(final Map result) throws Exception {
		super.onSuccess(result);
		if (mTaskResult != null) {
			mTaskResult.onSuccess(result);

		}
	}

}
