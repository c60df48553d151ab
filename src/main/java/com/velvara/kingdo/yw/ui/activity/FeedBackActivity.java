/*
 * Collects a piece of feedback text, checks that it is non-empty and at most 300 characters, and
 * sends it through NetClient.feedBack on a worker thread. The saved user's phone number and name
 * are sent along with it. The thread records the outcome in msg.what: 1 for success, 0 for a
 * server refusal with the error text in msg.obj, and -1 for a KdException. handlerMessage switches
 * on that code.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;

public class FeedBackActivity extends BaseActivity implements OnClickListener {
	
	private ImageView left;
	private TextView commit;
	private EditText mFeedbackV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_feedback);
		initView();
	}
	
	private void initView() {
		left = (ImageView) findViewById(R.id.feedback_back);
		commit = (TextView) findViewById(R.id.commit_txt);
		mFeedbackV = (EditText) findViewById(R.id.feedback_edit);
		left.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(Utils.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.feedback_back:
			finish();
			break;
		case R.id.commit_txt:
			// The text is trimmed first, so input made only of spaces counts as empty.
			String text = mFeedbackV.getText().toString().trim();
			if(text.length() == 0) {
				Toast.makeText(v.getContext(), "反馈内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Length counts the characters of the trimmed text: 300 passes, while 301 shows the
			// limit toast.
			if(text.length() > 300) {
				Toast.makeText(v.getContext(), "反馈内容不能为超过300字", Toast.LENGTH_SHORT).show();
				return;
			}
			onFeedBack(text);
			break;
		}
	}
	
	private void onFeedBack(final String content) {
		showWaitDialog("提交中...");
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					User user = PreferencesHelper.getInstance(FeedBackActivity.this).getUserInfo();
					String phoneNo = user.getPhoneNo();
					String userName = user.getUserName();
					ResultBean res = NetClient.feedBack(kdApplication, content, phoneNo, userName);
					if (res.isSuccess()) {
						msg.what = 1;
						msg.obj = res;
					} else {
						msg.what = 0;
						// Here obj holds the error string rather than the ResultBean;
						// handlerMessage appends it to msg_feedback_fail.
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
	
	@Override
	public void handlerMessage(Message msg) {
		hideWaitDialog();
		// Each case relies on the obj type set for that code. Case -1 casts obj to KdException, so
		// what and obj must always be set together.
		switch (msg.what) {
		case 1:
			Toast.makeText(this, R.string.about_feedback_option_success, Toast.LENGTH_SHORT).show();
			// The screen closes only on success; after a failure the typed text stays for another
			// try.
			finish();
			break;
		case 0:
			Toast.makeText(this, getString(R.string.msg_feedback_fail) + msg.obj, Toast.LENGTH_SHORT).show();
			break;
		case -1:
			((KdException)msg.obj).makeToast(this);
			break;
		default:
			break;
		}
	}
}
