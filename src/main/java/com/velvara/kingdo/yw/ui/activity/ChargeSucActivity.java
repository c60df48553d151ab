/*
 * Shows the receipt for a completed payment and reports it back to the server. initView reads the
 * Payment passed in the Intent under "payment", fills in the order number, trade time, car number,
 * duration and fee, and then calls syncNotify. syncNotify sends those same payment fields on a
 * background thread. The back title bar is the only click target, and it closes the screen.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.Payment;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;

public class ChargeSucActivity extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout left;
	private TextView orderNo_tv;
	private TextView chargeTime_tv;
	private TextView carNum_tv;
	private TextView parkTime_tv;
	private TextView chargeAmount_tv;
	private TextView chargeFee_tv;
	private Payment payment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_charge_suc);
		initView();
	}
		
	@SuppressLint("DefaultLocale") private void initView(){
		// The payment extra must be present, since every view and syncNotify read from it.
		payment = (Payment) getIntent().getSerializableExtra("payment");
		left = (LinearLayout) findViewById(R.id.charge_res_title);
		left.setOnClickListener(this);
		orderNo_tv = (TextView)findViewById(R.id.orderNo_tv);
		orderNo_tv.setText(payment.getOrderSerialNo());
		chargeTime_tv = (TextView)findViewById(R.id.chargeTime_tv);
		// The trade time is shown as month-day and time, without the year.
		chargeTime_tv.setText(Utils.dateToStrDate(payment.getTradeTime(), "MM-dd HH:mm:ss"));
		carNum_tv = (TextView)findViewById(R.id.carNum_tv);
		carNum_tv.setText(payment.getCarNum());
		parkTime_tv = (TextView)findViewById(R.id.parkTime_tv);
		// A null duration shows a fixed zero-seconds text instead of calling calculateTimeStr.
		if(payment.getParkDuration() !=null){
		   parkTime_tv.setText(StringUtils.calculateTimeStr(payment.getParkDuration()));
		}else{
		   parkTime_tv.setText("0秒");
		}
		chargeAmount_tv = (TextView)findViewById(R.id.chargeAmount_tv);
		chargeFee_tv = (TextView)findViewById(R.id.chargeFee_tv);
		if(!StringUtils.isEmpty(payment.getFee()+"")){
			// The fee is formatted to two decimals, so 8 becomes "8.00", and it is shown in both
			// the amount and the fee fields.
			String fee = String.format("%.2f", payment.getFee());
			chargeAmount_tv.setText("￥"+fee);
			chargeFee_tv.setText("￥"+fee);
		}else{
			chargeAmount_tv.setText("￥0.00");
			chargeFee_tv.setText("￥0.00");
		}
		syncNotify();
	} 
	
	public void onClick(View v){
	    if (!Utils.isFastDoubleClick()) {
	      switch (v.getId())
	      {
	      case R.id.charge_res_title:
	        finish();
	        break;
	      }
	     } 
	   }
	
	/**
	 * Runs without waiting for a reply: a KdException is caught and nothing follows, so a failed
	 * report leaves the screen unchanged.
	 */
	private void syncNotify(){
		new Thread() {
			public void run() {
		try {
			NetClient.syncNotifyPay(KdApplication.instance(),payment.getCarNum(),payment.getParkingLotCode(),payment.getOrderSerialNo(),payment.getFee(),payment.getTradeTime(),payment.getPaymentSerialNo());
		} catch (KdException e) {
		}
			}
		}.start();
	}
}
