/*
 * Binds a list of Appointment records to rows inflated from item_appointment, showing each row's
 * car number, lot name, carport code and a formatted deadline. The constructor's list is kept by
 * reference, so getCount and getItem always read its current contents. getView reuses recycled
 * rows through a ListItemView holder kept in the row's tag, and picks the car-number background
 * from the appointment's status.
 */
package com.velvara.kingdo.yw.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.bean.Appointment;
import com.velvara.kingdo.yw.common.Utils;

import java.util.List;

public class AppointmentItemAdapter extends BaseAdapter {
	private Context context; //运行上下文
	private List<Appointment> appointments;  // 数据集合

	public AppointmentItemAdapter(Context context, List<Appointment> appointments ) {
		this.appointments = appointments;
		this.context = context;
	}

	@Override
	public int getCount() {
		return appointments.size();
	}

	@Override
	public Object getItem(int position) {
		return appointments.get(position);
		
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_appointment, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.mCarNo = (TextView) convertView
					.findViewById(R.id.appointment_carNo);
			listItemView.mParkName = (TextView) convertView
					.findViewById(R.id.appointment_parklot_name);
			listItemView.mDeadTime = (TextView) convertView.findViewById(R.id.deadtime);
			listItemView.carNo_layout = (RelativeLayout) convertView.findViewById(R.id.appointment_carNo_layout);
			listItemView.mCarPort = (TextView)convertView.findViewById(R.id.appointment_carport);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			// The tag was set when this row was first inflated above, so the cast holds for every
			// row this adapter creates.
			listItemView = (ListItemView) convertView.getTag();
		}
		// Every view is rewritten on each call, because a recycled row still shows the values of
		// the item it last displayed.
		Appointment appointment = appointments.get(position);
		listItemView.mCarNo.setText(appointment.getCarNum());
		listItemView.mParkName.setText(appointment.getParkingLotName());
		listItemView.mCarPort.setText("车位号:"+appointment.getCarportCode());
		listItemView.mDeadTime.setText("到期时间:"+ Utils.dateToStrDate(appointment.getAppointmentTime()));
		// Status 0 selects jiaofei_bg3; any other status value selects jiaofei_bg2.
		if(appointment.getStatus() == 0){
			listItemView.carNo_layout.setBackground(context.getResources().getDrawable(R.drawable.jiaofei_bg3));
		}else{
			listItemView.carNo_layout.setBackground(context.getResources().getDrawable(R.drawable.jiaofei_bg2));
		}
		return convertView;
	}
	/**
	 * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	static class ListItemView { // 自定义控件集合
		RelativeLayout carNo_layout;
		TextView mCarNo;
		TextView mParkName;
		TextView mDeadTime;
		TextView mCarPort;
	}
	
}
