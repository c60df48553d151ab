/*
 * The same picker as wheel.WheelView in another package, with only the XML constructor.
 */
package com.velvara.kingdo.yw.ui.customview.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滚轮选择器，同 wheel.WheelView
 */
public class WheelView extends com.velvara.kingdo.yw.ui.customview.wheel.WheelView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
