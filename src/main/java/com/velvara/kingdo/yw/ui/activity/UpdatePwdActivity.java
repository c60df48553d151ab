/*
 * Lets the user set a new password for the mobile number and message code passed in by the
 * launching intent. A click on the confirm button validates the typed text, then findpwd submits
 * it on a worker thread. The worker posts its outcome through getHandler() to handlerMessage,
 * which hides the wait dialog. On success it returns RESULT_OK to the caller and closes; on
 * failure it shows a toast.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView left;
	private Button confirm_btn;
	private EditText pwd;
	/**
	 * Re-read from the input box on every click that passes the double-click check, even a click
	 * on the back icon.
	 */
	private String password;
	private String msgcode;
	private String mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is why it comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updatepwd);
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
	
    private CheckBox visible_check_box; //密码是否显示CheckBox  
	/*
	 * 初始化
	 */
	private void initView() {
		// Both extras are kept as given and only forwarded to the network call.
		mobile = this.getIntent().getStringExtra("mobile");
		msgcode = this.getIntent().getStringExtra("msgcode");
		left = (ImageView) findViewById(R.id.confirm_pwd_back);
		left.setOnClickListener(this);
		pwd = (EditText) findViewById(R.id.pwd_edit);
		
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(this);
		visible_check_box = (CheckBox) findViewById(R.id.visible_check_box);  
		visible_check_box.setOnCheckedChangeListener(changeListener);
	}
	
	/**
	 * 密码可见 不可见 CheckBox事件  
	 */
	private CompoundButton.OnCheckedChangeListener changeListener=new CompoundButton.OnCheckedChangeListener() {  
        @Override  
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {  
            if (visible_check_box==buttonView) {  
                if (isChecked) {  
                    //pwd为密码输入框  
                	pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{  
					pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }  
                // Moves the cursor back to the end of the text after the input type has changed.
                pwd.setSelection(pwd.getText().length());  
            }  
        }  
    };  

	@Override
	public void onClick(View v) {
		// A click that Utils reports as a fast repeat is dropped entirely, so a quick second tap
		// on back does nothing.
		if (!Utils.isFastDoubleClick()) {
			password = pwd.getText().toString();
			switch (v.getId()) {
			case R.id.confirm_pwd_back:
				finish();
				break;
				
			case R.id.confirm_btn:
				 // Checks run in order and only the first failing one shows its toast. The last
				 // check rejects any password whose length changes when passed through
				 // stringFilter.
				 if (StringUtils.isEmpty(password)) { 
					 Toast.makeText(v.getContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				 }else if (!StringUtils.isPwdPattern(password)) {
					 Toast.makeText(v.getContext(), "密码支持长度为6-16位，区分大小写", Toast.LENGTH_SHORT).show(); 
				 } else if (StringUtils.stringFilter(password).length() != password.length()){
					 Toast.makeText(v.getContext(), "密码支持长度为6-16位数字、英文或下划线，区分大小写", Toast.LENGTH_SHORT).show(); 
				 }else {
					 findpwd(mobile,msgcode,password);
				 }	
				 break;
			}
		}
	}
	
	/**
	 * Inside this method, pwd is the string parameter, not the EditText field.
	 */
	private void findpwd(final String mobile,final String msgcode,final String pwd){
		showWaitDialog("提交中...");
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Arguments are passed as mobile, password, code, which differs from this
					// method's own parameter order.
					ResultBean res = NetClient.findpwd(kdApplication,mobile,pwd,msgcode);
					if (res.isSuccess()) {
						msg.what = 1;
						msg.obj = res;
					} else {
						msg.what = 0;
						msg.obj = res;
					}
				} catch (KdException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Reached on success, on a failed result and on a KdException, so the dialog shown
				// above is hidden in each of these cases.
				getHandler().sendMessage(msg);
			}

		}.start();
	}
	
	@Override
	public void handlerMessage(Message msg) {
		// Runs before the isFinishing check, so the dialog is dismissed even if the screen is
		// already closing.
		this.hideWaitDialog();
		super.handlerMessage(msg);
		if(!isFinishing()){
			if(msg.obj instanceof ResultBean){
				ResultBean res=(ResultBean)msg.obj;
				if(res.isSuccess()){
					// The intent carries no extras; the caller learns only that the reset
					// succeeded.
					Intent intent = new Intent(UpdatePwdActivity.this, FindPwdActivity.class);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					showToast(res.getErrMsg());
				}
			}
			
			if(msg.obj instanceof KdException){
				KdException ex=(KdException)msg.obj;
				ex.makeToast(UpdatePwdActivity.this);
			}
		}
	}
	
}
