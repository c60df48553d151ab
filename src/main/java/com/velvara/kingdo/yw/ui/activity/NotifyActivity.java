/*
 * Shows three notification switches (sound, push and system), each loaded from preferences when
 * the screen opens. The sound switch is saved to preferences straight away. The push and system
 * switches are first sent to the server on a background thread, and their values are saved only
 * when the server reports success. The reply comes back through the base class handler, tagged
 * with an action code. On any other outcome the checkboxes are set back to the last confirmed
 * values, except an invalid session, which logs out and opens MainActivity.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;

import java.util.HashMap;
import java.util.Map;

//消息提醒
public class NotifyActivity extends BaseActivity implements View.OnClickListener {

	private ImageView left;
	private CheckBox SoundCb, SysCb, PushCb;
	/**
	 * The last confirmed switch values. For push and system these change only after a successful
	 * server reply, so handlerMessage can roll the checkboxes back to them.
	 */
	private boolean isSound, isPush, isSys;
	/**
	 * Sent in msg.arg1 so handlerMessage can tell which switch a server reply belongs to.
	 */
	private static final int ACTION_PUSH = 1;
	private static final int ACTION_SYS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_notification_settings);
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
		left = (ImageView) findViewById(R.id.notify_back);
		left.setOnClickListener(this);
		SoundCb = (CheckBox) findViewById(R.id.settings_message_sound_iv);
		SoundCb.setOnClickListener(this);
		PushCb = (CheckBox) findViewById(R.id.settings_message_push_iv);
		PushCb.setOnClickListener(this);
		SysCb = (CheckBox) findViewById(R.id.settings_message_sys_iv);
		SysCb.setOnClickListener(this);

		isSound = PreferencesHelper.getInstance(this).isNF(
				"issound");
		SoundCb.setChecked(isSound);

		isPush = PreferencesHelper.getInstance(this).isNF(
				"ispush");
		PushCb.setChecked(isPush);

		isSys = PreferencesHelper.getInstance(this).isNF(
				"issys");
		SysCb.setChecked(isSys);
	}

	@Override
	public void onClick(View v) {
		// Quick repeated taps are ignored, so one tap starts at most one request.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.notify_back:
			finish();
			break;
		case R.id.settings_message_sound_iv:
			// Sound is a local-only setting, so no server call is made.
			PreferencesHelper.getInstance(this).setNF(
					"issound", SoundCb.isChecked());
			break;
		case R.id.settings_message_push_iv:
			// By the time onClick runs, the CheckBox already shows its new state, so the value
			// sent is the requested one: checked gives 1 and unchecked gives 0.
			setMessagePush("push", PushCb.isChecked() ? 1 : 0, ACTION_PUSH);
			break;
		case R.id.settings_message_sys_iv:
			setMessagePush("system", SysCb.isChecked() ? 1 : 0, ACTION_SYS);
			break;
		default:
			break;
		}
	}

	private void setMessagePush(final String type, final int flag,
			final int action) {
		showWaitDialog("加载中...");
		// The network call runs off the main thread. Either a ResultBean or the KdException is
		// posted to the handler, so the UI is only touched in handlerMessage.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put(
							"userId",
							PreferencesHelper.getInstance(NotifyActivity.this)
									.getUserInfo().getId());
					params.put("uniqueSerialNum",
							JPushInterface.getRegistrationID(NotifyActivity.this));
					params.put("switchType", type);
					// The switch type chooses which key carries the flag. A type other than
					// "system" or "push" sends only switchType.
					if (type != null && type.equals("system")) {
						params.put("switchSystemMessage", flag);
					} else if (type != null && type.equals("push")) {
						params.put("switchPushMessage", flag);
					}
					params.put("appType", 0);
					ResultBean res = NetClient.setMessagePush(kdApplication,
							params);
					msg.obj = res;
				} catch (KdException e) {
					msg.obj = e;
				}
				// arg1 is set on both the success and the exception path, so every reply is
				// tagged.
				msg.arg1 = action;
				getHandler().sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void handlerMessage(Message msg) {
		// The wait dialog is hidden before the isFinishing check, so it is dismissed even when the
		// screen is closing.
		hideWaitDialog();
		super.handlerMessage(msg);
		if (isFinishing()) {
			return;
		}

		if (msg.obj instanceof ResultBean) {
			ResultBean res = (ResultBean) msg.obj;
			// On success the checkbox state becomes the confirmed value, both in the field and in
			// preferences.
			if (res.isSuccess()) {
				if (msg.arg1 == ACTION_PUSH) {
					isPush = PushCb.isChecked();
					PreferencesHelper.getInstance(this).setNF(
							"ispush", isPush);
				} else if (msg.arg1 == ACTION_SYS) {
					isSys = SysCb.isChecked();
					PreferencesHelper.getInstance(this).setNF(
							"issys", isSys);
				}
			} else {
				// An invalid session logs the user out and opens MainActivity. The checkboxes are
				// not rolled back on this path.
				if (res.getCode() == ResultBean.SESSION_INVALID) {
					Toast.makeText(this, res.getErrMsg(), Toast.LENGTH_SHORT).show();
					
					kdApplication.Logout();
					startActivity(new Intent(this, MainActivity.class));
				} else {
					showToast(res.getErrMsg());
					// Other failures restore both checkboxes to the values last saved.
					PushCb.setChecked(isPush);
					SysCb.setChecked(isSys);
				}
			}
		}
		// A network or client failure also restores both checkboxes before the error toast is
		// shown.
		if (msg.obj instanceof KdException) {
			PushCb.setChecked(isPush);
			SysCb.setChecked(isSys);
			((KdException) msg.obj).makeToast(this);
		}

	}
}
