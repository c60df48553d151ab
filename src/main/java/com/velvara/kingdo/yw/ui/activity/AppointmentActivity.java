/*
 * Books a space at the lot named by the intent extras. The car number comes back from
 * CarNoSelectActivity, the arrival time is picked from a list of times the server returns, and the
 * booking is sent with the stored user's id. Both network calls run on plain threads and hand
 * either their result or the KdException to the activity's handler, and handlerMessage dispatches
 * on msg.what.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.Appointment;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.ResultList;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.customview.DateTimePickDialogUtil;

/**
 * 预约车位：选择车牌和到达时间后提交。extras: parkinglotCode, parkinglotName
 */
public class AppointmentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * SELECT_CAR_NO is a request code for onActivityResult, while the MSG_ values are Message.what
	 * codes, so SELECT_CAR_NO and MSG_TIMES can both be 1 without clashing.
	 */
	private static final int SELECT_CAR_NO = 1;
	private static final int MSG_TIMES = 1;
	private static final int MSG_BOOK = 2;

	private TextView carNoTv;
	private TextView arriveTimeTv;
	private String parkinglotCode;
	private String parkinglotName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_appointment);
		// Either extra may be missing; the title then shows empty and that value is passed to
		// NetClient as null.
		parkinglotCode = getIntent().getStringExtra("parkinglotCode");
		parkinglotName = getIntent().getStringExtra("parkinglotName");
		((TextView) findViewById(R.id.appointment_title)).setText(parkinglotName);
		carNoTv = (TextView) findViewById(R.id.appointmentCarNo_tv);
		arriveTimeTv = (TextView) findViewById(R.id.arriveTime_tv);
		findViewById(R.id.appointment_back).setOnClickListener(this);
		findViewById(R.id.appointmentCarNo_layout).setOnClickListener(this);
		findViewById(R.id.arriveTime_layout).setOnClickListener(this);
		findViewById(R.id.appointmentBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.appointment_back:
			finish();
			break;
		case R.id.appointmentCarNo_layout:
			startActivityForResult(new Intent(this, CarNoSelectActivity.class), SELECT_CAR_NO);
			break;
		case R.id.arriveTime_layout:
			loadTimes();
			break;
		case R.id.appointmentBtn:
			// Both values are read from what the views show; a blank or whitespace-only value
			// blocks the submission with a toast.
			String carNum = carNoTv.getText().toString();
			String time = arriveTimeTv.getText().toString();
			if (StringUtils.isEmpty(carNum)) {
				showToast("请选择车牌");
			} else if (StringUtils.isEmpty(time)) {
				showToast("请选择到达时间");
			} else {
				book(carNum, time);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns RESULT_CANCELED, which leaves the previous car number in
		// place.
		if (requestCode == SELECT_CAR_NO && resultCode == RESULT_OK) {
			carNoTv.setText(data.getStringExtra(CarNoSelectActivity.CARNUM));
		}
	}

	private void loadTimes() {
		// The wait dialog is shown on the UI thread before the worker starts, and handlerMessage
		// hides it first for every reply, whether it succeeded or failed.
		showWaitDialog("加载中...");
		new Thread() {
			@Override
			public void run() {
				// msg.obj carries either a ResultList<String> or the KdException, and
				// handlerMessage tells the two apart by type.
				Message msg = getHandler().obtainMessage(MSG_TIMES);
				try {
					msg.obj = NetClient.getAppointmentTimes(kdApplication);
				} catch (KdException e) {
					msg.obj = e;
				}
				getHandler().sendMessage(msg);
			}
		}.start();
	}

	private void book(final String carNum, final String time) {
		showWaitDialog("提交中...");
		new Thread() {
			@Override
			public void run() {
				Message msg = getHandler().obtainMessage(MSG_BOOK);
				try {
					// The user id is read inside the worker, at the moment of submitting, not when
					// the screen opened.
					Long userId = PreferencesHelper.getInstance(AppointmentActivity.this).getUserInfo().getId();
					msg.obj = NetClient.addAppointment(kdApplication, userId, carNum, time,
							parkinglotCode, parkinglotName);
				} catch (KdException e) {
					msg.obj = e;
				}
				getHandler().sendMessage(msg);
			}
		}.start();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handlerMessage(Message msg) {
		hideWaitDialog();
		// If the activity is already finishing, the result is dropped without a toast, after the
		// dialog has been hidden.
		if (isFinishing()) {
			return;
		}
		// Exceptions are checked before what, so both requests share the same network error toast.
		if (msg.obj instanceof KdException) {
			((KdException) msg.obj).makeToast(this);
		} else if (msg.what == MSG_TIMES) {
			ResultList<String> times = (ResultList<String>) msg.obj;
			if (times.isSuccess()) {
				// The dialog is given the server's list of times and the arrival view; the submit
				// branch later reads whatever text that view holds.
				new DateTimePickDialogUtil(this, times.getData()).dateTimePicKDialog(arriveTimeTv);
			} else {
				showToast(times.getErrMsg());
			}
		} else {
			// Any message that is neither an exception nor MSG_TIMES is treated as the booking
			// reply.
			ResultBean<Appointment> res = (ResultBean<Appointment>) msg.obj;
			if (res.isSuccess()) {
				// This expects data to be present on success; it shows the car port code from the
				// returned Appointment and closes the screen.
				showToast("预约成功，车位号：" + res.getData().getCarportCode());
				finish();
			} else {
				showToast(res.getErrMsg());
				// SESSION_INVALID logs the app out and closes this screen after the error toast;
				// any other failure leaves the form open for another try.
				if (res.getCode() == ResultBean.SESSION_INVALID) {
					kdApplication.Logout();
					finish();
				}
			}
		}
	}
}
