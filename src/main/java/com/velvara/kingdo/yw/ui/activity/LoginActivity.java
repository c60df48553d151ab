/*
 * Collects a mobile number and password and checks them locally. It then verifies them with the
 * server on a background thread and routes the result back to the main thread through a Handler.
 * The worker reports one of three outcomes in Message.what, and the handler turns each into a
 * toast; on success it opens the main screen with a login marker. The register and forgot-password
 * links open their own screens.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements OnClickListener{

	//返回按钮
	private ImageView left;
	//手机号
	private EditText  phone_edit;
	//密码
	private EditText pwd_edit;
	//登陆按钮
	private Button login_btn;
	//注册
	private TextView register_text;
	//找回密码
	private TextView findPwd_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		initView();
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
		super.onDestroy();
	}

	//初始化控件
	private void initView() {
		left = (ImageView)findViewById(R.id.login_back);
		left.setOnClickListener(this);
		
		phone_edit = (EditText)findViewById(R.id.phone_edit);
		phone_edit.setFocusable(true); 
		pwd_edit = (EditText)findViewById(R.id.pwd_edit);
		
		login_btn = (Button)findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
		
		register_text = (TextView)findViewById(R.id.user_register);
		register_text.setOnClickListener(this);
		
		findPwd_text = (TextView)findViewById(R.id.forget_pwd);
		findPwd_text.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		if (Utils.isFastDoubleClick()) {
    		return;
    	}
		
		switch (v.getId()) {
		case R.id.login_back:
			LoginActivity.this.finish();
			break;
		case R.id.login_btn:{
			// Hides the soft keyboard first so the toasts and the wait dialog are not covered by
			// it.
			Utils.closeInputMethod(this);
			String mobile = phone_edit.getText().toString();
			String pwd = pwd_edit.getText().toString();
			
			// Checks run in order and stop at the first failure: empty number, then number format,
			// then empty password. The network call starts only when all three pass.
			if(StringUtils.isEmpty(mobile)){
				Toast.makeText(v.getContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if(!StringUtils.isMobilePattern(mobile)){
				Toast.makeText(v.getContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
				return;
			} else if(StringUtils.isEmpty(pwd)){
				Toast.makeText(v.getContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else {
				login(mobile, pwd);
			}
			break;
		}
		case R.id.user_register:
			Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
			LoginActivity.this.startActivity(intent);
			// Finishes itself after opening registration, unlike the forgot-password link below,
			// which keeps this screen on the back stack.
			LoginActivity.this.finish();
			break;
		case R.id.forget_pwd:
			Intent it = new Intent(LoginActivity.this,FindPwdActivity.class);
			LoginActivity.this.startActivity(it);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Runs on the thread that created the activity, which is the main thread, so it can touch
	 * views. Codes are: 1 means success with a User in obj, 0 means the server refused with an
	 * error text in obj, and -1 means a KdException in obj.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The wait dialog opened in login is closed for every outcome before the code is
			// checked.
			hideWaitDialog();
			if(msg.what == 1){
				User user = (User) msg.obj;
				if(user != null){
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					
					// Cookies are cleared once login succeeds, before the main screen opens.
					NetClient.cleanCookie();//清除cookie
					
					Intent intent = new Intent(LoginActivity.this,MainActivity.class);
					//标记登录进的主界面
					intent.putExtra("login", "login");
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.finish();
				}
			} else if(msg.what == 0){
				Toast.makeText(LoginActivity.this, msg.obj+"", Toast.LENGTH_SHORT).show();
			} else if(msg.what == -1){
				KdException ke = (KdException) msg.obj;
				ke.makeToast(LoginActivity.this);
			}
		}
	};
	
	private void login(final String mobile,final String pwd) {
		showWaitDialog("登录中，请稍后...");
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				
				try {
					// The push registration ID is passed to the login call along with the
					// credentials.
					String regId = JPushInterface.getRegistrationID(LoginActivity.this);
					
					ResultBean<User> userRes = NetClient.loginVerify(kdApplication, mobile, pwd, regId);
					
					if(userRes.isSuccess()){
						// Login info is saved on success and cleared on refusal, so a failed
						// attempt does not leave an older login stored.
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
				handler.sendMessage(msg);
			}
		}.start();
	}
}
