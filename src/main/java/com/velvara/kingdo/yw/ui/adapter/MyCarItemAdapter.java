/*
 * Shows each MyCar's plate in an item_mycar row. The list is held by reference and row ids are
 * simply positions.
 */
package com.velvara.kingdo.yw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.bean.MyCar;

import java.util.List;

/**
 * 车牌列表适配器
 */
public class MyCarItemAdapter extends BaseAdapter {

	private final Context context;
	private final List<MyCar> items;

	public MyCarItemAdapter(Context context, List<MyCar> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered; the plate is set every time, so a reused
		// row never shows another car's number.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mycar, null);
		}
		((TextView) convertView.findViewById(R.id.carno_text)).setText(items.get(position).getCarNum());
		return convertView;
	}
}
