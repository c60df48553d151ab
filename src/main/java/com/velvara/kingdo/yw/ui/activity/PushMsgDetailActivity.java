/*
 * Shows one PushMessage passed as a Serializable extra: its title goes in the header, and its
 * title, date and content go into a WebView. Each field is HTML-escaped before being wrapped in
 * tags, so text such as "<b>" in a message shows literally rather than as markup.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.PushMessage;

/**
 * 推送消息详情：标题、日期和内容
 */
public class PushMsgDetailActivity extends BaseActivity {

	/**
	 * Key callers must use for the PushMessage extra.
	 */
	public static final String EXTRA_MESSAGE = "message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pushmsg_detail);
		findViewById(R.id.pushmsg_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		PushMessage msg = (PushMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
		((TextView) findViewById(R.id.left_title)).setText(msg.getTitle());
		String html = "<h3>" + TextUtils.htmlEncode(msg.getTitle()) + "</h3><p>"
				+ TextUtils.htmlEncode(msg.getMsgDate()) + "</p><p>"
				+ TextUtils.htmlEncode(msg.getContent()) + "</p>";
		((WebView) findViewById(R.id.pushmsg_detail_webview)).loadDataWithBaseURL(null, html,
				"text/html", "UTF-8", null);
	}
}
