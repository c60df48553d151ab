/*
 * Binds Order records to rows inflated from item_order: fee, car number, lot name, update time, a
 * status label and an icon. Rows are recycled through a ListItemView holder stored in the view's
 * tag, and every field is set on each bind so no value carries over from a row's previous order.
 * The status label comes from two fixed codes, with the order's own status string used as the
 * fallback.
 */
package com.velvara.kingdo.yw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.bean.Order;
import com.velvara.kingdo.yw.common.Utils;

import java.util.List;

public class OrderItemAdapter extends BaseAdapter {
	private Context context; //运行上下文
	private List<Order> orderlist;  // 数据集合

	public OrderItemAdapter(Context context, List<Order> orderlist  ) {
		this.context = context;
		this.orderlist = orderlist;
	}

	@Override
	public int getCount() {
		return orderlist.size();
	}

	@Override
	public Object getItem(int position) {
		return orderlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.mParkName = (TextView) convertView
					.findViewById(R.id.parklot_name_text);
			listItemView.mParkMoney = (TextView) convertView
					.findViewById(R.id.money_info_text);
			listItemView.mParkTime = (TextView) convertView
					.findViewById(R.id.time_info_text);
			listItemView.mState = (TextView) convertView
					.findViewById(R.id.state_info_text);
			listItemView.mImage = (ImageView) convertView
					.findViewById(R.id.pay_image);
			listItemView.mCarNum = (TextView) convertView.findViewById(R.id.car_num_text);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Order order = orderlist.get(position);
		// A null fee shows as "￥0.00"; any other fee is joined to "￥" by string concatenation, so
		// its digits are whatever its string form gives.
		if(order.getFee() == null)
			listItemView.mParkMoney.setText("￥" + "0.00");
		else
			listItemView.mParkMoney.setText("￥" + order.getFee());
		listItemView.mCarNum.setText(order.getCarNum());
		listItemView.mParkName.setText(order.getParkingLotName());
		listItemView.mParkTime.setText(Utils.dateToStrDate(order.getUpdateTime()));
		// Code 7 shows "等待付款" and code 9 shows "进行中"; every other code uses getStatusStr(), so the
		// two fixed codes ignore that string.
		int state = order.getStatus();
		// Set on every bind, so every row shows the same expenditure icon whatever the status.
		listItemView.mImage.setImageResource(R.drawable.icon_expenditure);
		if(state == 7){
			listItemView.mState.setText("等待付款");
		}else if(state == 9){
			listItemView.mState.setText("进行中");
		}else {
			listItemView.mState.setText(order.getStatusStr());
		}
		
		
		return convertView;
	}

	/**
	 * Holds a row's child views, found once at inflation and reused for each later bind.
	 */
	static class ListItemView { // 自定义控件集合
		TextView mParkName;
		TextView mParkMoney;
		TextView mParkTime;
		TextView mState;
		ImageView mImage;
		TextView mCarNum;
	}

}
