package com.velvara.kingdo.yw.common;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 *获取验证码的倒计时
 */
public class TimerUtils  extends CountDownTimer
{
    private TextView t;
    public TimerUtils(long millisInFuture,long countDownInterval,TextView t)
    {
        super(millisInFuture, countDownInterval);
        this.t=t;
    }
    @Override
    public void onFinish()
    {
        // The label becomes clickable again only here; onTick keeps it disabled during the
        // countdown.
        cancel();
        t.setText("获取验证码");
        t.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        // Integer division truncates, so 59,500 ms left shows "还剩59秒".
        t.setText ("还剩"+millisUntilFinished / 1000+"秒");
        t.setClickable(false);
    }
}
