/*
 * Shows the bundled licence page in a web view and closes when the back icon is tapped.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.common.Utils;

public class LisenceActivity extends BaseActivity implements OnClickListener{

	//返回按钮
	private ImageView left;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_lisence);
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
		WebView webView = (WebView)findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/licenses.html");
		
		left = (ImageView)findViewById(R.id.lisence_back);
		left.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Ignores a second tap that lands too quickly, so finish is not issued twice for one
		// gesture.
		if (Utils.isFastDoubleClick()) {
    		return;
    	}
		
		switch (v.getId()) {
		case R.id.lisence_back:
			LisenceActivity.this.finish();
			break;
		default:
			break;
		}
	}
}
