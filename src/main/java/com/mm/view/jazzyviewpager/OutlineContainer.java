/*
 * Plain FrameLayout with only a Context constructor, so it can be built in code but not inflated
 * from XML.
 */
package com.mm.view.jazzyviewpager;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame that may wrap one page of a JazzyViewPager.
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}
}
