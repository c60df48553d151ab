/*
 * One plate-entry screen serves two flows, chosen by the "from" extra: "MyCar" registers the plate
 * for the logged-in user on a background thread, and any other value opens ChargeDetailActivity
 * with the plate. The title and button label also come from extras. The plate is the province
 * abbreviation shown in the province TextView followed by the typed number, and the province
 * picker is a grid inflated lazily from a ViewStub. The worker thread sends its outcome in a
 * Message, and handlerMessage turns it into finish with RESULT_OK, a toast, or a logout.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.Model;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;

/**
 * 输入车牌：extra "from" 为 "Charge" 时按车牌交费，为 "MyCar" 时添加为自己的车牌
 */
public class OtherChargeActivity extends BaseActivity implements View.OnClickListener {

	private TextView province;
	private EditText carNoEdit;
	private View provinceGrid;
	/**
	 * Launch mode, compared only with "MyCar", so null or any other value means the pay-by-plate
	 * flow.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_car);
		from = getIntent().getStringExtra("from");
		((TextView) findViewById(R.id.addcar_txt)).setText(getIntent().getStringExtra("title"));
		Button sure = (Button) findViewById(R.id.sure_btn);
		sure.setText(getIntent().getStringExtra("btn"));
		sure.setOnClickListener(this);
		findViewById(R.id.addcar_back).setOnClickListener(this);
		province = (TextView) findViewById(R.id.province);
		// Starts on the first abbreviation so the plate always has a prefix.
		province.setText(Model.PROVINCETXT[0]);
		province.setOnClickListener(this);
		carNoEdit = (EditText) findViewById(R.id.carNo_edit);
	}

	@Override
	public void onClick(View v) {
		// Ignores rapid repeat taps so a double tap cannot submit twice.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.addcar_back:
			finish();
			break;
		case R.id.province:
			// Hides the keyboard so it does not cover the province grid.
			Utils.closeInputMethod(this);
			showProvinces();
			break;
		case R.id.sure_btn:
			String number = carNoEdit.getText().toString().trim();
			if (StringUtils.isEmpty(number)) {
				Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
				return;
			}
			// Joins prefix and number and upper-cases the whole, so a typed "ab123" becomes the
			// prefix plus "AB123". An empty field was rejected above, so the number part is never
			// blank.
			String carNum = (province.getText() + number).toUpperCase();
			if ("MyCar".equals(from)) {
				addCar(carNum);
			} else {
				Intent intent = new Intent(this, ChargeDetailActivity.class);
				intent.putExtra("carNum", carNum);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/** 省份简称选择：点选后填入并收起 */
	private void showProvinces() {
		// A ViewStub can be inflated only once, so the inflated grid is kept and later calls just
		// show it again.
		if (provinceGrid == null) {
			provinceGrid = ((ViewStub) findViewById(R.id.province_vs)).inflate();
			GridView grid = (GridView) provinceGrid.findViewById(R.id.provinceGridView);
			grid.setAdapter(new ArrayAdapter<String>(this, R.layout.item_province, R.id.province_item,
					Model.PROVINCETXT));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					province.setText(Model.PROVINCETXT[position]);
					provinceGrid.setVisibility(View.GONE);
				}
			});
		}
		provinceGrid.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs the network call off the UI thread while the wait dialog is up.
	 */
	private void addCar(final String carNum) {
		showWaitDialog("提交中...");
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Reads the saved user's id, so this flow assumes a logged-in user.
					Long userId = PreferencesHelper.getInstance(OtherChargeActivity.this).getUserInfo().getId();
					msg.obj = NetClient.addUserCarNum(kdApplication, userId, carNum);
				} catch (KdException e) {
					// On failure the KdException itself becomes the message object instead of a
					// result.
					msg.obj = e;
				}
				getHandler().sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void handlerMessage(Message msg) {
		// The dialog is hidden first so it never outlives the request, even when the screen is
		// already closing.
		hideWaitDialog();
		if (isFinishing()) {
			return;
		}
		// Tells apart the two payload types that addCar can send.
		if (msg.obj instanceof KdException) {
			((KdException) msg.obj).makeToast(this);
			return;
		}
		ResultBean res = (ResultBean) msg.obj;
		if (res.isSuccess()) {
			// Reports success to the starting activity through RESULT_OK.
			setResult(RESULT_OK);
			finish();
		} else {
			showToast(res.getErrMsg());
			// An invalid session logs the user out and closes the screen after the error toast.
			if (res.getCode() == ResultBean.SESSION_INVALID) {
				kdApplication.Logout();
				finish();
			}
		}
	}
}
