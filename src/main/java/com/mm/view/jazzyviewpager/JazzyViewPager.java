/*
 * ViewPager that applies the chosen TransitionEffect through its own page transformer, so every
 * scroll step calls animate for each page on screen. Pages are remembered by position in mObjs, so
 * findViewFromObject can map a position back to its child view through the adapter.
 */
package com.mm.view.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager whose page changes are animated by a transition effect, optionally fading the pages.
 * The adapter registers each page with setObjectForPosition so that it can be found again.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut,
		RotateUp, RotateDown, Accordion
	}

	private static final float SCALE_MAX = 0.5f;

	/**
	 * Maps a position to its adapter object; registering the same position again replaces the old
	 * object.
	 */
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();
	private TransitionEffect mEffect = TransitionEffect.Standard;
	private boolean mFadeEnabled;

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// true reverses the drawing order, so the page on the left is drawn over the one to its
		// right, which is what Stack relies on.
		setPageTransformer(true, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				animate(page, position);
			}
		});
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/**
	 * Returns null when nothing is registered for the position, or when no current child matches,
	 * such as a page the pager has not laid out.
	 */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(position);
		if (o == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (getAdapter().isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	/**
	 * position: 0 is the page in place, -1 one page to the left, 1 one page to the right.
	 */
	private void animate(View page, float position) {
		float offset = Math.abs(position);
		if (mFadeEnabled) {
			// Alpha falls with distance: at 0.25 the page shows at 0.75, and at 1 or beyond it is
			// hidden.
			page.setAlpha(offset >= 1 ? 0 : 1 - offset);
		}
		switch (mEffect) {
		case Stack:
			// the incoming page lies still under the outgoing one and grows into place
			if (position > 0 && position < 1) {
				// Scale runs from SCALE_MAX at position 1 to 1 at position 0; at 0.25 it is 0.5 ×
				// 0.75 + 0.5 = 0.875.
				float scale = (1 - SCALE_MAX) * (1 - position) + SCALE_MAX;
				// Shifting by -width × position cancels the pager's own scroll, so a 1000 px page
				// at 0.25 is moved back 250 px and stays in place.
				page.setTranslationX(-page.getWidth() * position);
				page.setScaleX(scale);
				page.setScaleY(scale);
			} else {
				// Other positions reset these values, so a page reused after a Stack step shows at
				// its normal place and size.
				page.setTranslationX(0);
				page.setScaleX(1);
				page.setScaleY(1);
			}
			break;
		default:
			break;
		}
	}
}
