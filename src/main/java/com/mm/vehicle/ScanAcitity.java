/*
 * Extends the barcode capture screen. Decoded QR text is parsed as a URL whose host and port name
 * the server and whose query holds the serial number, and these three values are passed to
 * CarParkingActivity. Title button 1 toggles the torch and its icon, and button 0 closes the
 * screen.
 */
package com.mm.vehicle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.google.zxing.Result;
import com.mm.dss.Zxing.Demo.CaptureActivity;
import com.mm.dss.Zxing.camera.CameraManager;
import com.mm.view.CommonTitle;

import java.net.MalformedURLException;
import java.net.URL;

public class ScanAcitity extends CaptureActivity implements
		CommonTitle.OnTitleClickListener {

	private CommonTitle mTitle;

	private boolean isLightOn = false;

	@Override
	public int getContentView() {
		return R.layout.activity_scan_layout;
	}

	@Override
	public void setTitle() {
		mTitle = (CommonTitle) findViewById(R.id.title);
		mTitle.setOnTitleClickListener(this);
	}

	@Override
	public void handleDecode(Result obj, Bitmap barcode) {
		super.handleDecode(obj, barcode);
		try {
			if (obj != null && !obj.getText().equals("")) {
				// the query carries the serial number as {KEY:value}
				URL url = new URL(obj.getText());
				String serialNum = getSerialNumber(url.getQuery());
				String host = url.getHost();
				int port = url.getPort();
				// getPort is -1 when the URL has no explicit port, and that value is passed on
				// unchanged; only an empty serial number or host is rejected.
				if (serialNum.equals("") || host.equals("")) {
					showErrorCode();
					return;
				}
				gotoCarParkingPoint(host, port, serialNum);
			} 
		} catch (MalformedURLException e) {
			e.printStackTrace();
			showErrorCode();
		}
	}

	private void showErrorCode() {
		Toast.makeText(
				getApplicationContext(),
				getString(R.string.error_code),
				Toast.LENGTH_SHORT).show();
	}

	private String getSerialNumber(String str) {
		String serialNum = "";
		if (str == null || str.equals("")) {
			return serialNum;
		}
		// Example: the query "sn={SN:ABC123}" gives indexBegin 3 and indexEnd 13, so the slice is
		// "{SN:ABC123" and the text after the colon is "ABC123". Without a colon, indexOf gives -1
		// and the slice keeps its leading brace.
		int indexBegin = str.indexOf("{");
		int indexEnd = str.indexOf("}");
		if (indexBegin < 0 || indexEnd < indexBegin) {
			return serialNum;
		}
		str = str.substring(indexBegin, indexEnd);
		int index = str.indexOf(":");
		str = str.substring(index + 1);
		serialNum = str;
		return serialNum;
	}

	private void gotoCarParkingPoint(String host, int port, String serialNum) {

		Intent intent = new Intent();
		intent.putExtra("host", host);
		intent.putExtra("port", port);
		intent.putExtra("serialNumber", serialNum);
		intent.setClass(this, CarParkingActivity.class);
		startActivity(intent);
		
	}

	@Override
	public void onCommonTitleClick(int id) {
		switch (id) {
		case 1:
			CameraManager.get().turnLight();
			// The icon follows this local flag, which is flipped on every press.
			isLightOn = !isLightOn;
			if (isLightOn) {
				mTitle.setRightIcon(R.drawable.scan_title_flash_h);
			} else {
				mTitle.setRightIcon(R.drawable.scan_title_flash_n);
			}
			break;
		case 0:
			finish();
			break;
		}

	}
}
