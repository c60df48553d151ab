/*
 * Forwards each message to the IMessageHandler given at construction.
 */
package com.velvara.kingdo.yw.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 把消息交给IMessageHandler处理的Handler，运行在主线程
 */
public class BaseHandler extends Handler {

	private final IMessageHandler mMessageHandler;

	public BaseHandler(IMessageHandler messageHandler) {
		// Bound to the main looper, so handlerMessage runs on the main thread whatever thread
		// sends the message.
		super(Looper.getMainLooper());
		mMessageHandler = messageHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		mMessageHandler.handlerMessage(msg);
	}
}
