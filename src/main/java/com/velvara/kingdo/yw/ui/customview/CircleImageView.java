/*
 * Draws the image centre-cropped and clipped to the largest circle that fits the view, then an
 * optional ring on top whose width and colour come from XML attributes. The clip path and paint
 * are reused on every draw.
 */
package com.velvara.kingdo.yw.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velvara.kingdo.yw.R;

/**
 * 圆形图片（头像）：图片裁成圆形，可带边框（border_width、border_color）
 */
public class CircleImageView extends ImageView {

	private final Path clip = new Path();
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// Width defaults to 0, which skips the ring; colour defaults to opaque white.
		border.setStrokeWidth(a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0));
		border.setColor(a.getColor(R.styleable.CircleImageView_border_color, 0xffffffff));
		a.recycle();
		border.setStyle(Paint.Style.STROKE);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A 100x80 view gives radius 40 centred at (50, 40).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (border.getStrokeWidth() > 0) {
			// The ring is inset by half the stroke so it stays inside the circle: a stroke of 4
			// draws radius 38, covering 36 to 40.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - border.getStrokeWidth() / 2, border);
		}
	}
}
