/*
 * Shows the details of one order, found by the serial number passed in the "SerialNo" extra. On
 * create the screen switches to a loading state and loadOrderByCode fetches the order on a
 * background thread, posting the result to the base class handler. handleGetMessages either stores
 * the order, fills the views through initOrder and shows them, or switches showLoading to a
 * no-data, network-error or load-failure view. Each of those error views offers a retry that
 * starts the loading state and the fetch again. Tapping the car image opens ImageZoomDialog with
 * the capture address built in initOrder.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.Order;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.URLs;
import com.velvara.kingdo.yw.common.ImageUtils;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.customview.ErrorHintView;
import com.velvara.kingdo.yw.ui.customview.ImageZoomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	
	private ImageView left;
	private LinearLayout orderDetailLayout; 
	private TextView carNoTv, addressTv, inTimeTv, pTimeTv, amountTv, feeTv,
			chargeTypeTv, createTimeTv, tradeNoTv, tradeStateTv;
	private ImageView carInImage;
	/**
	 * Serial number from the intent. Every retry reuses it.
	 */
	private String code;
	/**
	 * Stays null until an order with a capture path has been shown, and is then passed to the zoom
	 * screen.
	 */
	private String imgUrl;
	private ErrorHintView mErrorHintView;

	/**
	 * Stays null until a successful load. initOrder reads it, so it is only called after the field
	 * is assigned.
	 */
	private Order order = null;
	
	/**
	 * The VIEW_ constants choose which state showLoading displays.
	 */
	public static final int VIEW_ORDER = 0x01;
	public static final int VIEW_WIFIFAILUER = 0x02;
	public static final int VIEW_LOADFAILURE = 0x03;
	public static final int VIEW_LOADING = 0x04;
	public static final int VIEW_NODATA = 0x05;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_order_detail);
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
		orderDetailLayout = (LinearLayout)findViewById(R.id.order_detail);
		
		left = (ImageView) findViewById(R.id.orderdetail_back);
		left.setOnClickListener(this);

		carInImage = (ImageView) findViewById(R.id.Order_carImage);
		carInImage.setOnClickListener(this);

		carNoTv = (TextView) findViewById(R.id.Order_carNo);
		addressTv = (TextView) findViewById(R.id.Order_pAddress);
		inTimeTv = (TextView) findViewById(R.id.Order_carIntime);
		pTimeTv = (TextView) findViewById(R.id.Order_pTime);
		amountTv = (TextView) findViewById(R.id.Order_amount);
		feeTv = (TextView) findViewById(R.id.Order_fee);
		chargeTypeTv = (TextView) findViewById(R.id.Order_chargeType);
		createTimeTv = (TextView) findViewById(R.id.Order_creatTime);
		tradeNoTv = (TextView) findViewById(R.id.Order_tradeNo);
		tradeStateTv = (TextView) findViewById(R.id.Order_tradeState);
		
		mErrorHintView = (ErrorHintView) findViewById(R.id.hintView); 
		
		code = getIntent().getStringExtra("SerialNo");
		// The loading state is shown before the request starts, so the hint view is visible while
		// waiting.
		showLoading(VIEW_LOADING);
		loadOrderByCode();
	}

	private void initOrder() {
		carNoTv.setText(order.getCarNum());
		addressTv.setText(order.getParkingLotName());
		inTimeTv.setText(getResources().getString(R.string.car_in_time,
				Utils.dateToStrDate(order.getParkStart())));
		// A missing duration is shown as "0秒" instead of being formatted.
		if (order.getParkDuration() != null) {
			pTimeTv.setText(StringUtils.calculateTimeStr(order.getParkDuration()));
		} else {
			pTimeTv.setText("0秒");
		}
		// Fee and amount always show the same value. A missing fee shows "￥0.00", and otherwise
		// two decimals are used: for example 3.5 becomes "￥3.50".
		if (order.getFee() == null) {
			feeTv.setText("￥0.00");
			amountTv.setText("￥0.00");
		} else {
			feeTv.setText("￥" + String.format("%.2f", order.getFee()));
			amountTv.setText("￥" + String.format("%.2f", order.getFee()));
		}
		chargeTypeTv.setText(order.getPayPlatformTypeStr());
		createTimeTv.setText(Utils.dateToStrDate(order.getCreateTime()));
		tradeNoTv.setText(order.getOrderSerialNo());
		String status = order.getStatusStr();
		// An empty status text is displayed as "交易成功".
		if(StringUtils.isEmpty(status)) {
			tradeStateTv.setText("交易成功");
		} else {
			tradeStateTv.setText(status);
		}
		try {
			// The capture path is URL-encoded because it is sent as the fileUrl query value; if
			// encoding fails, imgUrl keeps its previous value. No capture gives no address.
			imgUrl = StringUtils.isEmpty(order.getCarCaptureIn()) ? null : KdApplication.getUrlHeader() + URLs.IMGURL + "?fileUrl=" + URLEncoder.encode(order.getCarCaptureIn(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The zanwu drawable is passed for when there is no image.
		ImageUtils.loadImage(carInImage, imgUrl, R.drawable.zanwu);

	}

	/**
	 * <p>
	 * 显示网络数据加载中各种状态
	 * 
	 * <p>
	 * 例：<blockquote>
	 * <p>
	 * showLoading(VIEW_ORDER);<br>
	 * </p>
	 * </blockquote>
	 * 
	 * @param type
	 */
	private void showLoading(final int type,String... str) {
		// Both views are hidden first, so each case turns on only what it needs; an unknown type
		// leaves both hidden.
		mErrorHintView.setVisibility(View.GONE);
		orderDetailLayout.setVisibility(View.GONE);
		switch (type) {
		case VIEW_ORDER:
			mErrorHintView.hideLoading();
			orderDetailLayout.setVisibility(View.VISIBLE);
			break;
		case VIEW_WIFIFAILUER:
			mErrorHintView.hideLoading();
			// Each retry listener restores the loading state and fetches again with the same code.
			mErrorHintView.netError(new ErrorHintView.OperateListener() {
				
				@Override
				public void operate() {
					showLoading(VIEW_LOADING);
					loadOrderByCode();
				}
			});
			break;
		case VIEW_LOADFAILURE:
			mErrorHintView.hideLoading();
			mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
				
				@Override
				public void operate() {
					showLoading(VIEW_LOADING);
					loadOrderByCode();
				}
			});
			break;
		case VIEW_LOADING:
			mErrorHintView.loadingData();
			break;
		case VIEW_NODATA:
			mErrorHintView.hideLoading();
			mErrorHintView.loadNoData(new ErrorHintView.OperateListener() {
				
				@Override
				public void operate() {
					showLoading(VIEW_LOADING);
					loadOrderByCode();
				}
			},str);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.orderdetail_back:
			finish();
			break;
		case R.id.Order_carImage:
			Intent photointent = new Intent(this, ImageZoomDialog.class);
			// If the order has not loaded yet, or has no capture, the extra is null.
			photointent.putExtra("pic", imgUrl);
			startActivity(photointent);
			break;

		default:
			break;
		}
	}

	private void loadOrderByCode() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// This local variable hides the order field; the field is set only in
					// handleGetMessages, on the main thread.
					ResultBean<Order> order = NetClient.getOrderByCode(
							kdApplication, code);
					msg.obj = order;
				} catch (KdException e) {
					e.printStackTrace();
					// The what value is not read by the handler shown here.
					msg.what = -1;
					msg.obj = e;
				}
				getHandler().sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		if (isFinishing()) {
			return;
		}
		// Requests are not tagged, so every message is treated as an order reply.
		handleGetMessages(msg.obj);
	}

	private void handleGetMessages(Object obj) {

		if (obj != null) {
			if (obj instanceof ResultBean) {
				@SuppressWarnings("unchecked")
				ResultBean<Order> rborder = (ResultBean<Order>) obj;
				if (!rborder.isSuccess()) {
					// An invalid session toasts, logs out and opens MainActivity instead of
					// showing an error view.
					if (rborder.getCode() == ResultBean.SESSION_INVALID) {
						Toast.makeText(this, rborder.getErrMsg(), Toast.LENGTH_SHORT).show();
						
						kdApplication.Logout();
						startActivity(new Intent(this, MainActivity.class));
						return;
					}
					// Any other failure shows the no-data view with the server's message and a
					// retry.
					showLoading(VIEW_NODATA,rborder.getErrMsg());
					return;
				}
				// The field must be set before initOrder, which reads it; the views are filled
				// before they are made visible.
				order = rborder.getData();
				initOrder();
				showLoading(VIEW_ORDER);
			}
			if (obj instanceof KdException) {
				// A KdException of type 1 shows the network-error view; any other type shows the
				// load-failure view.
				if(((KdException) obj).getType()==1){
					showLoading(VIEW_WIFIFAILUER);
				}else{
					showLoading(VIEW_LOADFAILURE);
				}
			}
		}
	}
}
