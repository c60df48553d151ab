/*
 * A horizontal row of equal-width TextView tabs built from a ViewPager adapter's page titles.
 * Tapping a tab sets the pager's page, and a page-change listener recolours the tabs and redraws.
 * onDraw adds a thin divider between tabs and an indicator bar under the current tab. The setters
 * only store colours, which are read at update and draw time, so they should be set before
 * setViewPager.
 */
package com.velvara.kingdo.yw.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：每页一个标签，点击切换，当前页标签下画指示条并变色
 */
public class PagerSlidingTabStrip extends LinearLayout {

	private final Paint paint = new Paint();
	private ViewPager pager;
	private int textColor;
	private int selectedTextColor;
	private int indicatorColor;
	private int dividerColor;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// LinearLayout skips onDraw by default; without this the dividers and indicator would not
		// appear.
		setWillNotDraw(false);
	}

	public void setTextColorResource(int resId) {
		textColor = getResources().getColor(resId);
	}

	public void setSelectedTextColorResource(int resId) {
		selectedTextColor = getResources().getColor(resId);
	}

	public void setIndicatorColorResource(int resId) {
		indicatorColor = getResources().getColor(resId);
	}

	public void setDividerColorResource(int resId) {
		dividerColor = getResources().getColor(resId);
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		// Clears the old tabs so a repeat call rebuilds them from the adapter.
		removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the width evenly, so 3 tabs in 360px get 120px each.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTabs();
			}
		});
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == pager.getCurrentItem() ? selectedTextColor : textColor);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pager == null || getChildCount() == 0) {
			return;
		}
		int h = getHeight();
		paint.setColor(dividerColor);
		for (int i = 1; i < getChildCount(); i++) {
			int x = getChildAt(i).getLeft();
			// Draws a 1px divider at each tab's left edge except the first, spanning the middle
			// half of the height: h 48 gives y 12 to 36.
			canvas.drawRect(x, h / 4, x + 1, h * 3 / 4, paint);
		}
		View tab = getChildAt(pager.getCurrentItem());
		paint.setColor(indicatorColor);
		// The bar is 4dp high, for example 8px at density 2, drawn from h minus 8 to h under the
		// current tab.
		canvas.drawRect(tab.getLeft(), h - 4 * getResources().getDisplayMetrics().density, tab.getRight(), h, paint);
	}
}
