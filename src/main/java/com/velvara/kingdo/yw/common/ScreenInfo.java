/*
 * Reads the default display's metrics once, in the constructor, and then reports the pixel height
 * from that snapshot; it does not follow later display changes.
 */
package com.velvara.kingdo.yw.common;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {

	private final DisplayMetrics metrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public int getHeight() {
		return metrics.heightPixels;
	}
}
