/*
 * A compound payment option that inflates pay_button into itself and exposes setters for its icon,
 * title, subtitle and check image. The caller supplies the selected and unselected check drawables
 * and an index. setSelectedButton shows one drawable or the other. The view keeps no selected flag
 * of its own, so grouping several buttons is up to the caller.
 */
package com.velvara.kingdo.yw.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;

public class PayRadioButton extends FrameLayout {

	private ImageView mImage;
	private TextView mTitle;
	private TextView mSubTitle;
	private ImageView mCheck;
	private Drawable mSelectedImg;
	private Drawable mUnselectedImg;
	/**
	 * Only stored and returned; nothing here reads it.
	 */
	private int mIndex;
	
	public PayRadioButton(Context context) {
		// Both shorter constructors delegate to the three-argument one, so each instance inflates
		// its layout once.
		this(context, null);
	}
	
	public PayRadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PayRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true puts the layout's views under this FrameLayout, which the findViewById
        // calls below rely on.
        inflater.inflate(R.layout.pay_button, this, true);
        mImage = (ImageView) findViewById(R.id.pay_btn_image);
        mTitle = (TextView) findViewById(R.id.pay_btn_title);
        mSubTitle = (TextView) findViewById(R.id.pay_btn_sub_title);
        mCheck = (ImageView) findViewById(R.id.pay_btn_check);
	}
	
	public void setIndex(int index) {
		mIndex = index;
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	public void setUnselectedImage(Drawable img) {
		mUnselectedImg = img;
	}
	
	public void setSelectedImage(Drawable img) {
		mSelectedImg = img;
	}
	
	/**
	 * 设置选中状态
	 * @param selected
	 */
	public void setSelectedButton(Boolean selected) {
		// A null Boolean throws NullPointerException on unboxing. If the matching drawable was
		// never set, setImageDrawable gets null and the check image is cleared.
		if(selected) {
			mCheck.setImageDrawable(mSelectedImg);
		} else {
			mCheck.setImageDrawable(mUnselectedImg);
		}
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	public void setSubTitle(String subtitle) {
		mSubTitle.setText(subtitle);
	}
	
	public void setImage(Drawable img) {
		mImage.setImageDrawable(img);
	}
}
