/*
 * Lists the user's orders in two tabs, "全部" and "已交费". Each tab is an OrderFragment that receives
 * a status value in its arguments. Above the tabs, a year and month header is started from the
 * current date and can be changed through a date picker dialog. A total amount is fetched on a
 * background thread when the screen opens. The reply is posted to the base class handler tagged
 * with ACTION_GET_TOTAL, and handleGetTotal then swaps the loading image for either the amount or
 * "---". Choosing a date only rewrites the header text; nothing here reloads the tabs or the total
 * afterwards.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.ScreenInfo;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.customview.PagerSlidingTabStrip;
import com.velvara.kingdo.yw.ui.customview.ZoomOutPageTransformer;
import com.velvara.kingdo.yw.ui.customview.dialog.DateDialog;
import com.velvara.kingdo.yw.ui.fragment.OrderFragment;

import java.util.Calendar;

//全部订单
public class OrderActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager contentPager;
	private PagerSlidingTabStrip tabs;
	private mPagerAdapter adapter;
	private LinearLayout left;
	private TextView yearTv, monthTv;
	private RelativeLayout dateView;
	private DateDialog dateDialog;
	private ImageView loadingIv;
	private TextView sumFeeTv;

	/**
	 * Carried in msg.arg1 so handlerMessage can route the total reply.
	 */
	private static final int ACTION_GET_TOTAL = 1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_order);
		initView();
	}

	private void initView() {
		// 顶部信息
		left = (LinearLayout) findViewById(R.id.order_top_left_container);
		left.setOnClickListener(this);

		dateView = (RelativeLayout) findViewById(R.id.date_view);
		dateView.setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();
		yearTv = (TextView) findViewById(R.id.year_tv);
		yearTv.setText(calendar.get(Calendar.YEAR) + "年");
		monthTv = (TextView) findViewById(R.id.month_tv);
		// Calendar.MONTH is zero-based, so 1 is added for display: a stored value of 11 is shown
		// as "12月".
		monthTv.setText((calendar.get(Calendar.MONTH) + 1) + "月");

		loadingIv = (ImageView) findViewById(R.id.loading_total);
		sumFeeTv = (TextView) findViewById(R.id.sumFee);
		// The total request starts before the pager is built and completes asynchronously through
		// handlerMessage.
		loadTotal();

		contentPager = (ViewPager) findViewById(R.id.content_pager);
		adapter = new mPagerAdapter(getSupportFragmentManager());
		contentPager.setAdapter(adapter);
		// With a limit of 2 and only two pages, both tab fragments are kept alive when switching
		// between them.
		contentPager.setOffscreenPageLimit(2);
		contentPager.setPageTransformer(true, new ZoomOutPageTransformer());

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextColorResource(R.color.light_gray_text);
		tabs.setDividerColorResource(R.color.common_list_divider);
		tabs.setIndicatorColorResource(R.color.red);
		tabs.setSelectedTextColorResource(R.color.red);
		tabs.setViewPager(contentPager);
	}

	@Override
	public void onClick(View v) {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		if (v == left) {
			Utils.closeInputMethod(this);
			finish();
		} else if (v == dateView) {
			View timepickerview = LayoutInflater.from(this).inflate(
					R.layout.pop_timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(this);
			dateDialog = new DateDialog(timepickerview);
			dateDialog.screenheight = screenInfo.getHeight();

			String y = yearTv.getText().toString();
			String m = monthTv.getText().toString();
			// The numbers are read back from the header text by cutting at the "年" and "月"
			// suffixes. Subtracting 1 reverses the +1 used for display, so "12月" becomes 11.
			int year = Integer.parseInt(y.substring(0, y.indexOf("年")));
			int month = Integer.parseInt(m.substring(0, m.indexOf("月"))) - 1;

			dateDialog.initDateTimePicker(year, month, 1);
			new AlertDialog.Builder(this)
					.setTitle("选择时间")
					.setView(timepickerview)

					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// Only the header text changes; no request is issued when a
									// date is confirmed.
									yearTv.setText(dateDialog.getYear() + "年");
									monthTv.setText(dateDialog.getMonth() + "月");
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								// Cancel does nothing beyond closing the dialog.
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();

		}
	}

	private void loadTotal() {
		loadingIv.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The total is requested by the stored user's phone number.
					User user = PreferencesHelper.getInstance(
							OrderActivity.this).getUserInfo();
					ResultBean<String> rs = NetClient.getTotalAmount(
							kdApplication, user.getPhoneNo());

					// The what value is set, but handlerMessage routes on arg1 only.
					msg.what = 1;
					msg.obj = rs;
				} catch (KdException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = ACTION_GET_TOTAL;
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

		// Messages without the ACTION_GET_TOTAL tag are ignored here after the base class has seen
		// them.
		if (msg.arg1 == ACTION_GET_TOTAL) {
			handleGetTotal(msg.obj);
		}
	}

	private void handleGetTotal(Object obj) {
		// The loading image is hidden and the total view is shown whatever the outcome, so the
		// spinner never stays visible.
		loadingIv.setVisibility(View.GONE);
		sumFeeTv.setVisibility(View.VISIBLE);

		if (obj != null) {

			if (obj instanceof ResultBean) {
				ResultBean<String> rs = (ResultBean<String>) obj;
				// A failed result shows "---" and the server message, and returns before the
				// amount is written.
				if (!rs.isSuccess()) {
					sumFeeTv.setText("---");
					Toast.makeText(this, rs.getErrMsg(), Toast.LENGTH_SHORT).show();
					return;
				}

				// The server data is shown as-is after the yuan sign, with no number formatting.
				sumFeeTv.setText("￥" + rs.getData());
			}
			if (obj instanceof KdException) {
				sumFeeTv.setText("---");
				((KdException) obj).makeToast(this);
			}
		}
	}

	/**
	 * Provides one OrderFragment per title. A new fragment is created for each position, with a
	 * status argument taken from types.
	 */
	private class mPagerAdapter extends FragmentStatePagerAdapter {

		private String[] Title = new String[] { "全部", "已交费"};

		public mPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			OrderFragment orderFragment = new OrderFragment();
			Bundle bundle = new Bundle();
			
			int type = -1;
			// Position maps to status: 0 (全部) gives -1 and 1 (已交费) gives 1. This array must stay
			// the same length as Title, because getCount comes from Title.
			int[] types = new int[]{-1, 1};
			type = types[arg0];
			
			bundle.putInt("status", type);
			orderFragment.setArguments(bundle);
			return orderFragment;
		}

		@Override
		public int getCount() {
			return Title.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return Title[position];
		}
	}
}
