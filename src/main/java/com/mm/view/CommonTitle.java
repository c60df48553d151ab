/*
 * Reusable title bar inflated from widget_common_title. It is filled once from XML attributes at
 * construction, and its clicks are forwarded to a single listener.
 */
package com.mm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;

/**
 * Title bar with a left icon, a centred text and a right icon (attributes drawableLeft, textCenter,
 * drawableRight). A tap on the left icon reports 0, on the right icon 1.
 */
public class CommonTitle extends RelativeLayout {

	public interface OnTitleClickListener {
		void onCommonTitleClick(int id);
	}

	/**
	 * Kept as a field because setRightIcon can change the right image after construction; the left
	 * image and the centre text are set only from attributes.
	 */
	private final ImageView mRight;
	/**
	 * Null until setOnTitleClickListener is called; while it is null, taps on either icon do
	 * nothing.
	 */
	private OnTitleClickListener mListener;

	public CommonTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_common_title, this, true);
		ImageView left = (ImageView) findViewById(R.id.left);
		mRight = (ImageView) findViewById(R.id.right);
		// An attribute left unset gives null, which leaves that image or text empty.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitle);
		left.setImageDrawable(a.getDrawable(R.styleable.CommonTitle_drawableLeft));
		mRight.setImageDrawable(a.getDrawable(R.styleable.CommonTitle_drawableRight));
		((TextView) findViewById(R.id.title_center)).setText(a.getText(R.styleable.CommonTitle_textCenter));
		// The TypedArray must be recycled once all three values are read.
		a.recycle();
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Listeners tell the icons apart by this value: 0 for the left icon, 1 for the
					// right.
					mListener.onCommonTitleClick(0);
				}
			}
		});
		mRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCommonTitleClick(1);
				}
			}
		});
	}

	public void setOnTitleClickListener(OnTitleClickListener listener) {
		mListener = listener;
	}

	public void setRightIcon(int resId) {
		mRight.setImageResource(resId);
	}
}
