/*
 * Binds ParkLog records to rows inflated from item_parklog, showing car number, lot name, entry
 * and exit capture times, and a short entry date. Rows are recycled through a ListItemView holder
 * kept in the view's tag, and all five text views are rewritten on every bind so a reused row
 * shows only the current log. All date text comes from Utils.dateToStrDate, using its default
 * format for the full times and an explicit pattern for the short date.
 */
package com.velvara.kingdo.yw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.bean.ParkLog;
import com.velvara.kingdo.yw.common.Utils;

import java.util.List;

public class ParkLogItemAdapter extends BaseAdapter {
	private Context context; //运行上下文
	private List<ParkLog> parkLogs;  // 数据集合

	public ParkLogItemAdapter(Context context, List<ParkLog> parkLogs ) {
		this.parkLogs = parkLogs;
		this.context = context;
	}

	@Override
	public int getCount() {
		return parkLogs.size();
	}

	@Override
	public Object getItem(int position) {
		return parkLogs.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_parklog, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.mInParkTime = (TextView) convertView.findViewById(R.id.inParktime_tv);
			listItemView.mCarNum = (TextView) convertView.findViewById(R.id.carNum_tv);
			listItemView.mParkName = (TextView) convertView.findViewById(R.id.parklot_name_tv);
			listItemView.mOutParkTime = (TextView) convertView.findViewById(R.id.outParktime_tv);
			listItemView.mParkTime = (TextView) convertView.findViewById(R.id.parkTime_tv);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		ParkLog pl = parkLogs.get(position);
		listItemView.mInParkTime.setText(Utils.dateToStrDate(pl.getCarCaptureTimeIn()));
		listItemView.mOutParkTime.setText(Utils.dateToStrDate(pl.getCarCaptureTimeOut()));
		// Despite the view's id, this shows the entry capture time again, through the two-argument
		// overload with the pattern "M月d日" rather than the default format used above.
		listItemView.mParkTime.setText(Utils.dateToStrDate(pl.getCarCaptureTimeIn(),"M月d日"));
		listItemView.mCarNum.setText(pl.getCarNum());
		listItemView.mParkName.setText(pl.getParkingLotName());
		return convertView;
	}

	/**
	 * Holds the five text views found once per inflated row.
	 */
	static class ListItemView { // 自定义控件集合
		TextView mInParkTime;
		TextView mCarNum;
		TextView mParkName;
		TextView mOutParkTime;
		TextView mParkTime;
	}
}
