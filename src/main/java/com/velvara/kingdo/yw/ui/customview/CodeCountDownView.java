/*
 * Counts down on a button once per second, showing the seconds left and keeping the button
 * disabled until the count passes zero. A Timer thread sends an empty message each second to the
 * handler. The handler decrements second, updates the text, and at -1 re-enables the button and
 * calls stop. stop restores the text saved when the count started.
 */
package com.velvara.kingdo.yw.ui.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码CountDown控件
 * 
 */
public class CodeCountDownView extends Button {

	private final int StartSecond = 120;
	private int second;
	private String defaultContent;
	private Timer timer;
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// The first tick fires at once, so start() first shows 119秒, and startWithSecond(0)
			// ends on the first tick.
			second--;
			if (second == -1) {
				setEnabled(true);
				stop();
			} else {
				setEnabled(false);
				setText(second + "秒");
				super.handleMessage(msg);
			}
		}
	};

	public CodeCountDownView(Context context) {
		super(context);
	}

	public CodeCountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CodeCountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getSecond() {
		return second;
	}

	/** 默认开始倒计时2分钟 */
	public void start() {
		startWithSecond(StartSecond);
	}

	/**
	 * 设置倒计时开始秒数并开始倒计时
	 * 
	 * @param inputSecond
	 */
	public void startWithSecond(int inputSecond) {
		// Negative input is ignored and starts no timer.
		if (inputSecond >= 0) {
			second = inputSecond;
			defaultContent = getText().toString();
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, 0, 1000);
		}
	}

	/** 停止倒计时 */
	public void stop() {
		if (timer != null) {
			setText(defaultContent);// 重置文字
			timer.cancel();
			timer = null;
		}
	}
}
