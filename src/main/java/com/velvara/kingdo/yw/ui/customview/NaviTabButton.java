/*
 * A bottom tab made of an icon, a title and an unread badge, inflated from navi_tab_button. A tap
 * reports the tab's index to the hosting MainActivity through setFragmentIndicator. The host sets
 * the index, title and both icons, then drives the look through setSelectedButton and
 * setUnreadNotify.
 */
package com.velvara.kingdo.yw.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.ui.activity.MainActivity;

/**
 * 主界面底部的标签按钮：图标、标题和未读数，点击切换到对应的页面
 */
public class NaviTabButton extends FrameLayout {

	private int mIndex;
	private ImageView mImage;
	private TextView mTitle;
	private TextView mNotify;
	private Drawable mSelectedImg;
	private Drawable mUnselectedImg;

	public NaviTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.navi_tab_button, this, true);
		mImage = (ImageView) findViewById(R.id.tab_btn_default);
		mTitle = (TextView) findViewById(R.id.tab_btn_title);
		mNotify = (TextView) findViewById(R.id.tab_unread_notify);
		// The context must be a MainActivity, or the cast in this handler throws
		// ClassCastException.
		findViewById(R.id.tab_btn_container).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getContext()).setFragmentIndicator(mIndex);
			}
		});
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setSelectedImage(Drawable img) {
		mSelectedImg = img;
	}

	public void setUnselectedImage(Drawable img) {
		mUnselectedImg = img;
	}

	public void setSelectedButton(boolean selected) {
		// An icon not set yet leaves the image empty. The title's selected state drives any
		// state-based text colour.
		mImage.setImageDrawable(selected ? mSelectedImg : mUnselectedImg);
		mTitle.setSelected(selected);
	}

	/** 未读数，0时隐藏 */
	public void setUnreadNotify(int count) {
		mNotify.setText(String.valueOf(count));
		// A count of 0 or below hides the badge.
		mNotify.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
