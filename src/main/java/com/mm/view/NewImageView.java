/*
 * Subclasses ImageView with a Context-only constructor, and its onDraw does nothing beyond
 * ImageView's own drawing.
 */
package com.mm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public class NewImageView extends ImageView {
	public NewImageView(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private void drawLine(Canvas canvas) {
		Paint mPaint = new Paint();
	}

}
