/*
 * Pans and pinch-zooms the image through its matrix. The first touch switches to MATRIX scaling
 * and saves the matrix as a baseline; each later touch drags when the scale differs from it and
 * enters PAGE when equal. A second finger enters ZOOM, scaling about the finger midpoint up to
 * four times the baseline. handleDrag clamps every translation against the baseline edges, and a
 * zoom released below baseline scale snaps back.
 */
package com.mm.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private static final int NONE = 0;

	private static final int DRAG = 1;

	private static final int ZOOM = 2;

	private static final int PAGE = 3;

	boolean mCanScroll = true;

	private PointF mStartPoint;

	private PointF mMidPoint;

	private Matrix mCurrentMatrix;

	private Matrix mSavedMatrix;

	/**
	 * Chosen anew on every ACTION_DOWN; any finger lifting sets it back to NONE.
	 */
	private int mState;

	/**
	 * Finger spread at the last applied zoom step; each move scales by the new spread divided by
	 * this one.
	 */
	private float mStartDis;

	private float mEndDis;

	private float[] mCurrentValues;

	/**
	 * Baseline values from the first touch; all zero until then, which toLocation checks for.
	 */
	private float[] mSavedValues;

	private static final float MAX_SCALE = 4.0f;

	private boolean isFirstTouch;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		reset();
	}

	private void reset() {
		mState = NONE;
		mStartPoint = new PointF();
		mMidPoint = new PointF();
		mCurrentMatrix = new Matrix();
		mSavedMatrix = new Matrix();
		mCurrentValues = new float[9];
		mSavedValues = new float[9];
		isFirstTouch = true;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (isFirstTouch) {
				// MATRIX scaling lets setImageMatrix position the image; the matrix read next
				// becomes the unzoomed baseline.
				setScaleType(ScaleType.MATRIX);
				mSavedMatrix.set(getImageMatrix());
				mSavedMatrix.getValues(mSavedValues);
				Log.e(getClass().getSimpleName(), "cS: " + mCurrentValues[Matrix.MSCALE_X]
						+ "sS: " + mSavedValues[Matrix.MSCALE_X]);
				isFirstTouch = false;
			}
			mCurrentMatrix.set(getImageMatrix());
			mStartPoint.set(event.getX(), event.getY());
			mCurrentMatrix.getValues(mCurrentValues);
			// Example: baseline scale 1.0 and current 2.0 gives DRAG; equal scales give PAGE,
			// where moves pan nothing.
			if (mCurrentValues[Matrix.MSCALE_X] != mSavedValues[Matrix.MSCALE_X]) {
				mState = DRAG;
			} else {
				mState = PAGE;
			}
			break;
		case MotionEvent.ACTION_POINTER_1_DOWN:
			mStartDis = distance(event);
			// Spreads of 10 px or less leave the state unchanged, keeping zoom from dividing by a
			// near-zero start distance.
			if (mStartDis > 10f) {
				mState = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			switch (mState) {
			case DRAG:
				float dx = event.getX() - mStartPoint.x;
				float dy = event.getY() - mStartPoint.y;
				handleDrag(dx, dy);
				mStartPoint.set(event.getX(), event.getY());
				break;
			case ZOOM:
				zoom(event);
				break;

			default:
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_1_UP:
			if (mState == ZOOM) {
				// snap back to the original scale if zoomed out below it
				mCurrentMatrix.getValues(mCurrentValues);
				if (mCurrentValues[Matrix.MSCALE_X] < mSavedValues[Matrix.MSCALE_X]) {
					setImageMatrix(mSavedMatrix);
				}
				mCurrentMatrix.set(getImageMatrix());
				// A zero drag re-runs the edge clamping so the image settles inside the baseline
				// bounds after scaling.
				handleDrag(0, 0);
			}
			mState = NONE;
			break;

		default:
			break;
		}
		return true;
	}

	private boolean fling(float velocityX) {
		return false;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {

		if (mState == NONE || mState == PAGE) {
			return false;
		}
		return mCanScroll;
	}

	private boolean zoom(MotionEvent event) {
		// With fewer than two pointers the zoom ends, as getX(1) needs a second pointer.
		if (event.getPointerCount() < 2) {
			mState = NONE;
			return false;
		}
		setMidPoint(event);
		mEndDis = distance(event);
		if (mEndDis > 10f) {
			// Example: a spread going from 100 px to 120 px scales by 1.2 about the midpoint.
			float scale = mEndDis / mStartDis;
			mCurrentMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
			mCurrentMatrix.getValues(mCurrentValues);
			// A step is shown, and the reference distance updated, only while the scale stays
			// below MAX_SCALE times the baseline; a step past it is undone.
			if (mCurrentValues[Matrix.MSCALE_X] < mSavedValues[Matrix.MSCALE_X] * MAX_SCALE) {
				setImageMatrix(mCurrentMatrix);
				mStartDis = mEndDis;
			} else {
				mCurrentMatrix.set(getImageMatrix());
			}
		}
		return true;
	}

	/**
	 * Keeps the left edge at or left of the baseline translation and the right edge at least at
	 * width minus it, the min check winning if both fail; dy likewise with height. Example: width
	 * 1080, scaled image 2160, baseline tx 0 allows tx from -1080 to 0. Requires a drawable.
	 */
	private boolean handleDrag(float dx, float dy) {
		mCurrentMatrix.getValues(mCurrentValues);
		float maxX = mSavedValues[Matrix.MTRANS_X]
				- mCurrentValues[Matrix.MTRANS_X];
		if (dx > maxX) {
			dx = maxX;
		}

		float minX = getWidth()
				- getDrawable().getIntrinsicWidth() * mCurrentValues[Matrix.MSCALE_X]
				- mSavedValues[Matrix.MTRANS_X]
				- mCurrentValues[Matrix.MTRANS_X];
		if (dx < minX) {
			dx = minX;
		}

		mCurrentMatrix.getValues(mCurrentValues);
		float maxY = mSavedValues[Matrix.MTRANS_Y]
				- mCurrentValues[Matrix.MTRANS_Y];
		if (dy > maxY) {
			dy = maxY;
		}
		float minY = getHeight()
				- getDrawable().getIntrinsicHeight() * mCurrentValues[Matrix.MSCALE_Y]
				- mSavedValues[Matrix.MTRANS_Y]
				- mCurrentValues[Matrix.MTRANS_Y];
		if (dy < minY) {
			dy = minY;
		}

		mCurrentMatrix.postTranslate(dx, dy);
		setImageMatrix(mCurrentMatrix);
		return true;
	}

	private boolean handleDrag1(float dx, float dy) {
		mCurrentMatrix.getValues(mCurrentValues);
		float maxX = mSavedValues[Matrix.MTRANS_X]
				- mCurrentValues[Matrix.MTRANS_X];
		if (dx > maxX) {
			dx = maxX;
		}

		float minX = getWidth()
				- getDrawable().getIntrinsicWidth() * mCurrentValues[Matrix.MSCALE_X]
				- mSavedValues[Matrix.MTRANS_X]
				- mCurrentValues[Matrix.MTRANS_X];
		if (dx < minX) {
			dx = minX;
		}

		mCurrentMatrix.getValues(mCurrentValues);
		float maxY = mSavedValues[Matrix.MTRANS_Y]
				- mCurrentValues[Matrix.MTRANS_Y];
		if (dy > maxY) {
			dy = maxY;
		}
		float minY = getHeight()
				- getDrawable().getIntrinsicHeight() * mCurrentValues[Matrix.MSCALE_Y]
				- mSavedValues[Matrix.MTRANS_Y]
				- mCurrentValues[Matrix.MTRANS_Y];
		if (dy < minY) {
			dy = minY;
		}

		mCurrentMatrix.setTranslate(dx, dy);
		setImageMatrix(mCurrentMatrix);
		return true;
	}

	/**
	 * Rescales x and y by the current-to-baseline scale ratio, then drags by baseline minus
	 * current translation minus that point, clamped by handleDrag. It uses the last values read
	 * into mCurrentValues and does nothing if any scale is zero or a scaled coordinate is within
	 * 10 px of the current translation. Example: ratio 2, x 300, tXc -400, tXs 0 gives dx -200.
	 */
	public void toLocation(float x, float y) {
		float scaleXs = mSavedValues[Matrix.MSCALE_X];
		float scaleYs = mSavedValues[Matrix.MSCALE_Y];
		float scaleXc = mCurrentValues[Matrix.MSCALE_X];
		float scaleYc = mCurrentValues[Matrix.MSCALE_Y];
		if (scaleXs == 0 || scaleYs == 0 || scaleXc == 0 || scaleYc == 0) {
		} else {
			x = scaleXc / scaleXs * x;
			y = scaleYc / scaleYs * y;

			float tXc = mCurrentValues[Matrix.MTRANS_X];
			float tYc = mCurrentValues[Matrix.MTRANS_Y];
			float tXs = mSavedValues[Matrix.MTRANS_X];
			float tYs = mSavedValues[Matrix.MTRANS_Y];

			if (Math.abs((x - tXc)) < 10 || Math.abs((y - tYc)) < 10) {
			} else {
				handleDrag(tXs - tXc - x, tYs - tYc - y);
			}
		}
	}

	/**
	 * Midpoint of the first two pointers, used as the scale pivot.
	 */
	private void setMidPoint(MotionEvent event) {
		float x = (event.getX(0) + event.getX(1)) / 2;
		float y = (event.getY(0) + event.getY(1)) / 2;
		mMidPoint.set(x, y);
	}

	/**
	 * Distance between pointers 0 and 1; for example (0,0) and (60,80) give 100.
	 */
	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

}
