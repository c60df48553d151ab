/*
 * Base fragment that passes event codes and bundles to its host activity, either at once or by
 * queuing them on its own handler. onAttach keeps the activity as the event target only if it
 * implements IEventHandler, and onDetach clears it, so events sent while detached are dropped.
 * onCreate builds the handler, so postMessage, postMessageDelayed, obtainMessage and removeMessage
 * must not run before it, since they use the handler without a null check. postToActivity puts the
 * event code in arg1 under what 0, and handlerMessage reads it back and calls sendToActivity.
 */
package com.velvara.kingdo.yw.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.velvara.kingdo.yw.application.KdApplication;

/**
 * 基础fragment
 * 可定义自己fragment中的通用方法
 */
public class BaseFragment extends Fragment implements IEventSender, IMessageHandler{

	/**
	 * What value 0 is taken by the queued path in handlerMessage, so subclass message codes start
	 * at MSG_SUBCLASS_BASE (1000) to avoid it.
	 */
	protected static final int MSG_SEND_TO_ACTIVITY = 0;

	/*子类消息范围起始位置*/
	protected static final int MSG_SUBCLASS_BASE = 1000;

	private IEventHandler mEventHandler;
	private BaseHandler mHandler;
	protected KdApplication kdApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mHandler == null){
			mHandler = new BaseHandler(this);
		}
		// The cast throws ClassCastException if the application object is not a KdApplication.
		kdApplication = (KdApplication) getActivity().getApplicationContext();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof IEventHandler) {
			mEventHandler = (IEventHandler) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mEventHandler = null;
	}

	@Override
	public void sendToActivity(int msg, Bundle bundle) {
		// Null when the attached activity does not implement IEventHandler, or after detach, so
		// the event is silently dropped.
		if (mEventHandler != null) {
			mEventHandler.handleFragmentEvent(msg, bundle);
		}
	}
	
	/**
	 * The attach check runs when the message is handled, not here, so an event queued before
	 * detach is lost if it is delivered after it.
	 */
	public void postToActivity(int eventCode, Bundle bundle){
		Message msg = Message.obtain();
		msg.what = MSG_SEND_TO_ACTIVITY;
		msg.arg1 = eventCode;
		msg.setData(bundle);
		postMessage(msg);
	}

	@Override
	public void handlerMessage(Message msg) {
		switch(msg.what){
		case MSG_SEND_TO_ACTIVITY:
			sendToActivity(msg.arg1, msg.getData());
			break;
		}
	}

	protected void postMessage(Message msg) {
		mHandler.sendMessage(msg);
	}
	
	protected void postMessageDelayed(Message msg, long delayMillis){
		mHandler.sendMessageDelayed(msg, delayMillis);
	}

	protected Message obtainMessage(int what) {
		return mHandler.obtainMessage(what);
	}
	
	protected void removeMessage(int what){
		mHandler.removeMessages(what);
	}

	/**
	 * The parameter shadows the mHandler field, so this posts to the caller's handler; a null
	 * handler is ignored.
	 */
	protected void sendMessage(Handler mHandler, int msg, int arg1, int arg2) {
		if (mHandler != null) {
			Message message = mHandler.obtainMessage();
			message.what = msg;
			message.arg1 = arg1;
			message.arg2 = arg2;
			mHandler.sendMessage(message);
		}
	}

	protected void sendMessage(Handler mHandler, int msg, int arg1, Object obj) {
		if (mHandler != null) {
			Message message = mHandler.obtainMessage();
			message.what = msg;
			message.arg1 = arg1;
			message.obj = obj;
			mHandler.sendMessage(message);
		}
	}

	public boolean onBackPressed() {

		return false;
	}

	public BaseHandler getHandler() {
		return mHandler;
	}
	
}
