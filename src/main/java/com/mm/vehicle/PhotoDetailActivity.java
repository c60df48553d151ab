/*
 * Shows one image full-screen in a PhotoView, loading it through xUtils BitmapUtils from the "url"
 * intent extra after passing it through StringUtils.getUtf8Url.
 */
package com.mm.vehicle;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.velvara.kingdo.yw.R;
import com.lidroid.xutils.BitmapUtils;
import com.mm.view.PhotoView;

public class PhotoDetailActivity extends Activity {
	PhotoView view;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_detai_activity);
		view = (PhotoView) findViewById(R.id.image);
		String url = getIntent().getStringExtra("url");
		bitmapUtils = new BitmapUtils(getApplicationContext());
		bitmapUtils.display(view, StringUtils.getUtf8Url(url));
	}

}
