/*
 * Base screen that gives every activity a main-thread BaseHandler routed back to its own
 * handlerMessage, along with a reusable wait dialog and short toasts. Subclasses override
 * handlerMessage and handleFragmentEvent, which do nothing here.
 */
package com.velvara.kingdo.yw.base;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;

/**
 * 基础activity：消息处理、等待框和提示
 */
public class BaseActivity extends FragmentActivity implements IEventHandler, IMessageHandler {

	protected KdApplication kdApplication;
	private BaseHandler mHandler;
	private Dialog mWaitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kdApplication = (KdApplication) getApplication();
		// getHandler returns null until onCreate has run.
		mHandler = new BaseHandler(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed and pending messages are dropped, so neither outlives the
		// activity.
		hideWaitDialog();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public BaseHandler getHandler() {
		return mHandler;
	}

	@Override
	public void handlerMessage(Message msg) {
	}

	@Override
	public void handleFragmentEvent(int msg, Bundle bundle) {
	}

	/**
	 * A null handler makes this a no-op.
	 */
	protected void sendMessage(Handler handler, int msg, int arg1, int arg2) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(msg, arg1, arg2));
		}
	}

	public void showWaitDialog(String text) {
		// The dialog is created once and reused; each call only replaces its text.
		if (mWaitDialog == null) {
			mWaitDialog = new Dialog(this, R.style.dialog_waiting);
			mWaitDialog.setContentView(R.layout.dialog_wait);
			mWaitDialog.setCancelable(false);
		}
		((TextView) mWaitDialog.findViewById(R.id.waiting_tv)).setText(text);
		// Skipped while finishing, so no dialog opens on a screen that is closing.
		if (!isFinishing()) {
			mWaitDialog.show();
		}
	}

	public void hideWaitDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
