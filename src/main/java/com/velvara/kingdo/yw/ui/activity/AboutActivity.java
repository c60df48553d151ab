/*
 * Shows the app version and offers three actions: close, open LisenceActivity, or hand the phone
 * number shown in the telNo view to the dialer. Every click passes through the shared Utils
 * throttle first.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.common.Utils;

/**
 * 关于：应用名称和版本、用户协议、客服电话
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView telNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.appversion)).setText("版本 " + kdApplication.getPackageInfo().versionName);
		telNo = (TextView) findViewById(R.id.telNo);
		findViewById(R.id.about_back).setOnClickListener(this);
		findViewById(R.id.user_protocol).setOnClickListener(this);
		findViewById(R.id.tel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The throttle is shared across the app, so a tap within 500 ms of any earlier click, on
		// any screen, is ignored.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.about_back:
			finish();
			break;
		case R.id.user_protocol:
			startActivity(new Intent(this, LisenceActivity.class));
			break;
		case R.id.tel:
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call; the number is whatever text the layout puts in telNo.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNo.getText())));
			break;
		default:
			break;
		}
	}
}
