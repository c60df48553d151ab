/*
 * First step of password recovery: the user enters a mobile number, requests an SMS code, then
 * types the code and moves on to UpdatePwdActivity. One click handler serves the back, get-code
 * and next views, and the latter two both require a non-empty mobile number that matches
 * StringUtils.isMobilePattern. Requesting a code starts a TimerUtils countdown bound to the
 * get-code label, and then NetClient.sendAuthcode runs on a worker thread. handlerMessage calls
 * timer.onFinish() when sending fails. A RESULT_OK from UpdatePwdActivity closes this screen as
 * well.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.TimerUtils;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.customview.EditTextWithDelete;

public class FindPwdActivity extends BaseActivity implements OnClickListener {

	private ImageView left;
	private Button sure_btn;
	private EditText code;
	private TextView get_code;
	private EditTextWithDelete phone;

	/**
	 * Built in initView with a 60 * 1000 ms total and 1000 ms steps, i.e. sixty one-second ticks
	 * shown on get_code.
	 */
	private TimerUtils timer; // 获取验证码计时

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_findpwd);
		initView();
	}

	private void initView() {
		left = (ImageView) findViewById(R.id.findpwd_back);
		left.setOnClickListener(this);
		code = (EditText) findViewById(R.id.code_edit);
		phone = (EditTextWithDelete) findViewById(R.id.phone_edit);
		// 获取验证码时钟
		get_code = (TextView) findViewById(R.id.get_code);
		get_code.setOnClickListener(this);
		// 下一步
		sure_btn = (Button) findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(this);
		// 获取验证码
		timer = new TimerUtils(60 * 1000L, 1000L, get_code); // 倒计时
	}

	@Override
	public void onClick(View v) {
		if(Utils.isFastDoubleClick()){
			return;
		}
		if (v == left) {
			finish();
		} else {
			// Both values are used as typed, without trimming.
			String mobile = phone.getText().toString();
			String msgcode = code.getText().toString();

			// 手机号是否为空
			if (StringUtils.isEmpty(mobile)) {
				Toast.makeText(v.getContext(), "手机号不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (!StringUtils.isMobilePattern(mobile)) {
				Toast.makeText(v.getContext(), "手机号格式错误",
						Toast.LENGTH_SHORT).show();
			} else {
				// sure_btn and get_code share the mobile checks above; when a check fails, neither
				// branch runs, so no timer starts and no intent is built.
				if (v == sure_btn) { // 下一步
					if (StringUtils.isEmpty(msgcode)) {
						Toast.makeText(v.getContext(), "短信验证码不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						// 跳转页面--修改密码
						Intent intent = new Intent(this,
								UpdatePwdActivity.class);
						// The mobile number and code travel to UpdatePwdActivity as extras.
						// Request code 0 is the only one this screen uses, and onActivityResult
						// looks only at resultCode.
						intent.putExtra("mobile", mobile);
						intent.putExtra("msgcode", msgcode);
						startActivityForResult(intent, 0);
					}
				}
				if (v == get_code) { // 发送验证码
					// The countdown starts before the request is sent, so it runs while the send
					// is in flight; the failure paths in handlerMessage call timer.onFinish().
					this.timer.start();
					getcode(mobile);
				}
			}
		}
	}

	/**
	 * 1001 and 1002 tag the result of the send, and -1 marks a KdException.
	 */
	private static final int SEND_VERIFYCODE_SUC = 1001; // 短信发送成功
	private static final int SEND_VERIFYCODE_FAIL = 1002; // 短信发送失败

	// 获取验证码线程
	private void getcode(final String mobile) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ResultBean res = NetClient.sendAuthcode(kdApplication, mobile);
					if (res.isSuccess()) {
						msg.what = SEND_VERIFYCODE_SUC;
						msg.obj = res;
					} else {
						msg.what = SEND_VERIFYCODE_FAIL;
						msg.obj = res.getErrMsg();
					}
				} catch (KdException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				getHandler().sendMessage(msg);
			}
		}.start();
	}

	// 更新UI
	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		if (isFinishing())
			return;
		if (msg.what == SEND_VERIFYCODE_SUC) {
			Toast.makeText(this, getString(R.string.msg_getcode_success),
					Toast.LENGTH_SHORT).show();
		} else if (msg.what == SEND_VERIFYCODE_FAIL) {
			timer.onFinish();
			Toast.makeText(this, "" + msg.obj, Toast.LENGTH_SHORT).show();
		} else if (msg.what == -1) {
			timer.onFinish();
			((KdException) msg.obj).makeToast(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Calls timer.onFinish() before teardown, the same call the send-failure paths use.
		this.timer.onFinish();
		super.onDestroy();
	}
}
