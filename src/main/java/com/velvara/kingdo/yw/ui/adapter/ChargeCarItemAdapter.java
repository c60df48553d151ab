/*
 * Binds a list of Order rows to item_charge_car views showing the plate, the parking lot name, and
 * the entry time formatted by Utils.dateToStrDate into the car_in_time string. The list is kept by
 * reference, so changes to it appear after the owner calls notifyDataSetChanged.
 */
package com.velvara.kingdo.yw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.bean.Order;
import com.velvara.kingdo.yw.common.Utils;

import java.util.List;

/**
 * 待交费车辆列表适配器：车牌、停车场、进场时间
 */
public class ChargeCarItemAdapter extends BaseAdapter {

	private final Context context;
	private final List<Order> orders;

	public ChargeCarItemAdapter(Context context, List<Order> orders) {
		this.context = context;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered. Every text field is rewritten below, so a
		// reused row keeps no values from another order.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_charge_car, null);
		}
		Order order = orders.get(position);
		((TextView) convertView.findViewById(R.id.charge_carNo)).setText(order.getCarNum());
		((TextView) convertView.findViewById(R.id.charge_parklot_name)).setText(order.getParkingLotName());
		((TextView) convertView.findViewById(R.id.charge_in_time)).setText(
				context.getString(R.string.car_in_time, Utils.dateToStrDate(order.getParkStart())));
		return convertView;
	}
}
