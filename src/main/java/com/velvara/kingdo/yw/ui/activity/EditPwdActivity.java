/*
 * Handles the change-password form. It has three password fields, each with a checkbox that
 * switches it between masked and plain text, and a confirm button that validates all three before
 * submitting. Validation runs in a fixed order and stops at the first failing rule, so each tap
 * shows at most one toast. The request runs on a worker thread that calls NetClient.editpwd with
 * the saved user's id, and the outcome reaches handlerMessage through getHandler(). Success stores
 * the new password in PreferencesHelper and returns RESULT_OK; an invalid session logs out and
 * opens MainActivity.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;

public class EditPwdActivity extends BaseActivity {

	private EditText old_pwd_edit, new_pwd_edit, con_pwd_edit;
	private ImageView left;
	private CheckBox visible_check_box1, visible_check_box2, visible_check_box3; //密码明文控件
	private Button confirm_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_editpwd);
		initView();
	}

	public void initView() {
		left = (ImageView) findViewById(R.id.edt_pwd_back);
		left.setOnClickListener(clickListener);
		old_pwd_edit = (EditText) findViewById(R.id.et_old_pwd);
		new_pwd_edit = (EditText) findViewById(R.id.et_new_pwd);
		con_pwd_edit = (EditText) findViewById(R.id.et_confirm_pwd);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(clickListener);
		visible_check_box1 = (CheckBox)findViewById(R.id.visible_check_box1);
		visible_check_box1.setOnCheckedChangeListener(changeListener);
		visible_check_box2 = (CheckBox)findViewById(R.id.visible_check_box2);
		visible_check_box2.setOnCheckedChangeListener(changeListener);
		visible_check_box3 = (CheckBox)findViewById(R.id.visible_check_box3);
		visible_check_box3.setOnCheckedChangeListener(changeListener);
	}


	/**
	 * Shared by all three checkboxes; buttonView identifies the one that changed, and only the
	 * matching field's input type is switched.
	 */
	private OnCheckedChangeListener changeListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (visible_check_box1 == buttonView) {
				if (isChecked) {
					// The text class plus the visible-password variation shows the characters; the
					// else branch pairs the same class with the masked password variation instead.
					old_pwd_edit
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					old_pwd_edit
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
				}
				// After the input type changes, the cursor is moved to the end, e.g. to index 8
				// for an eight-character entry, so further typing appends.
				old_pwd_edit.setSelection(old_pwd_edit.getText().length());// 光标移至末尾
			}
			if (visible_check_box2 == buttonView) {
				if (isChecked) {
					new_pwd_edit
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					new_pwd_edit
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
				}
				new_pwd_edit.setSelection(new_pwd_edit.getText().length());// 光标移至末尾
			}
			if (visible_check_box3 == buttonView) {
				if (isChecked) {
					con_pwd_edit
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					con_pwd_edit
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
				}
				con_pwd_edit.setSelection(con_pwd_edit.getText().length());// 光标移至末尾
			}
		}
	};
    
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Early return when Utils.isFastDoubleClick() reports true, so a quick second tap
			// neither finishes the screen nor submits.
			if(Utils.isFastDoubleClick()){
				return;
			}
			if (v == left) {
				finish();
			} else if (v == confirm_btn) {
				// All three values are trimmed, so leading and trailing spaces are dropped before
				// every check and before submission.
				String old_pwd = old_pwd_edit.getText().toString().trim();
				String new_pwd = new_pwd_edit.getText().toString().trim();
				String confirm_pwd = con_pwd_edit.getText().toString().trim();

				// 检查密码格式
				if (StringUtils.isEmpty(old_pwd)) {
					Toast.makeText(v.getContext(), "旧密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(new_pwd)) {
					Toast.makeText(v.getContext(), "新密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(confirm_pwd)) {
					Toast.makeText(v.getContext(), "请再次输入确认密码",
							Toast.LENGTH_SHORT).show();
				} else if (!StringUtils.isPwdPattern(old_pwd)) {
					Toast.makeText(v.getContext(),
							"密码支持长度为6-16位数字、英文或下划线，区分大小写",
							Toast.LENGTH_SHORT).show();
				} else if (!StringUtils.isPwdPattern(new_pwd)) {
					Toast.makeText(v.getContext(),
							"密码支持长度为6-16位数字、英文或下划线，区分大小写",
							Toast.LENGTH_SHORT).show();
				} else if (!StringUtils.isPwdPattern(confirm_pwd)) {
					Toast.makeText(v.getContext(),
							"密码支持长度为6-16位数字、英文或下划线，区分大小写",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtils.stringFilter(confirm_pwd).length() != confirm_pwd
						.length()) {
					Toast.makeText(v.getContext(),
							"密码支持长度为6-16位数字、英文或下划线，区分大小写",
							Toast.LENGTH_SHORT).show();
				} else if (!new_pwd.equals(confirm_pwd)) { // 两次密码不一致
					Toast.makeText(v.getContext(), "两次输入的密码不一致，请重新输入",
							Toast.LENGTH_SHORT).show();
				} else {
					editpwd(old_pwd, new_pwd); // 提交新密码
				}
			}
		}
	};


	private void editpwd(final String oldpwd, final String newpwd) {
		showWaitDialog("提交中...");
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The saved user is read on the worker thread to get the id that is sent with
					// both passwords.
					User user = PreferencesHelper.getInstance(kdApplication).getUserInfo();
					ResultBean res = NetClient.editpwd(kdApplication, user.getId(), oldpwd, newpwd);
					// Both branches put the ResultBean in msg.obj; handlerMessage below tells
					// success from failure with res.isSuccess().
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
				getHandler().sendMessage(msg);
			}
		}.start();
	}

	// 更新UI
	@Override
	public void handlerMessage(Message msg) {
		hideWaitDialog();
		super.handlerMessage(msg);
		if (isFinishing())
			return;
		if (msg.obj instanceof ResultBean) {
			ResultBean res = (ResultBean) msg.obj;
			if(res.isSuccess()) {
				User user = PreferencesHelper.getInstance(kdApplication).getUserInfo();
				// The stored password is read from the new-password field and trimmed the same way
				// as in the click handler.
				user.setUserPass(new_pwd_edit.getText().toString().trim());
				PreferencesHelper.getInstance(kdApplication).setUserInfo(user);
				Intent intent = new Intent(getApplicationContext(), UserInfoActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				if(res.getCode() == ResultBean.SESSION_INVALID) {
					Toast.makeText(this, res.getErrMsg(), Toast.LENGTH_SHORT).show();
					kdApplication.Logout();
					startActivity(
							new Intent(EditPwdActivity.this,
									MainActivity.class));
					// Returning skips the generic error toast in the session-expired case.
					return;
				}
				showToast(res.getErrMsg());
			}
		}
		if (msg.obj instanceof KdException) {
			KdException e = (KdException) msg.obj;
			e.makeToast(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
