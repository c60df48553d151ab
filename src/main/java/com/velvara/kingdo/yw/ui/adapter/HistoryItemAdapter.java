/*
 * Shows each MyHistory entry's name in an item_history row. The list is held by reference and row
 * ids are simply positions.
 */
package com.velvara.kingdo.yw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.bean.MyHistory;

import java.util.List;

/**
 * 搜索历史列表适配器
 */
public class HistoryItemAdapter extends BaseAdapter {

	private final Context context;
	private final List<MyHistory> items;

	public HistoryItemAdapter(Context context, List<MyHistory> items) {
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
		// Inflates only when no recycled row is offered; the name is set every time, so a reused
		// row never keeps an older entry's text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_history, null);
		}
		((TextView) convertView.findViewById(R.id.hisitem_name)).setText(items.get(position).getName());
		return convertView;
	}
}
