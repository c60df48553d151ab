/*
 * Counts down on a TextView for a verification-code button, showing the remaining seconds and
 * keeping the view unclickable until the timer ends, then restoring the label and making it
 * clickable again.
 */
package com.velvara.kingdo.yw.common;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 *获取验证码的倒计时
 */
public class TimerUtils  extends CountDownTimer
{
    private TextView textView;
    public TimerUtils(long millisInFuture,long countDownInterval,TextView textView)
    {
        super(millisInFuture, countDownInterval);
        this.textView=textView;
    }
    @Override
    public void onFinish()
    {
        cancel();
        textView.setText("获取验证码");
        textView.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        // Integer division truncates, so 59500 ms left shows 59 seconds.
        textView.setText ("还剩"+millisUntilFinished / 1000+"秒");
        textView.setClickable(false);
    }
}
