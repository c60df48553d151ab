/*
 * Shows a parking lot's name and address from the launching intent and, when the go button is
 * tapped, hands the lot's coordinates to whatever app handles a geo URI. The three fields are
 * filled once in onCreate and read only in onClick.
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
 * 停车场位置：显示停车场名称和地址，"到这里去"交给地图应用导航。
 * extras: lat, lon, addr, name
 */
public class LocationActivity extends BaseActivity implements View.OnClickListener {

	private String lat;
	private String lon;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location);
		lat = getIntent().getStringExtra("lat");
		lon = getIntent().getStringExtra("lon");
		name = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.info_name)).setText(name + "\n" + getIntent().getStringExtra("addr"));
		findViewById(R.id.location_back).setOnClickListener(this);
		findViewById(R.id.go_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.location_back:
			finish();
			break;
		case R.id.go_btn:
			// The point is both the map centre and a labelled query. For example, lat 30.1, lon
			// 120.2 and name "A B" give geo:30.1,120.2?q=30.1,120.2(A%20B); only the name is
			// encoded.
			Uri geo = Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + Uri.encode(name) + ")");
			startActivity(new Intent(Intent.ACTION_VIEW, geo));
			break;
		default:
			break;
		}
	}
}
