/*
 * Shows the signed-in user's appointments as a paged list, ten at a time. Each fetch runs on a new
 * thread that calls NetClient.getAppointments with the shared offset page number. It posts the
 * ResultPage or the KdException through getHandler(), with arg1 marking it as a refresh or a
 * scroll load. handlerMessage sends refresh results to handleGetMessages, which replaces the list
 * and sets the next page, and scroll results to handleMoreMessages, which appends only the page
 * matching offset. showLoading switches between the list and the ErrorHintView states, and every
 * retry there restarts paging from page one.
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
import com.velvara.kingdo.yw.bean.Appointment;
import com.velvara.kingdo.yw.bean.ResultPage;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.adapter.AppointmentItemAdapter;
import com.velvara.kingdo.yw.ui.customview.ErrorHintView;
import com.velvara.kingdo.yw.ui.customview.pull.PullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约
 */
public class MyAppointmentActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
    private LinearLayout left;//标题左边的返回
    public final static int PAGE_SIZE = 10;// 列表页数据条数
    /**
     * Page number the next fetch asks for, starting at 1; initParams resets it, a refresh sets it
     * to the page after the one returned, and each accepted scroll page moves it on by one.
     */
    private int offset = 1;// 加载的页数
    protected SwipeRefreshLayout appointmentlistview = null;
    private ErrorHintView mErrorHintView;
    private PullableListView mAppointmentLv;
    // 条目适配器
    private AppointmentItemAdapter appointmentItemAdapter = null;
    // 列表数据源
    private List<Appointment> appointments = new ArrayList<Appointment>();

    // 定义handler 对应的arg1
    public final static int LISTVIEW_ACTION_REFRESH = 0x01;// 刷新
    /**
     * These two values travel in Message.arg1 so handlerMessage can tell a full reload, which
     * replaces appointments, from a scroll load, which appends to them.
     */
    public final static int LISTVIEW_ACTION_SCROLL = 0x02;// 滚动加载更多
    // 状态页 WifiFailure
    public static final int VIEW_LIST = 0x01;
    /**
     * These state values are read only by showLoading, where each one picks the list or one
     * ErrorHintView state.
     */
    public static final int VIEW_WIFIFAILUER = 0x02;
    public static final int VIEW_LOADFAILURE = 0x03;
    public static final int VIEW_LOADING = 0x04;
    public static final int VIEW_NODATA = 0x05;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myappointment);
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
     * 自定义控件、布局、监听器初始化
     */
    private void initView() {
        left = (LinearLayout) findViewById(R.id.myappointment_top_container);
        left.setOnClickListener(this);
        // hintView
        mErrorHintView = (ErrorHintView) findViewById(R.id.hintView);
        // SwipeRefreshLayout
        appointmentlistview = (SwipeRefreshLayout) findViewById(R.id.myappointment_content_pd);
        appointmentlistview.setOnRefreshListener(this);
        appointmentlistview.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        // listview
        mAppointmentLv = (PullableListView) findViewById(R.id.myappointment_lv);
        // The adapter is attached before the first load so notifyDataSetChanged in the handlers
        // has a list to update.
        setupIdleListener();

        // The first load goes through the loading view, not the swipe spinner, so the list stays
        // hidden until handleGetMessages picks a state.
        showLoading(VIEW_LOADING);
        loadLvAppointments(LISTVIEW_ACTION_REFRESH);
    }

    /**
     * 控件点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Utils.isFastDoubleClick filters quick repeat taps so the back area finishes the screen
        // once.
        if (!Utils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.myappointment_top_container:// 返回
                    finish();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 列表参数初始化
     */
    private void initParams() {
        // Called before every full reload so it asks for page 1 again and scroll loads are allowed
        // again, even after an earlier last page had turned them off.
        offset = 1;
        mAppointmentLv.setHasMoreData(true);
    }

    /**
     * 设置空闲时的监听
     */
    private void setupIdleListener() {
        appointmentItemAdapter = new AppointmentItemAdapter(this, appointments);
        mAppointmentLv.setAdapter(appointmentItemAdapter);
        mAppointmentLv.setOnLoadListener(this);// 设置加载更多监听器
    }

    /**
     * 刷新的时候回调onRefresh()
     */
    @Override
    public void onRefresh() {
        initParams();
        // Scrolls back to the first row because the refresh result replaces every item.
        mAppointmentLv.setSelection(0);
        setSwipeRefreshLoadingState();
        loadLvAppointments(LISTVIEW_ACTION_REFRESH);
    }

    /**
     * 设置刷新加载状态
     */
    private void setSwipeRefreshLoadingState() {
        if (appointmentlistview != null) {
            appointmentlistview.setRefreshing(true);
            // Disabling the layout blocks a second pull while the request runs; handleGetMessages
            // re-enables it through setSwipeRefreshLoadedState when the result arrives.
            appointmentlistview.setEnabled(false);
        }
    }

    /**
     * 滚动时回调onLoad()
     */
    @Override
    public void onLoad(PullableListView pullableListView) {
        // Uses the current offset, so the page asked for is whatever the last refresh or scroll
        // result set.
        loadLvAppointments(LISTVIEW_ACTION_SCROLL);
    }

    /**
     * 加载完成时回调
     */
    private void setSwipeRefreshLoadedState() {
        if (appointmentlistview != null) {
            appointmentlistview.setRefreshing(false);
            appointmentlistview.setEnabled(true);
        }
    }

    /**
     * 页面状态控制器
     *
     * @param state
     */
    private void showLoading(int state) {
        // Every state starts with both views hidden; VIEW_LIST then shows the list, and the other
        // states leave it hidden and let ErrorHintView show their state.
        mErrorHintView.setVisibility(View.GONE);
        appointmentlistview.setVisibility(View.GONE);
        switch (state) {
            case VIEW_LIST:
                mErrorHintView.hideLoading();
                appointmentlistview.setVisibility(View.VISIBLE);
                break;
            case VIEW_WIFIFAILUER:
                mErrorHintView.hideLoading();
                mErrorHintView
                        .netError(new ErrorHintView.OperateListener() {
                            @Override
                            public void operate() {
                                // Retrying from an error state is a fresh start: paging goes back
                                // to page 1 and the result goes through the refresh path.
                                initParams();
                                showLoading(VIEW_LOADING);
                                loadLvAppointments(LISTVIEW_ACTION_REFRESH);
                            }
                        });
                break;
            case VIEW_LOADFAILURE:
                mErrorHintView.hideLoading();
                mErrorHintView
                        .loadFailure(new ErrorHintView.OperateListener() {
                            @Override
                            public void operate() {
                                initParams();
                                showLoading(VIEW_LOADING);
                                loadLvAppointments(LISTVIEW_ACTION_REFRESH);
                            }
                        });
                break;
            case VIEW_LOADING:
                mErrorHintView.loadingData();
                break;
            case VIEW_NODATA:
                mErrorHintView.hideLoading();
                mErrorHintView
                        .noData(new ErrorHintView.OperateListener() {
                            @Override
                            public void operate() {
                                initParams();
                                showLoading(VIEW_LOADING);
                                loadLvAppointments(LISTVIEW_ACTION_REFRESH);
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * 获取我的预约列表
     *
     * @param action
     */
    private void loadLvAppointments(final int action) {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    PreferencesHelper helper = PreferencesHelper.getInstance(MyAppointmentActivity.this);
                    User user = helper.getUserInfo();
                    // offset is read here on the worker thread when the call is made, not when the
                    // load was requested.
                    ResultPage<Appointment> list = NetClient.getAppointments(kdApplication,
                            user.getId(),
                            offset,
                            PAGE_SIZE);
                    msg.obj = list;
                } catch (KdException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = action;
                getHandler().sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        // Results that arrive after finish() began are dropped so no views of a closing screen are
        // touched.
        if (isFinishing()) return;
        switch (msg.arg1) {
            case LISTVIEW_ACTION_REFRESH:
                handleGetMessages(msg.obj);
                break;
            case LISTVIEW_ACTION_SCROLL:
                handleMoreMessages(msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * 获取我的预约处理
     *
     * @param obj
     */
    private void handleGetMessages(Object obj) {
        // The spinner and pull gesture are restored first, whatever the outcome.
        setSwipeRefreshLoadedState();
        if (obj != null) {
            if (obj instanceof ResultPage<?>) {
                @SuppressWarnings("unchecked")
                ResultPage<Appointment> rplist = (ResultPage<Appointment>) obj;
                if (!rplist.isSuccess()) {
                    Toast.makeText(MyAppointmentActivity.this, rplist.getErrMsg(), Toast.LENGTH_SHORT).show();
                    showLoading(VIEW_LOADFAILURE);
                    return;
                }
                // A refresh replaces the whole list. Example: page 1 of 3 comes back, so offset
                // becomes 2 and scroll loads stay on; page 1 of 1 turns scroll loads off and
                // leaves offset at 1.
                appointments.clear();
                if (rplist.getData().getCurrentPage() >= rplist.getData()
                        .getTotalPage()) {
                    mAppointmentLv.setHasMoreData(false);
                } else {
                    offset = rplist.getData().getCurrentPage() + 1;
                }
                appointments.addAll(rplist.getData().getPageData());
                showLoading(VIEW_LIST);
                appointmentItemAdapter.notifyDataSetChanged();
            }
            // Runs after the ResultPage branch too: a successful but empty page leaves the adapter
            // empty, so the no-data view replaces the list just shown.
            if (obj instanceof KdException) {
                // 类型 1 为网络错误
                if (((KdException) obj).getType() == KdException.TYPE_NETWORK) {
                    showLoading(VIEW_WIFIFAILUER);
                } else {
                    showLoading(VIEW_LOADFAILURE);
                }
            } else if (appointmentItemAdapter.isEmpty()) {
                showLoading(VIEW_NODATA);
            }
        }
    }

    /**
     * 获取更多消息列表处理
     *
     * @param obj
     */
    private void handleMoreMessages(Object obj) {
        // Ends the footer's loading state first, whatever the result.
        mAppointmentLv.finishLoading();
        if (obj != null) {
            if (obj instanceof ResultPage<?>) {
                @SuppressWarnings("unchecked")
                ResultPage<Appointment> rplist = (ResultPage<Appointment>) obj;
                if (rplist.isSuccess()) {
                    // a page asked for before or during a refresh is not the next one: drop it
                    if (rplist.getData().getCurrentPage() != offset) {
                        return;
                    }
                    // Example: offset is 2 and page 2 of 3 arrives, so offset becomes 3 and
                    // scrolling goes on; page 3 of 3 then turns scroll loads off and moves offset
                    // to 4.
                    if (rplist.getData().getCurrentPage() >= rplist.getData()
                            .getTotalPage()) {
                        mAppointmentLv.setHasMoreData(false);
                    }
                    offset++;
                    appointments.addAll(rplist.getData().getPageData());
                    appointmentItemAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(MyAppointmentActivity.this, rplist.getErrMsg(), Toast.LENGTH_SHORT).show();
                    // A failure keeps the rows already shown and leaves offset unchanged, so the
                    // next scroll load asks for the same page.
                    mAppointmentLv.setLoadError();
                }
            } else if (obj instanceof KdException) {
                mAppointmentLv.setLoadError();
                ((KdException) obj).makeToast(this);
            }
        }
    }

}
