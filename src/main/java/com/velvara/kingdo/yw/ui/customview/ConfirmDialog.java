/*
 * Builds and shows an AlertDialog with a title, a message and two buttons, where the positive
 * button calls the given ConfirmListener. The overloads without labels pass "确定" and "取消". The
 * overloads without a CancelListener give the negative button no listener, so it only dismisses
 * the dialog; the others call cancel from it. Each call shows the dialog at once and returns
 * nothing, so the caller keeps no handle to it.
 */
package com.velvara.kingdo.yw.ui.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认Dialog
 */
public class ConfirmDialog {
	/** 确认监听 */
	public interface ConfirmListener {
		void confirm();
	}

	/** 取消监听 */
	public interface CancelListener {
		void cancel();
	}

	/** 显示确认Dialog */
	public static void showDialog(Context context, String title, String content,
	                              final ConfirmListener confirmListener) {
		showDialog(context, title, content, "确定", "取消", confirmListener);
	}

	/**
	 * 显示确认Dialog
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param positiveStr
	 * @param negativeStr
	 * @param confirmListener
	 */
	public static void showDialog(Context context, String title, String content,
	                              String positiveStr, String negativeStr, final ConfirmListener confirmListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// confirmListener must not be null, because the click calls it without a check.
				confirmListener.confirm();
			}
		});
		// With a null listener the button just closes the dialog without any callback.
		builder.setNegativeButton(negativeStr, null);
		builder.show();
	}

	/**
	 * 显示确认Dialog
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param confirmListener
	 * @param cancelListener
	 */
	public static void showDialog(Context context, String title, String content,
	                              final ConfirmListener confirmListener, final CancelListener cancelListener) {
		showDialog(context, title, content, "确定", "取消", confirmListener, cancelListener);
	}

	/**
	 * 显示确认Dialog
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param positiveStr
	 * @param negativeStr
	 * @param confirmListener
	 * @param cancelListener
	 */
	public static void showDialog(Context context, String title, String content,
	                              String positiveStr, String negativeStr, final ConfirmListener confirmListener,
	                              final CancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmListener.confirm();
			}
		});
		builder.setNegativeButton(negativeStr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only this button reports a cancel; dismissing with back or an outside touch does
				// not call cancelListener.
				cancelListener.cancel();
			}
		});
		builder.show();
	}
}
