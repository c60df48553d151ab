/*
 * An EditText that keeps a delete icon in the right compound-drawable slot while it holds text,
 * and clears the text when a touch is released over that icon. A TextWatcher re-evaluates the icon
 * after every change. setNoPaste optionally turns off long-press selection and the copy/paste
 * action mode.
 */
package com.velvara.kingdo.yw.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;

import com.velvara.kingdo.yw.R;

/**
 * 带删除按钮的输入框：有内容时右侧显示删除图标，点击清空
 */
public class EditTextWithDelete extends EditText {

	private Drawable mDelete;

	public EditTextWithDelete(Context context) {
		super(context);
		init();
	}

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mDelete = getResources().getDrawable(R.drawable.ic_delete);
		// setCompoundDrawables draws with the bounds already set, so the intrinsic size must be
		// applied here.
		mDelete.setBounds(0, 0, mDelete.getIntrinsicWidth(), mDelete.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				updateDelete();
			}
		});
		// Sets the initial state for text supplied before the watcher was added, such as from XML
		// in the super constructor.
		updateDelete();
	}

	private void updateDelete() {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and swaps only the right one.
		setCompoundDrawables(d[0], d[1], length() > 0 ? mDelete : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hit-tests only the icon's horizontal span. With width 300, right padding 10 and a 40px
		// icon, any release past x 250 clears the text; the event still goes on to super.
		if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
				&& event.getX() > getWidth() - getPaddingRight() - mDelete.getIntrinsicWidth()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	/** 禁止复制粘贴，用于密码输入 */
	public void setNoPaste() {
		setLongClickable(false);
		setTextIsSelectable(false);
		setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			// Returning false here cancels the selection action mode, so no copy or paste menu
			// appears.
			public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
			public void onDestroyActionMode(ActionMode mode) {}
		});
	}
}
