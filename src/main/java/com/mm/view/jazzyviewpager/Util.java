package com.mm.view.jazzyviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

	/**
	 * Converts dp to pixels
	 * 
	 * @param res
	 *            Resources object
	 * @param dp
	 *            Density independent pixels
	 * @return The number of pixels
	 */
	public static int dpToPx(Resources res, int dp) {
		// The cast truncates: 1 dp at density 1.5 gives 1 px, not 2.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, res.getDisplayMetrics());
	}

}
