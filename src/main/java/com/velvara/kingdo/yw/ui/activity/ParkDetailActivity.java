/*
 * Shows one parking lot's details, fetched by the code passed in the launching intent. initView
 * wires the views, starts the location client, shows the loading state and starts a background
 * fetch. The fetch thread posts a Message to the base-class handler, and handlerMessage routes its
 * payload to handleGetMessages. That either fills the views through initPark or switches the hint
 * view to a no-data, network-error or load-failure state, whose retry repeats the fetch. The
 * location listener stores latitude and longitude strings, which initPark reads once to compute
 * the distance.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.ParkInfo;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.URLs;
import com.velvara.kingdo.yw.common.ImageUtils;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.customview.ErrorHintView;
import com.velvara.kingdo.yw.ui.customview.ImageZoomDialog;
import com.velvara.kingdo.yw.ui.customview.MyScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 停车场详情界面
 */
public class ParkDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView left;

	/**
	 * Null until a successful fetch; handleGetMessages assigns it before calling initPark.
	 */
	private ParkInfo parkInfo = null;

	private View addrView;
	private TextView parkName, parkAddr, sumParkSum, noParkSum, parkDistance,
			parkCharge;

	private TextView findcar, book, guide;

	private View telView;
	private TextView telTv;

	private LocationClient mLocationClient;
	/**
	 * Registered with the client in onCreate, before initLocation starts it; each fix overwrites
	 * latitude and longitude.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	private ImageView parkImage;

	private Button bookBtn;
	/**
	 * Built in initPark from the URL header, the image path and the URL-encoded file path, then
	 * passed to the zoom dialog on tap.
	 */
	private String imgUrl;
	/**
	 * Lot code from the "code" intent extra; every retry listener in showLoading fetches with it
	 * again.
	 */
	private String code;
	private MyScrollView mysv;

	private ErrorHintView mErrorHintView;
	/**
	 * States for showLoading: VIEW_PARK shows the scroll content, and the rest use the hint view.
	 */
	public static final int VIEW_PARK = 0x001;
	public static final int VIEW_WIFIFAILUER = 0x002;
	public static final int VIEW_LOADFAILURE = 0x003;
	public static final int VIEW_LOADING = 0x004;
	public static final int VIEW_NODATA = 0x005;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_park_detail);
		// Created and given its listener before initView, because initView calls initLocation,
		// which sets options on this client and starts it.
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		left = (ImageView) findViewById(R.id.parkdetail_back);
		left.setOnClickListener(this);
		mysv = (MyScrollView) findViewById(R.id.sv_detail);
		parkImage = (ImageView) findViewById(R.id.ParkItemImage);
		parkImage.setOnClickListener(this);

		telView = (View) findViewById(R.id.tel);
		telView.setOnClickListener(this);
		telTv = (TextView) findViewById(R.id.telphone);

		addrView = (View) findViewById(R.id.addr);
		addrView.setOnClickListener(this);
		parkName = (TextView) findViewById(R.id.ParkDetailName);
		parkAddr = (TextView) findViewById(R.id.ParkDetailAddress);
		parkDistance = (TextView) findViewById(R.id.ParkDetailJuli);
		sumParkSum = (TextView) findViewById(R.id.sumpark);
		noParkSum = (TextView) findViewById(R.id.nopark);
		parkCharge = (TextView) findViewById(R.id.parkDetailCharge);

		findcar = (TextView) findViewById(R.id.findcar_tv);
		book = (TextView) findViewById(R.id.book_tv);
		guide = (TextView) findViewById(R.id.guide_tv);

		bookBtn = (Button) findViewById(R.id.bookCarPortBtn);
		bookBtn.setOnClickListener(this);
		mErrorHintView = (ErrorHintView) findViewById(R.id.hintView);
		code = getIntent().getStringExtra("code");
		// Location starts before the fetch so a fix may already be stored when initPark runs; the
		// listener only stores values, so the distance is computed once.
		initLocation();
		showLoading(VIEW_LOADING);
		loadParkByCode(code);
	}

	@Override
	public void onClick(View v) {
		// A rapid second tap is ignored, so one double tap cannot open two screens.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.parkdetail_back:// 返回
			Utils.closeInputMethod(this);
			this.finish();
			break;
		case R.id.ParkItemImage:// 显示大图
			Intent photointent = new Intent(this, ImageZoomDialog.class);
			photointent.putExtra("pic", imgUrl);
			startActivity(photointent);
			break;
		case R.id.bookCarPortBtn:// 预约车位
			// Booking requires a logged-in user; otherwise the login screen opens and this screen
			// stays underneath.
			if (kdApplication.isLoginFlag()) {
				Intent intent = new Intent(this, AppointmentActivity.class);
				intent.putExtra("parkinglotCode", parkInfo.getCode());
				intent.putExtra("parkinglotName", parkInfo.getName());
				startActivity(intent);
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.tel:// 电话
			if (!StringUtils.isEmpty(parkInfo.getParkingLotTel())) {
				// Dials the number initPark put in telTv; ACTION_DIAL only opens the dialer with
				// it filled in.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ telTv.getText().toString())));
			}
			break;
		case R.id.addr:// 导航
			// The map screen opens only when the lot has an address name; the coordinates are
			// passed as the raw strings from ParkInfo.
			if (!StringUtils.isEmpty(parkInfo.getGpsName())) {
				Intent locationintent = new Intent(this,
						LocationActivity.class);
				locationintent.putExtra("lat", parkInfo.getLatitude());
				locationintent.putExtra("lon", parkInfo.getLongitude());
				locationintent.putExtra("addr", parkInfo.getGpsName());
				locationintent.putExtra("name", parkInfo.getName());
				startActivity(locationintent);
			}
			break;
		}
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		// gcj02 is the coordinate system of the fixes later fed into GetDistance.
		option.setCoorType("gcj02");// 设置返回的坐标系类型
		mLocationClient.setLocOption(option);
		// Updates run until onStop calls stop().
		mLocationClient.start();
	}

	private void initPark() {
		parkName.setText(parkInfo.getName());
		parkAddr.setText(StringUtils.isEmpty(parkInfo.getGpsName()) ? "暂无"
				: parkInfo.getGpsName());
		sumParkSum.setText(parkInfo.getTotalLot().toString());
		// The idle count gets a trailing slash and is followed by the total in sumParkSum, e.g.
		// "12/" then "80".
		noParkSum.setText(parkInfo.getIdleLot().toString() + "/");

		// Fewer than 20 idle spaces, e.g. 19, takes the "less" colour; 20 or more takes the other
		// one.
		if (parkInfo.getIdleLot() < 20) {
			noParkSum.setTextColor(getResources().getColor(
					R.color.lessNoParkmore_color));
		} else {
			noParkSum.setTextColor(getResources().getColor(
					R.color.moreNoParkmore_color));
		}
		try {
			// If UTF-8 encoding throws, imgUrl keeps its earlier value.
			imgUrl = KdApplication.getUrlHeader()
					+ URLs.IMGURL + "?fileUrl="
					+ URLEncoder.encode(parkInfo.getParkingLotUrl(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageUtils.loadImage(parkImage, imgUrl, R.drawable.zanwu);

		// Distance needs both the device fix and the lot's coordinates; any empty string gives the
		// fallback text.
		if (StringUtils.isEmpty(latitude) || StringUtils.isEmpty(longitude)
				|| StringUtils.isEmpty(parkInfo.getLatitude())
				|| StringUtils.isEmpty(parkInfo.getLongitude())) {
			parkDistance.setText("暂时无法获取距离");
		} else {
			double distance = StringUtils.GetDistance(
					Double.parseDouble(latitude), Double.parseDouble(longitude),
					Double.parseDouble(parkInfo.getLatitude()),
					Double.parseDouble(parkInfo.getLongitude()));
			// Under 1 km the value is shown in metres, e.g. 0.5 gives "距您500.0m", while 2.5 gives
			// "距您2.5km"; the double is concatenated as it is.
			if (distance < 1) {
				parkDistance.setText("距您" + (distance * 1000) + "m");
			} else {
				parkDistance.setText("距您" + distance + "km");
			}
		}
		parkCharge.setText(parkInfo.getFeeRule());
		findcar.setText(parkInfo.getSearchSupportStr());
		book.setText(parkInfo.getBookSupportStr());
		guide.setText(parkInfo.getGuideSupportStr());
		// Only an explicit 0 disables booking; null or any other value leaves the button as it
		// was.
		if (parkInfo.getBookSupport() != null && parkInfo.getBookSupport() == 0) {
			bookBtn.setEnabled(false);
		} 
		telTv.setText(StringUtils.isEmpty(parkInfo.getParkingLotTel()) ? "暂无"
				: parkInfo.getParkingLotTel());

	}

	/**
	 * Both views are hidden first so that only the chosen state ends up visible; each error state
	 * registers a retry that shows loading and refetches the same code.
	 */
	private void showLoading(int i) {
		mErrorHintView.setVisibility(View.GONE);
		mysv.setVisibility(View.GONE);
		switch (i) {
		case VIEW_PARK:
			mErrorHintView.hideLoading();
			mysv.setVisibility(View.VISIBLE);
			break;

		case VIEW_WIFIFAILUER:
			mErrorHintView.hideLoading();
			mErrorHintView.netError(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					showLoading(VIEW_LOADING);
					loadParkByCode(code);
				}
			});
			break;
		case VIEW_LOADFAILURE:
			mErrorHintView.hideLoading();
			mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					showLoading(VIEW_LOADING);
					loadParkByCode(code);
				}
			});
			break;
		case VIEW_LOADING:
			mErrorHintView.loadingData();
			break;
		case VIEW_NODATA:
			mErrorHintView.hideLoading();
			mErrorHintView.noData(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					showLoading(VIEW_LOADING);
					loadParkByCode(code);
				}
			});
			break;
		}
	}

	/**
	 * Empty until the first fix arrives; written by the listener and read by initPark.
	 */
	private String latitude = "";
	private String longitude = "";

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix keeps the coordinates stored earlier.
			if (location != null) {
				latitude = String.valueOf(location.getLatitude());
				longitude = String.valueOf(location.getLongitude());
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 按编号加载停车场详情
	 */
	private void loadParkByCode(final String code) {
		// The network call runs off the UI thread. msg.obj carries either the ResultBean or the
		// KdException, and handleGetMessages picks the branch by the object's type.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ResultBean<ParkInfo> pi = NetClient.getParksByCode(
							kdApplication, code);
					msg.obj = pi;

				} catch (KdException e) {
					e.printStackTrace();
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
		// Results that arrive after finish() are dropped, so the views of a closing screen are not
		// touched.
		if (!isFinishing()) {
			handleGetMessages(msg.obj);
		}
	}

	/**
	 * 异步处理数据获取
	 */
	private void handleGetMessages(Object obj) {
		// A null payload changes nothing, and the loading state stays visible.
		if (obj != null) {
			if (obj instanceof ResultBean) {
				ResultBean<ParkInfo> rbpi = (ResultBean<ParkInfo>) obj;
				// An unsuccessful response is shown as no data, with a retry.
				if (rbpi.isSuccess()) {
					parkInfo = rbpi.getData();
					initPark();
					showLoading(VIEW_PARK);
				} else {
					showLoading(VIEW_NODATA);
				}
			}
			if (obj instanceof KdException) {
				// 类型1：网络错误
				if (((KdException) obj).getType() == KdException.TYPE_NETWORK) {
					showLoading(VIEW_WIFIFAILUER);
				} else {
					showLoading(VIEW_LOADFAILURE);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		// Location stops before super.onStop.
		mLocationClient.stop();
		super.onStop();
	}
}
