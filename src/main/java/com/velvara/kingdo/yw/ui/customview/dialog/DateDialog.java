/*
 * Wraps the year and month wheels of an existing view. initDateTimePicker fills them with "2010年"
 * to "2050年" and "1月" to "12月" and selects a given date, and getYear and getMonth read the
 * selection back. Months go in 0-based and come out 1-based.
 */
package com.velvara.kingdo.yw.ui.customview.dialog;

import android.view.View;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.ui.customview.wheel.ArrayWheelAdapter;
import com.velvara.kingdo.yw.ui.customview.wheel.WheelView;

/**
 * 年月选择：pop_timepicker中的年、月两个滚轮
 */
public class DateDialog {

	private static final int START_YEAR = 2010;
	private static final int END_YEAR = 2050;

	/** 屏幕高度，由调用者设置 */
	public int screenheight;

	private final WheelView wvYear;
	private final WheelView wvMonth;

	public DateDialog(View view) {
		wvYear = (WheelView) view.findViewById(R.id.year);
		wvMonth = (WheelView) view.findViewById(R.id.month);
	}

	/**
	 * @param month 0为一月
	 */
	public void initDateTimePicker(int year, int month, int day) {
		String[] years = new String[END_YEAR - START_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = (START_YEAR + i) + "年";
		}
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = (i + 1) + "月";
		}
		wvYear.setViewAdapter(new ArrayWheelAdapter<String>(wvYear.getContext(), years));
		// The index is the offset from 2010, so 2024 selects item 14. This must follow
		// setViewAdapter, which resets the wheel to its first item.
		wvYear.setCurrentItem(year - START_YEAR);
		wvMonth.setViewAdapter(new ArrayWheelAdapter<String>(wvYear.getContext(), months));
		// Month 5 selects "6月", and getMonth then returns 6.
		wvMonth.setCurrentItem(month);
	}

	public int getYear() {
		return START_YEAR + wvYear.getCurrentItem();
	}

	/** 1为一月 */
	public int getMonth() {
		return wvMonth.getCurrentItem() + 1;
	}
}
