/*
 * Drives phone-number registration: a click handler validates the phone field, then either
 * requests an SMS code or, after checking code and password, submits the registration. Both
 * network calls run on new worker threads and report back by posting a Message through
 * getHandler(), which handlerMessage reads by its what code: 1 and 0 for registration success and
 * failure, SEND_VERIFYCODE_SUC and SEND_VERIFYCODE_FAIL for the code request, and -1 for a
 * KdException from either call. The agreement checkbox state in flag gates the register button,
 * and timer is started on each code request and ended early when that request fails.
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

import cn.jpush.android.api.JPushInterface;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.base.IEventHandler;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.TimerUtils;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.customview.EditTextWithDelete;

public class RegisterActivity extends BaseActivity implements OnClickListener,
	IEventHandler {
    /**
     * What codes for the verification-code reply; they differ from the 1, 0 and -1 used by
     * registration, so handlerMessage can tell the two requests apart.
     */
    private static final int SEND_VERIFYCODE_SUC = 1001;
    private static final int SEND_VERIFYCODE_FAIL = 1002;
    private ImageView left;
    private EditTextWithDelete registerPhone;
    private EditText registerCode;
    private EditTextWithDelete registerPsw;
    private Button register_btn;
    private TextView get_code;
    private TextView procolTextView;
    private TimerUtils timer;
    /**
     * Agreement checkbox state, starting true with the button enabled; each tap on check flips it
     * and sets register_btn enabled to match.
     */
    private boolean flag = true;
    private ImageView check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_register);
	initView();
    }

    private void initView() {
	left = (ImageView) findViewById(R.id.register_back);
	left.setOnClickListener(this);
	registerPhone = (EditTextWithDelete) findViewById(R.id.phone_edit);
	registerCode = (EditText) findViewById(R.id.code_edit);
	registerPsw = (EditTextWithDelete) findViewById(R.id.pwd_edit);
	get_code = (TextView) findViewById(R.id.get_code_btn);
	get_code.setOnClickListener(this);
	register_btn = (Button) findViewById(R.id.register_btn);
	register_btn.setOnClickListener(this);
	procolTextView = (TextView) findViewById(R.id.protocol_text);
	procolTextView.setOnClickListener(this);
	registerPsw.setNoPaste();
	// Built with 60 * 1000 = 60000 ms in total and 1000 ms steps, bound to the get-code view;
	// started in onClick and ended early in handlerMessage when the request fails.
	timer = new TimerUtils(60 * 1000, 1000, get_code);
	check = (ImageView) findViewById(R.id.check);
	check.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	// Every branch, including back and the protocol link, is dropped while
	// Utils.isFastDoubleClick() reports a repeat tap.
	if (!Utils.isFastDoubleClick()) {
	    String mobile = registerPhone.getText().toString();
	    String code = registerCode.getText().toString();
	    String pwd = registerPsw.getText().toString();
	    if (v == left) {
		Intent in = new Intent(RegisterActivity.this,
			LoginActivity.class);
		startActivity(in);
		finish();
	    } else if (v == procolTextView) {
		Intent in = new Intent(RegisterActivity.this,
			LisenceActivity.class);
		startActivity(in);
	    } else if (v == check) {
		if (flag) {
		    flag = false;
		    register_btn.setEnabled(false);
		    check.setImageResource(R.drawable.check_2);

		} else {
		    flag = true;
		    register_btn.setEnabled(true);
		    check.setImageResource(R.drawable.check_1);
		}

	    } else {
		// Reached for register_btn, get_code and any other view using this listener; both actions
		// need a non-empty, pattern-valid phone number, so each failure shows its toast and
		// returns before any request.
		if (StringUtils.isEmpty(mobile)) {
		    Toast.makeText(v.getContext(), "手机号不能为空",
			    Toast.LENGTH_SHORT).show();
		    return;
		}

		// 判断是否是合法的手机号码
		if (!StringUtils.isMobilePattern(mobile)) {
		    Toast.makeText(v.getContext(), "手机号格式错误",
			    Toast.LENGTH_SHORT).show();
		    return;
		}

		if (v == register_btn) {
		    Utils.closeInputMethod(this);
		    // Checks run in the order code present, password present, password pattern; the first
		    // failure stops with its toast, so only fully valid input reaches register.
		    if (StringUtils.isEmpty(code)) {
			Toast.makeText(v.getContext(), "短信验证码不能为空",
				Toast.LENGTH_SHORT).show();
			return;
		    }
		    if (StringUtils.isEmpty(pwd)) {

			Toast.makeText(v.getContext(), "密码不能为空",
				Toast.LENGTH_SHORT).show();
			return;
		    }
		    if (!StringUtils.isPwdPattern(pwd)) {
			Toast.makeText(v.getContext(), "密码支持长度为6-16位，区分大小写",
				Toast.LENGTH_SHORT).show();
			return;
		    }
		    register(mobile, pwd, code);
		}
		if (v == get_code) {
		    Utils.closeInputMethod(this);
		    // The timer starts before the request is sent, so it runs while the network call is
		    // still pending.
		    timer.start();
		    getcode(mobile);
		}
	    }
	}
    }

    /**
     * 开启线程获取短信验证码
     */
    private void getcode(final String mobile) {
	// The request runs off the UI thread; its outcome, whether success bean, error text or
	// exception, is posted through getHandler() to handlerMessage.
	new Thread() {
	    @Override
	    public void run() {
		Message msg = new Message();
		try {
		    ResultBean res = NetClient.sendVerifycode(kdApplication,
			    mobile);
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

    private void register(final String mobile, final String pwd,
	    final String code) {
	// The dialog stays up until handlerMessage hides it on the reply.
	showWaitDialog("注册中，请稍后...");
	new Thread() {
	    @Override
	    public void run() {
		Message msg = new Message();
		try {
		    String registrationID = JPushInterface
			    .getRegistrationID(RegisterActivity.this);
		    ResultBean<User> userRes = NetClient.register(kdApplication,
			    mobile, pwd, code, registrationID);
		    if (userRes.isSuccess()) {
			// Login info is stored on the worker thread before the message is posted, and cleared
			// when the result is a failure.
			kdApplication.saveLoginInfo(userRes.getData());
			msg.what = 1;
			msg.obj = userRes.getData();

		    } else {
			kdApplication.cleanLoginInfo();
			msg.what = 0;
			msg.obj = userRes.getErrMsg();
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

    @Override
    public void handlerMessage(Message msg) {
	super.handlerMessage(msg);
	// The dialog is hidden before the isFinishing check, so it is dismissed even when the rest of
	// the reply is ignored.
	hideWaitDialog();
	if (isFinishing()) {
	    return;
	}
	if (msg.what == 1) {
	    Toast.makeText(RegisterActivity.this, R.string.msg_reg_success,
		    Toast.LENGTH_SHORT).show();
	    // A successful registration closes this screen without opening another one.
	    finish();
	    return;
	} else if (msg.what == 0) {
	    Toast.makeText(
		    RegisterActivity.this,
		    getString(R.string.msg_reg_fail) + msg.obj, Toast.LENGTH_SHORT).show();
	} else if (msg.what == SEND_VERIFYCODE_SUC) {
	    Toast.makeText(RegisterActivity.this,
		    getString(R.string.msg_getcode_success), Toast.LENGTH_SHORT)
		    .show();
	    return;
	} else if (msg.what == SEND_VERIFYCODE_FAIL) {
	    // A failed code request ends the timer at once instead of waiting out the full 60 s.
	    timer.onFinish();
	    Toast.makeText(RegisterActivity.this, msg.obj + "",
		    Toast.LENGTH_SHORT).show();
	} else if (msg.what == -1) {
	    timer.onFinish();
	    // What -1 always carries a KdException, whichever worker thread posted it.
	    KdException e = (KdException) msg.obj;
	    e.makeToast(RegisterActivity.this);
	}
    }

}
