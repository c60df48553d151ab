/*
 * A full-screen activity that loads the image URL from the "pic" extra into an ImageView with
 * Universal Image Loader. Once the bitmap arrives it flips the ViewSwitcher to its second child.
 * If loading fails or is cancelled, the switcher stays on its first child; the close button just
 * finishes.
 */
package com.velvara.kingdo.yw.ui.customview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velvara.kingdo.yw.R;

/**
 * 查看大图：extra "pic" 为图片地址，加载中显示进度，加载完显示图片
 */
public class ImageZoomDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_zoom_dialog);
		// Final so the load listener can flip it after onCreate returns.
		final ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.imagezoomdialog_view_switcher);
		ImageView image = (ImageView) findViewById(R.id.imagezoomdialog_image);
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("pic"), image,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
						switcher.setDisplayedChild(1);
					}
				});
	}
}
