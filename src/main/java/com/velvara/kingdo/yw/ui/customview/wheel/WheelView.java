/*
 * A NumberPicker whose displayed strings are copied from a WheelViewAdapter's item texts; its
 * value is the current item index. Value changes from scrolling or from setCurrentItem are
 * forwarded to every registered OnWheelChangedListener.
 */
package com.velvara.kingdo.yw.ui.customview.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：以系统的NumberPicker滚动，条目文字取自WheelViewAdapter
 */
public class WheelView extends NumberPicker {

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeps the picker's inner text field from taking focus, so no keyboard opens.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				notifyChanged(oldVal, newVal);
			}
		});
	}

	private void notifyChanged(int oldVal, int newVal) {
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, oldVal, newVal);
		}
	}

	/** 设置条目，当前项回到第一项 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		int count = adapter.getItemsCount();
		// Always at least one entry: an empty adapter yields a single blank item and the range 0
		// to 0.
		String[] texts = new String[Math.max(count, 1)];
		texts[0] = "";
		for (int i = 0; i < count; i++) {
			View item = adapter.getItem(i, null, this);
			texts[i] = item instanceof TextView ? ((TextView) item).getText().toString() : "";
		}
		// Clears the old array first, because NumberPicker rejects a displayed array shorter than
		// its current range and the range is about to change.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(texts.length - 1);
		setDisplayedValues(texts);
		setValue(0);
	}

	/** NumberPicker总是显示三项 */
	public void setVisibleItems(int count) {
	}

	/** 改变当前项，同滚动一样通知监听者 */
	public void setCurrentItem(int index) {
		int old = getValue();
		setValue(index);
		// NumberPicker's own listener does not fire for setValue, so the change is reported here,
		// once and only when the value actually moved.
		if (getValue() != old) {
			notifyChanged(old, getValue());
		}
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}
}
