/*
 * Static UI and formatting helpers: a click throttle shared by every screen, soft-keyboard hiding,
 * dp-to-pixel conversion and date formatting.
 */
package com.velvara.kingdo.yw.common;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具：防连击、关闭软键盘、日期格式化
 */
public class Utils {

	private static long lastClickTime = 0;

	/** 两次点击间隔不足半秒视为连击 */
	public static synchronized boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long interval = time - lastClickTime;
		// elapsedRealtime is monotonic, so changing the wall clock has no effect. The first call,
		// while lastClickTime is 0, never counts as fast, and every call, fast or not, restarts
		// the 500 ms window.
		boolean fast = lastClickTime > 0 && interval >= 0 && interval < 500;
		lastClickTime = time;
		return fast;
	}

	public static void closeInputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds positive results to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String dateToStrDate(Date date) {
		return dateToStrDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String dateToStrDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new SimpleDateFormat is built on each call, so no formatter is shared between threads;
		// it uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}
}
