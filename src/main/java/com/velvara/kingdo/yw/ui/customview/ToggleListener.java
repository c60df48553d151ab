/*
 * Saves a toggle's checked state and animates the side its text sits on. Each change writes
 * isChecked under settingName through PreferencesHelper.setNF. It then moves the ToggleButton's
 * gravity right when checked or left when not. Finally it plays a 200 ms slide from an offset of
 * Utils.dip2px(context, 40) or Utils.dip2px(context, -40) back to zero.
 */
package com.velvara.kingdo.yw.ui.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.Utils;

public class ToggleListener implements CompoundButton.OnCheckedChangeListener {

	private Context context;
	private String settingName;
	private ToggleButton toggle;

	public ToggleListener(Context context, String settingName,
			ToggleButton toggle) {
		this.context = context;
		this.settingName = settingName;
		this.toggle = toggle;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
		// The setting is written on every change, including ones made by setChecked in code, since
		// those also call this listener.
		PreferencesHelper.getInstance(context).setNF(settingName, isChecked);
		if (isChecked) {
			toggle.setGravity(Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);
			// The view starts shifted right by the converted 40 and slides back to its new
			// position.
			TranslateAnimation animation = new TranslateAnimation(
					Utils.dip2px(context, 40), 0, 0, 0);
			animation.setDuration(200);
			toggle.startAnimation(animation);

		} else {
			toggle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			TranslateAnimation animation = new TranslateAnimation(
					Utils.dip2px(context, -40), 0, 0, 0);
			animation.setDuration(200);
			toggle.startAnimation(animation);
		}
	}
}
