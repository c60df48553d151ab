/*
 * A checked exception that wraps a lower-level failure with a type code. The constructor is
 * private and network() is the only factory, so every instance has type TYPE_NETWORK.
 */
package com.velvara.kingdo.yw.exception;

import android.content.Context;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;

/**
 * 应用异常：目前只有网络异常一类
 */
public class KdException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 网络异常 */
	public static final int TYPE_NETWORK = 1;

	private final int type;

	private KdException(int type, Exception cause) {
		super(cause);
		this.type = type;
	}

	public static KdException network(Exception e) {
		return new KdException(TYPE_NETWORK, e);
	}

	public int getType() {
		return type;
	}

	public void makeToast(Context context) {
		// Shows the network-not-connected text whatever the type or cause, so the cause's message
		// never reaches the user.
		Toast.makeText(context, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
	}
}
