/*
 * A dialog using dialog_common as its layout, whose content_container can be filled with a list of
 * string choices.
 */
package com.velvara.kingdo.yw.ui.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.FrameLayout;

import com.velvara.kingdo.yw.R;

/**
 * 列表选择对话框
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_common);
	}

	/** 显示一列选项（不带勾选框），点击交给listener */
	public void setItemsWithoutChk(String[] items, AdapterView.OnItemClickListener listener) {
		// Builds a fresh ListView on each call and replaces whatever the container held. The
		// listener receives the tapped position as the index into items.
		ListView list = new ListView(getContext());
		list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.list_cell_dialog, R.id.title_tv, items));
		list.setOnItemClickListener(listener);
		FrameLayout container = (FrameLayout) findViewById(R.id.content_container);
		container.removeAllViews();
		container.addView(list);
	}
}
