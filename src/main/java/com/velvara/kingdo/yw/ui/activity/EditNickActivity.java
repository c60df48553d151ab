/*
 * Lets the user change their stored nickname. The field is prefilled from the saved user info and
 * checked when the save button is tapped. A valid name is sent to NetClient.updateUserInfo on a
 * background thread, which wraps either the ResultBean or the KdException in a Message and sends
 * it through getHandler(). handlerMessage then reads msg.obj: success writes the new name into
 * PreferencesHelper and returns RESULT_OK to the caller, while an invalid session logs out and
 * opens MainActivity.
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
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;

import java.util.HashMap;
import java.util.Map;

public class EditNickActivity extends BaseActivity implements
		OnClickListener {
	
	private ImageView left;
	private EditText nickEt;
	private Button nickSave;
	/**
	 * Request body reused across submissions; each save overwrites the same two keys, "id" and
	 * "userName", so a retry carries no leftover entries.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nickname);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		left = (ImageView) findViewById(R.id.nickname_back);
		left.setOnClickListener(this);
		nickEt = (EditText) findViewById(R.id.nick_edit);
		nickEt.setFocusable(true);
		String nickname = PreferencesHelper.getInstance(KdApplication.context()).getUserInfo().getUserName();
		nickEt.setText(nickname);
		// Puts the cursor after the last character, e.g. a four-character name gives selection
		// index 4, so typing appends.
		nickEt.setSelection(nickname.length());
		nickSave = (Button) findViewById(R.id.sure_btn);
		nickSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Returns early when Utils.isFastDoubleClick() reports true, so a rapid second tap never
		// reaches the switch below.
		if(Utils.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.sure_btn:
			// 保存昵称
			String nick = nickEt.getText().toString().trim();
			if (StringUtils.isEmpty(nick)) {
				Toast.makeText(v.getContext(), "昵称不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (!StringUtils.isLengthPattern(nick)) {
				Toast.makeText(v.getContext(), "昵称格式错误",
						Toast.LENGTH_SHORT).show();
			} else if (StringUtils.stringFilter(nick).length() != nick.length()) {
				Toast.makeText(v.getContext(), "昵称格式错误",
						Toast.LENGTH_SHORT).show();
			} else {
				User user = PreferencesHelper.getInstance(kdApplication).getUserInfo();
				params.put("id", user.getId());
				params.put("userName", nick);
				editnick(params);
			}
			break;
		case R.id.nickname_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void editnick(final Map<String, Object> params) {
		showWaitDialog("提交中...");

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ResultBean res = NetClient.updateUserInfo(kdApplication, params);
					msg.obj = res;
				} catch (KdException e) {
					msg.obj = e;
				}
                
				getHandler().sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void handlerMessage(Message msg) {
		// The wait dialog is hidden before the isFinishing check, so it is dismissed even when the
		// result arrives after the screen started closing.
		hideWaitDialog();
		super.handlerMessage(msg);
		if (isFinishing())
			return;
		
		if (msg.obj instanceof ResultBean) {
			ResultBean res = (ResultBean) msg.obj;
			if(res.isSuccess()) {
				User user = PreferencesHelper.getInstance(kdApplication).getUserInfo();
				// Only the user name changes in the stored record; every other field keeps what
				// PreferencesHelper already held.
				user.setUserName(nickEt.getText().toString().trim());
				PreferencesHelper.getInstance(kdApplication).setUserInfo(user);
				Intent intent = new Intent(getApplicationContext(), UserInfoActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				if(res.getCode() == ResultBean.SESSION_INVALID) {
					Toast.makeText(this, res.getErrMsg(), Toast.LENGTH_SHORT).show();
					kdApplication.Logout();
					startActivity(new Intent(this, MainActivity.class));
					// Returning here keeps the generic error toast below from appearing on top of
					// the session message.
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
}
