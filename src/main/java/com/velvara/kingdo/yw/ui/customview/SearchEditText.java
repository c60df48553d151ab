/*
 * EditTextWithDelete under another name, constructible only from XML.
 */
package com.velvara.kingdo.yw.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 搜索输入框：带删除按钮的输入框，输入即搜索
 */
public class SearchEditText extends EditTextWithDelete {

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
