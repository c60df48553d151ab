/*
 * Shows the logged-in user's parking records as a paged list with pull-down refresh and
 * scroll-to-bottom loading. Each load runs loadLvParkLogs on a background thread, which tags the
 * Message with its action in arg1. handlerMessage sends refresh results to handleGetMessages,
 * which replaces the list, and scroll results to handleMoreMessages, which appends. offset holds
 * the next page to request: initParams resets it to 1 and each accepted page moves it forward,
 * while the list's has-more flag is cleared once the current page reaches the total.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.ParkLog;
import com.velvara.kingdo.yw.bean.ResultPage;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.adapter.ParkLogItemAdapter;
import com.velvara.kingdo.yw.ui.customview.ErrorHintView;
import com.velvara.kingdo.yw.ui.customview.pull.PullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 停车记录界面
 */
public class ParkLogActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
	/** 每次分页加载数量 */
	public static final int PAGE_SIZE = 10;
	/** 动作：刷新 */
	public static final int LISTVIEW_ACTION_REFRESH = 0x01;
	/** 动作：滚动加载 */
	public static final int LISTVIEW_ACTION_SCROLL = 0x02;
	/**
	 * Wraps the same parklogs list, so clearing or adding to parklogs and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private ParkLogItemAdapter parklogItemAdapter = null;
	/** 列表视图 */
	private PullableListView mParkLogLv;

	/**
	 * Disabled while a refresh runs so a second pull cannot start another one.
	 */
	protected SwipeRefreshLayout parkloglistview;// 下拉刷新
	/** 当前页码 */
	private int offset = 1;

	/** 列表数据 */
	private List<ParkLog> parklogs = new ArrayList<ParkLog>();

	/** 返回 */
	private LinearLayout left;

	private ErrorHintView mErrorHintView;

	/**
	 * States for showLoading: VIEW_LIST shows the swipe layout, and the rest use the hint view.
	 */
	public static final int VIEW_LIST = 0x001;
	public static final int VIEW_WIFIFAILUER = 0x002;
	public static final int VIEW_LOADFAILURE = 0x003;
	public static final int VIEW_LOADING = 0x004;
	public static final int VIEW_NODATA = 0x005;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_parklog);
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

	/**
	 * 初始化View
	 */
	private void initView() {
		left = (LinearLayout) findViewById(R.id.parklog_top_container);
		left.setOnClickListener(this);

		mErrorHintView = (ErrorHintView) findViewById(R.id.hintView);

		parkloglistview = (SwipeRefreshLayout) findViewById(R.id.parklog_content_pd);
		parkloglistview.setOnRefreshListener(this);
		parkloglistview.setColorSchemeResources(R.color.swiperefresh_color1,
				R.color.swiperefresh_color2, R.color.swiperefresh_color3,
				R.color.swiperefresh_color4);
		mParkLogLv = (PullableListView) findViewById(R.id.parklog_lv);
		setupIdleListener();
		showLoading(VIEW_LOADING);
		// The first load uses the refresh action, so its result replaces the list and picks the
		// view state.
		loadLvParkLogs(LISTVIEW_ACTION_REFRESH);
	}

	/**
	 * 单击事件
	 */
	@Override
	public void onClick(View v) {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.parklog_top_container:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化查询参数
	 */
	private void initParams() {
		offset = 1;
		// Re-enables scroll loading that a previous last page switched off.
		mParkLogLv.setHasMoreData(true);
	}

	/**
	 * 初始化 监听
	 */
	private void setupIdleListener() {
		parklogItemAdapter = new ParkLogItemAdapter(this, parklogs);
		mParkLogLv.setAdapter(parklogItemAdapter);
		// 设置加载监听
		mParkLogLv.setOnLoadListener(this);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		initParams();
		// Scrolls back to the first row before the replaced data arrives.
		mParkLogLv.setSelection(0);
		setSwipeRefreshLoadingState();
		loadLvParkLogs(LISTVIEW_ACTION_REFRESH);
	}

	private void setSwipeRefreshLoadingState() {
		if (parkloglistview != null) {
			parkloglistview.setRefreshing(true);
			// setSwipeRefreshLoadedState re-enables the layout when the refresh result is handled.
			parkloglistview.setEnabled(false);
		}
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoad(PullableListView pullableListView) {
		// 加载下一页数据
		loadLvParkLogs(LISTVIEW_ACTION_SCROLL);
	}

	private void setSwipeRefreshLoadedState() {
		if (parkloglistview != null) {
			parkloglistview.setRefreshing(false);
			parkloglistview.setEnabled(true);
		}
	}

	/**
	 * Both views are hidden first so that only one state remains visible; each retry resets paging
	 * with initParams before refetching page 1.
	 */
	private void showLoading(int i) {
		mErrorHintView.setVisibility(View.GONE);
		parkloglistview.setVisibility(View.GONE);
		switch (i) {
		case VIEW_LIST:
			mErrorHintView.hideLoading();
			parkloglistview.setVisibility(View.VISIBLE);
			break;

		case VIEW_WIFIFAILUER:
			mErrorHintView.hideLoading();
			mErrorHintView.netError(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					initParams();
					showLoading(VIEW_LOADING);
					loadLvParkLogs(LISTVIEW_ACTION_REFRESH);
				}
			});
			break;
		case VIEW_LOADFAILURE:
			mErrorHintView.hideLoading();
			mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					initParams();
					showLoading(VIEW_LOADING);
					loadLvParkLogs(LISTVIEW_ACTION_REFRESH);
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
					initParams();
					showLoading(VIEW_LOADING);
					loadLvParkLogs(LISTVIEW_ACTION_REFRESH);
				}
			});
			break;
		}
	}

	/**
	 * 加载停车记录
	 */
	private void loadLvParkLogs(final int action) {
		// offset is read on the background thread when the request is built, and the user id comes
		// from stored preferences.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					User user = PreferencesHelper.getInstance(
							ParkLogActivity.this).getUserInfo();
					ResultPage<ParkLog> list = NetClient.getParkLogs(
							kdApplication, user.getId(), offset, PAGE_SIZE);
					msg.obj = list;

				} catch (KdException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// arg1 is set on success and failure alike, so handlerMessage can route either
				// result by action.
				msg.arg1 = action;
				getHandler().sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		if (!isFinishing()) {
			// Any other arg1 value is ignored.
			switch (msg.arg1) {
			case LISTVIEW_ACTION_REFRESH:
				handleGetMessages(msg.obj);
				break;
			case LISTVIEW_ACTION_SCROLL:
				handleMoreMessages(msg.obj);
				break;
			}
		}
	}

	/**
	 * 异步处理数据获取
	 */
	private void handleGetMessages(Object obj) {
		// The swipe layout is restored before anything else, whatever the result.
		setSwipeRefreshLoadedState();
		if (obj != null) {
			if (obj instanceof ResultPage) {
				ResultPage<ParkLog> rplist = (ResultPage<ParkLog>) obj;
				if (rplist.isSuccess()) {
					parklogs.clear();
					// E.g. page 1 of 3 sets offset to 2, while page 3 of 3 clears has-more and
					// leaves offset unchanged.
					if (rplist.getData().getCurrentPage() >= rplist.getData()
							.getTotalPage()) {
						mParkLogLv.setHasMoreData(false);
					} else {
						// 当前页码 + 1
						offset = rplist.getData().getCurrentPage() + 1;
					}
					parklogs.addAll(rplist.getData().getPageData());
					showLoading(VIEW_LIST);
					parklogItemAdapter.notifyDataSetChanged();
				} else {
					// Shows the server message, then the failure hint; the return skips the
					// empty-list check below.
					Toast.makeText(ParkLogActivity.this, rplist.getErrMsg(),
							Toast.LENGTH_SHORT).show();
					showLoading(VIEW_LOADFAILURE);
					return;
				}
			}
			if (obj instanceof KdException) {
				// 类型1：网络错误
				if (((KdException) obj).getType() == KdException.TYPE_NETWORK) {
					showLoading(VIEW_WIFIFAILUER);
				} else {
					showLoading(VIEW_LOADFAILURE);
				}
			} else {
				// Reached after a successful page or a payload of another type; an empty adapter
				// switches from the list to the no-data view.
				if (parklogItemAdapter.isEmpty()) {
					showLoading(VIEW_NODATA);
				}
			}
		}
	}

	/**
	 * 异步处理更多数据获取
	 */
	private void handleMoreMessages(Object obj) {
		// Called first so the list leaves its loading state whatever the result.
		mParkLogLv.finishLoading();
		if (obj != null) {
			if (obj instanceof ResultPage) {
				ResultPage<ParkLog> rplist = (ResultPage<ParkLog>) obj;
				if (rplist.isSuccess()) {
					// a page asked for before or during a refresh is not the next one: drop it
					if (rplist.getData().getCurrentPage() != offset) {
						return;
					}
					// E.g. with offset 2 and 3 total pages, page 2 is appended and offset becomes
					// 3; page 3 clears has-more and offset becomes 4.
					if (rplist.getData().getCurrentPage() >= rplist.getData()
							.getTotalPage()) {
						mParkLogLv.setHasMoreData(false);
					}
					// 当前页码 + 1
					offset++;
					parklogs.addAll(rplist.getData().getPageData());
					parklogItemAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(ParkLogActivity.this, rplist.getErrMsg(),
							Toast.LENGTH_SHORT).show();
					// offset is left unchanged, so the next scroll asks for the same page again.
					mParkLogLv.setLoadError();
				}

			} else if (obj instanceof KdException) {
				// The error toast comes from the exception itself.
				mParkLogLv.setLoadError();
				((KdException) obj).makeToast(this);
			}
		}
	}
}
