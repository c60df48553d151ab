/*
 * Home-screen fragment that lists the logged-in user's unpaid orders and manages a placeholder
 * view for the loading, error, empty and not-logged-in states. The list is refreshed through
 * loadLvChargeData, called from onResume, pull-to-refresh, the retry buttons and an order-update
 * broadcast. That method fetches one page on a background thread and posts the result to the
 * base-class handler. handleGetMessages then replaces the orders, refreshes the adapter and
 * broadcasts the order count. Two receivers are registered in onCreate and unregistered in
 * onDestroy. The inflated view is kept in mainView and reused when the fragment's view is
 * recreated.
 */
package com.velvara.kingdo.yw.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.base.BaseFragment;
import com.velvara.kingdo.yw.bean.Order;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.ResultPage;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.KdActions;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.activity.ChargeDetailActivity;
import com.velvara.kingdo.yw.ui.activity.LoginActivity;
import com.velvara.kingdo.yw.ui.activity.MainActivity;
import com.velvara.kingdo.yw.ui.activity.OtherChargeActivity;
import com.velvara.kingdo.yw.ui.adapter.ChargeCarItemAdapter;
import com.velvara.kingdo.yw.ui.customview.ErrorHintView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页交费Fragment
 * 
 */
public class ChargeFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Page size sent with each order request.
	 */
	public static final int PAGE_SIZE = 10;
	private View mainView;
	private ListView mChargeLv = null;
	private ChargeCarItemAdapter chargeCarItemAdapter = null;
	/**
	 * This same list object is handed to the adapter and indexed by onItemClick, so it is updated
	 * in place with clear and addAll.
	 */
	private List<Order> orders = new ArrayList<Order>();
	/**
	 * Page offset sent with each request. It starts at 1, and no method in this class changes it.
	 */
	private int offset = 1;
	/**
	 * State codes for showLoading.
	 */
	public static final int VIEW_LIST = 1;
	public static final int VIEW_WIFIFAILUER = 2;
	public static final int VIEW_LOADFAILURE = 3;
	public static final int VIEW_LOADING = 4;
	public static final int VIEW_NODATA = 5;
	public static final int VIEW_UNLOGIN = 6;
	private Broadcast msgBroadcast = null;
	protected SwipeRefreshLayout chargelistview;
	private ErrorHintView mErrorHintView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(
				KdActions.ACTION_LOGOUT);
		// Registered against the activity and unregistered in onDestroy. Both calls need the
		// fragment to be attached.
		getActivity().registerReceiver(mReceiver, filter);
		// 注册接收订单消息的广播
		registerBroadcast();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated and wired only once. Later calls reuse mainView.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_charge, container,
					false);
			mErrorHintView = (ErrorHintView) mainView
					.findViewById(R.id.hintView);
			chargelistview = (SwipeRefreshLayout) mainView
					.findViewById(R.id.chargelist_content_pd);
			chargelistview.setOnRefreshListener(this);
			chargelistview.setColorSchemeResources(
					R.color.swiperefresh_color1, R.color.swiperefresh_color2,
					R.color.swiperefresh_color3, R.color.swiperefresh_color4);
			mChargeLv = (ListView) mainView.findViewById(R.id.charge_lv);
			LinearLayout addOther = (LinearLayout) LayoutInflater
					.from(getActivity()).inflate(
							R.layout.view_charge_footer, null);
			// The footer is added before setAdapter. Its own click handler opens the screen for
			// paying for another car.
			mChargeLv.addFooterView(addOther);
			// 初始化adapter对象与加载数据
			chargeCarItemAdapter = new ChargeCarItemAdapter(getActivity(),
					orders);
			mChargeLv.setAdapter(chargeCarItemAdapter);
			// 添加其他车辆点击事件
			addOther.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							OtherChargeActivity.class);
					intent.putExtra("title", "其他车牌交费");
					intent.putExtra("btn", "交费");
					intent.putExtra("from", "Charge");
					startActivityForResult(intent, 0);
				}
			});
			mChargeLv.setOnItemClickListener(this);
			// The loading state shows until the first fetch from onResume returns.
			showLoading(VIEW_LOADING);
		}
		// A view can have only one parent, so the cached view is detached from the old container.
		// Otherwise re-adding it would throw IllegalStateException.
		ViewParent parentView = mainView.getParent();
		if (parentView != null) {
			((ViewGroup) parentView).removeView(mainView);
		}
		return mainView;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ChargeDetailActivity.class);
		intent.putExtra("carNum", orders.get(position).getCarNum());
		intent.putExtra("orderSerialNo", orders.get(position)
				.getOrderSerialNo());
		intent.putExtra("parkStart",
				Utils.dateToStrDate(orders.get(position).getParkStart()));
		getActivity().startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded on every resume, not only on first display.
		loadLvChargeData();
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mReceiver);
		unRegisterBroadcast();
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// The list scrolls back to the top, and swiping is disabled until
		// setSwipeRefreshLoadedState runs, so refreshes cannot overlap.
		mChargeLv.setSelection(0);
		setSwipeRefreshLoadingState();
		loadLvChargeData();
	}

	/*** 开启刷新 */
	private void setSwipeRefreshLoadingState() {
		if (chargelistview != null) {
			chargelistview.setRefreshing(true);
			chargelistview.setEnabled(false);
		}
	}

	/*** 加载完毕 */
	private void setSwipeRefreshLoadedState() {
		if (chargelistview != null) {
			chargelistview.setRefreshing(false);
			chargelistview.setEnabled(true);
		}
	}

	/**
	 * 改变页面占位视图状态。
	 * 
	 * @param i
	 *            1列表，2网络错误，3加载失败，4加载数据，5未交费信息为空，6未登录
	 */
	private void showLoading(int i) {
		// Both views are hidden first. Each case then shows only its own view: VIEW_LIST makes the
		// list visible, and the other cases hand the placeholder to ErrorHintView.
		mErrorHintView.setVisibility(View.GONE);
		chargelistview.setVisibility(View.GONE);
		switch (i) {
		case VIEW_LIST:
			mErrorHintView.hideLoading();
			chargelistview.setVisibility(View.VISIBLE);
			break;
		case VIEW_WIFIFAILUER:
			mErrorHintView.hideLoading();
			mErrorHintView.netError(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					// Retry switches back to the loading placeholder and fetches again.
					showLoading(VIEW_LOADING);
					loadLvChargeData();
				}
			});
			break;
		case VIEW_LOADFAILURE:
			mErrorHintView.hideLoading();
			mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					showLoading(VIEW_LOADING);
					loadLvChargeData();
				}
			});
			break;
		case VIEW_LOADING:
			mErrorHintView.loadingData();
			break;
		case VIEW_NODATA:
			mErrorHintView.hideLoading();
			mErrorHintView.noChargeData(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					Intent intent = new Intent(getActivity(),
							OtherChargeActivity.class);
					intent.putExtra("title", "其他车牌交费");
					intent.putExtra("btn", "交费");
					intent.putExtra("from", "Charge");
					getActivity().startActivity(intent);
				}
			});
			break;
		case VIEW_UNLOGIN:
			mErrorHintView.hideLoading();
			mErrorHintView.unLogin(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					Intent intent = new Intent(ChargeFragment.this
							.getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
				}
			});
			break;
		}
	}

	/**
	 * 加载未交费车辆列表。
	 */
	private void loadLvChargeData() {
		// When not logged in, no request is made and the login prompt is shown.
		if (!KdApplication.instance().isLoginFlag()) {
			showLoading(VIEW_UNLOGIN);
		} else {
			// 加载未交费车辆信息，使用网络获取
			new Thread() {
				@Override
				public void run() {
					// what is set to 1 or -1, but handleGetMessages decides only from the type of
					// obj.
					Message msg = new Message();
					try {
						User user = PreferencesHelper.getInstance(
								kdApplication).getUserInfo();
						ResultPage<Order> res = NetClient.getLastOrdersList(
								kdApplication, user.getId(), offset, 7,
								PAGE_SIZE);
						msg.what = 1;
						msg.obj = res;
					} catch (KdException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					// The result is posted through getHandler, so the views are updated in
					// handlerMessage rather than on this worker thread.
					getHandler().sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * 消息处理方法。
	 */
	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		// Results that arrive after the fragment is detached or while the activity is finishing
		// are dropped.
		if (isAdded() && !getActivity().isFinishing()) {
			handleGetMessages(msg.obj);
		}
	}

	private void handleGetMessages(Object obj) {
		// The refresh spinner is stopped and the list shown before the result is examined, so
		// every outcome re-enables swiping.
		setSwipeRefreshLoadedState();// 设置 Swipe 刷新完毕
		showLoading(VIEW_LIST);
		if (obj != null) {
			if (obj instanceof ResultPage<?>) {
				ResultPage<Order> rplist = (ResultPage<Order>) obj;
				// On success, the orders are replaced rather than appended, and the new count is
				// broadcast for other screens.
				if (rplist.isSuccess()) {
					orders.clear();
					orders.addAll(rplist.getData().getPageData());
					showLoading(VIEW_LIST);
					chargeCarItemAdapter.notifyDataSetChanged();
					// 广播更新未交费信息数量
					Intent msgIntent = new Intent(
							KdActions.ACTION_MAIN_UPDATE_MESSAGE_COUNT);
					msgIntent.putExtra("count", orders.size());
					getActivity().sendBroadcast(msgIntent);
				} else {
					// An invalid session while the app still counts as logged in triggers a logout
					// and a jump to MainActivity. The early return skips the empty-list check.
					if (rplist.getCode() == ResultBean.SESSION_INVALID
							&& kdApplication.isLoginFlag()) {
						Toast.makeText(getActivity(), rplist.getErrMsg(),
								Toast.LENGTH_SHORT).show();
						kdApplication.Logout();
						startActivity(new Intent(getActivity(),
								MainActivity.class));
						return;
					} else {
						Toast.makeText(getActivity(), rplist.getErrMsg(),
								Toast.LENGTH_SHORT).show();
						showLoading(VIEW_LOADFAILURE);
						return;
					}
				}
			}
			// A network-type exception gets the network-error placeholder. Any other KdException
			// gets the generic failure placeholder, and both offer a retry.
			if (obj instanceof KdException) {
				if (((KdException) obj).getType() == KdException.TYPE_NETWORK) {
					showLoading(VIEW_WIFIFAILUER);
				} else {
					showLoading(VIEW_LOADFAILURE);
				}
			} else {
				// This branch is reached after a successful page. For example, if the server
				// returns zero orders, the adapter is empty and the no-data placeholder replaces
				// the list. A null obj leaves the list showing.
				if (chargeCarItemAdapter.isEmpty()) {
					showLoading(VIEW_NODATA);
				}
			}
		}
	}

	/**
	 * 退出登录广播接收器。
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 退出登录
			showLoading(VIEW_UNLOGIN);
			// 广播更新未交费信息数量
			Intent msgIntent = new Intent(
					KdActions.ACTION_MAIN_UPDATE_MESSAGE_COUNT);
			msgIntent.putExtra("count", 0);
			getActivity().sendBroadcast(msgIntent);
		}
	};

	/**
	 * 注册广播接收
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		// Each order-update broadcast triggers a full reload of the list.
		filter.addAction(KdActions.ACTION_MAIN_UPDATE_ORDER);
		msgBroadcast = new Broadcast();
		getActivity().registerReceiver(msgBroadcast, filter);
	}

	/**
	 * 解除广播接收
	 */
	private void unRegisterBroadcast() {
		// The null check and reset mean a second call does not unregister the same receiver twice.
		if (msgBroadcast != null) {
			getActivity().unregisterReceiver(msgBroadcast);
			msgBroadcast = null;
		}
	}

	/**
	 * 私有类继承BroadcastReceiver来接收广播
	 */
	private class Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is checked again, although the filter only admits
			// ACTION_MAIN_UPDATE_ORDER.
			if (action.equals(KdActions.ACTION_MAIN_UPDATE_ORDER)) {
				loadLvChargeData();
			}
		}

	}

}
