/*
 * A plain ScrollView with only the layout-inflation constructor, so it is declared in XML.
 */
package com.velvara.kingdo.yw.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 停车场详情的滚动容器
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
