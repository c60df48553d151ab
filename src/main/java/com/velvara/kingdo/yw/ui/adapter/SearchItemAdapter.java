/*
 * Lists ParkInfo search results in rows inflated from item_search, showing each lot name with the
 * first occurrence of the current keyword colored rgb(69, 192, 26). The keyword is read at bind
 * time, so after setKeyword the rows change only when they are bound again. The second text view
 * of each row is always blanked.
 */
package com.velvara.kingdo.yw.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.bean.ParkInfo;

import java.util.List;

public class SearchItemAdapter extends BaseAdapter {
	private Context context; //运行上下文
	private List<ParkInfo> parkinfos;  // 数据集合

	/**
	 * Null means no highlighting; the name is then shown as plain text.
	 */
	protected String keyword;

	public SearchItemAdapter(Context context, List<ParkInfo> parkinfos ) {
		this.parkinfos = parkinfos;
		this.context = context;
	}

	@Override
	public int getCount() {
		return parkinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return parkinfos.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取搜索关键字
	 */
	public String getKeyword() {
		return keyword;
	}

	/**
	 * 设置搜索关键字
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_search, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.mContent = (TextView) convertView
					.findViewById(R.id.searchitem_name);
			listItemView.mType = (TextView) convertView
					.findViewById(R.id.searchitem_type);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		ParkInfo pi = parkinfos.get(position);

		String name = pi.getName();
		int startIndex = -1;
		int endIndex = -1;
		// A null keyword or name leaves both indices at -1, which the helper treats as no match.
		if (keyword != null && name != null) {
			// indexOf gives the first match only, or -1 when absent. Example: name "Central Park"
			// with keyword "Park" gives start 8 and end 12.
			startIndex = name.indexOf(keyword);
			// When the keyword is absent, end becomes length - 1, but start stays negative, so the
			// helper still shows plain text.
			endIndex = startIndex + keyword.length();
		}
		setTextViewCharHilighted(listItemView.mContent,name,startIndex, endIndex, Color.rgb(69, 192, 26));
		listItemView.mType.setText("");
		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		TextView mContent;
		TextView mType;
	}
	/**
	 * Does nothing for a null view or string, falls back to plain text when the range is out of
	 * bounds, and otherwise colors characters from start up to, but not including, end.
	 */
	private void setTextViewCharHilighted(TextView textView, String str, int start, int end,
										  int hilightColor) {
		if (textView == null || str == null) {
			return;
		}

		if (start < 0 || end > str.length()) {
			textView.setText(str);
			return ;
		}

		// The SPANNABLE buffer type makes getText return a mutable Spannable, so the cast below
		// holds and the span applies in place.
		textView.setText(str,TextView.BufferType.SPANNABLE);
		Spannable span = (Spannable) textView.getText();
		if (span == null) {
			return ;
		}

		ForegroundColorSpan fcs = new ForegroundColorSpan(hilightColor);
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the highlight.
		span.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
