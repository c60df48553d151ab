/*
 * Sends an order string obtained elsewhere through the Alipay SDK's PayTask and reacts to the
 * status it returns. doAlipay blocks a worker thread on pay, then posts the result to the main
 * thread. There onResult either stamps the trade time and opens ChargeSucActivity, or shows a
 * toast.
 */
package com.velvara.kingdo.yw.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.velvara.kingdo.yw.bean.Payment;
import com.velvara.kingdo.yw.common.KdActions;
import com.velvara.kingdo.yw.ui.activity.ChargeSucActivity;

import java.util.Date;

/**
 * 支付宝支付：把服务器给的订单串交给支付宝，支付成功后打开交费成功界面
 */
public class AlipayUtil {

	private final Activity activity;
	private final Payment payment;

	/**
	 * @param parkTime 停车时长的显示文字
	 */
	public AlipayUtil(Activity activity, Payment payment, String parkTime) {
		this.activity = activity;
		this.payment = payment;
	}

	/** 支付在子线程中进行，结果回到主线程 */
	public void doAlipay(final String orderInfo) {
		// The handler is bound to the main looper, so onResult can touch the activity's UI even
		// though pay runs on a background thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// pay blocks until the payment flow returns, which is why it runs on its own
				// thread rather than the caller's.
				final String result = new PayTask(activity).pay(orderInfo, true);
				handler.post(new Runnable() {
					public void run() {
						onResult(resultStatus(result));
					}
				});
			}
		}.start();
	}

	/** 结果串如 resultStatus={9000};memo={...};result={...} */
	private static String resultStatus(String result) {
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus=")) {
				// Strips the braces, so "resultStatus={9000}" gives "9000"; a result with no
				// resultStatus part gives "", which onResult treats as a failure.
				return part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
		return "";
	}

	private void onResult(String status) {
		// Only this status opens the success screen. The trade time is stamped from the device
		// clock before the payment goes in as an extra, a broadcast asks listeners to refresh
		// orders, and this activity finishes so that Back does not return to it.
		if ("9000".equals(status)) {
			payment.setTradeTime(new Date());
			Intent intent = new Intent(activity, ChargeSucActivity.class);
			intent.putExtra("payment", payment);
			activity.startActivity(intent);
			activity.sendBroadcast(new Intent(KdActions.ACTION_MAIN_UPDATE_ORDER));
			activity.finish();
		} else if ("8000".equals(status)) {
			Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
		} else if ("6001".equals(status)) {
			Toast.makeText(activity, "支付已取消", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
