/*
 * Lets the user pick one entry from a list of time strings in a dialog and writes the picked entry
 * into a TextView. The NumberPicker lists one index per entry, labelled by characters 11 to 15 of
 * each string. Its change listener records the index in val. The positive button then copies the
 * full string at that index, not just the label. Each dateTimePicKDialog call inflates a new
 * layout and replaces mTimeSpinner and ad.
 */
package com.velvara.kingdo.yw.ui.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;

import java.util.ArrayList;
import java.util.List;

public class DateTimePickDialogUtil {
	private NumberPicker mTimeSpinner;
	private AlertDialog ad;
	private Activity activity;
	private List<String> times = new ArrayList<String>();
	/**
	 * Index into times of the picked entry; each dialog starts it at 0 until the picker is
	 * scrolled.
	 */
	private int val;

	public DateTimePickDialogUtil(Activity activity, List<String> times) {
		this.activity = activity;
		this.times = times;
	}

	private NumberPicker.OnValueChangeListener mOnTimeChangedListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal,
                int newVal) {
            val = newVal;
        }
    };

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.common_datetime, null);
		mTimeSpinner = (NumberPicker) dateTimeLayout.findViewById(R.id.np_time);
		mTimeSpinner.setMinValue(0);
		// The picker offers one index per time, and shows the first one.
		mTimeSpinner.setMaxValue(times.size() - 1);
		val = 0;
		// praseTime yields one label per entry, matching the 0 to size-1 range set above.
		mTimeSpinner.setDisplayedValues(praseTime());
		mTimeSpinner.setOnValueChangedListener(mOnTimeChangedListener);

		ad = new AlertDialog.Builder(activity).setTitle("预约时间")
				.setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText(times.get(val));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					// The cancel handler does nothing, so the TextView keeps its text.
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
		return ad;
	}
	
	public int getVal() {
		return val;
	}

	private String[] praseTime() {
		List<String> strList = new ArrayList<String>();
		for (String s : times) {
			// Every string needs at least 16 characters, or substring throws
			// StringIndexOutOfBoundsException; the label is the five characters at indexes 11 to
			// 15.
			strList.add(s.substring(11, 16));
		}
		return strList.toArray(new String[strList.size()]);
	}
}
