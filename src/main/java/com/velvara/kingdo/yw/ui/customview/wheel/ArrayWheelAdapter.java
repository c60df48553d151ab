/*
 * Exposes an array to a wheel as TextViews showing String.valueOf of each element, so a null
 * element shows "null" and a null array counts as zero items. Observer registration does nothing,
 * so later array changes reach a wheel only when setViewAdapter is called again.
 */
package com.velvara.kingdo.yw.ui.customview.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组滚轮适配器：每项显示数组元素的文字
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Reuses a passed TextView, otherwise creates a new one.
		TextView text = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		text.setText(String.valueOf(items[index]));
		return text;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
