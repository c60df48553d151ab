/*
 * Shows a paged list of the user's orders for the status passed in the fragment arguments, with
 * pull-to-refresh and load-more at the end of the list. Both gestures and the retry buttons call
 * loadLvOrdersData, which fetches a page on a new thread and posts the result with the action in
 * arg1. handlerMessage then routes it to handleGetMessages, which replaces the list, or to
 * handleMoreMessages, which appends to it. offset holds the next page number to request and is
 * shared by both paths: refresh and retry reset it to 1, and each accepted page moves it forward.
 * showLoading switches between the list and the ErrorHintView states.
 */
package com.velvara.kingdo.yw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseFragment;
import com.velvara.kingdo.yw.bean.Order;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.ResultPage;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.activity.MainActivity;
import com.velvara.kingdo.yw.ui.activity.OrderDetailActivity;
import com.velvara.kingdo.yw.ui.adapter.OrderItemAdapter;
import com.velvara.kingdo.yw.ui.customview.ErrorHintView;
import com.velvara.kingdo.yw.ui.customview.pull.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        PullableListView.OnLoadListener {
    /**
     * Swipe-to-refresh container around the list; showLoading also hides or shows it as the list
     * state.
     */
    protected SwipeRefreshLayout orderlistview;
    private OrderItemAdapter orderItemAdapter = null;
    /**
     * Backing list shared with OrderItemAdapter; it is changed only in the two result handlers,
     * and each change is followed by notifyDataSetChanged.
     */
    private List<Order> orderlist = new ArrayList<Order>();
    private PullableListView mOrderLv;
    /**
     * Next page to request, starting at 1; the loading thread reads it when it builds the request.
     */
    private int offset = 1;// 页数,默认1
    public static final int PAGE_SIZE = 10;
    private ErrorHintView mErrorHintView;
    /**
     * View states accepted by showLoading.
     */
    public static final int VIEW_LIST = 1;
    public static final int VIEW_WIFIFAILUER = 2;
    public static final int VIEW_LOADFAILURE = 3;
    public static final int VIEW_LOADING = 4;
    public static final int VIEW_NODATA = 5;
    /**
     * Request kinds, carried in Message.arg1 so handlerMessage knows whether to replace or append.
     */
    public static final int LISTVIEW_ACTION_REFRESH = 1;
    public static final int LISTVIEW_ACTION_SCROLL = 2;
    private View mainView;
    /**
     * Status filter sent with every order request.
     */
    private int statusId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle; a missing "status" key reads as 0.
        statusId = getArguments().getInt("status");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The first call builds the view and starts the first refresh with the loading view shown;
        // later calls reuse the view without fetching again.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_order, container, false);
            mErrorHintView = (ErrorHintView) mainView.findViewById(R.id.hintView);
            orderlistview = (SwipeRefreshLayout) mainView.findViewById(R.id.orderlist_content_pd);
            orderlistview.setOnRefreshListener(this); // 下拉刷新监听
            orderlistview.setColorSchemeResources(R.color.swiperefresh_color1,
                    R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                    R.color.swiperefresh_color4);
            mOrderLv = (PullableListView) mainView.findViewById(R.id.orderlist_lv);
            setupIdleListener();
            showLoading(VIEW_LOADING);
            loadLvOrdersData(LISTVIEW_ACTION_REFRESH);
        }
        // Detached from any earlier parent because Android will not add a view that already has
        // one.
        ViewParent parentView = mainView.getParent();
        if (parentView != null) {
            ((ViewGroup) parentView).removeView(mainView);
        }
        return mainView;
    }

    /**
     * Resets paging before a fresh load: page 1 is requested again, and load-more is allowed again
     * because an earlier last page may have turned it off.
     */
    private void initParams() {
        offset = 1;
        mOrderLv.setHasMoreData(true);
    }

    private void setupIdleListener() {
        orderItemAdapter = new OrderItemAdapter(getActivity(), orderlist); // 加载数据
        mOrderLv.setAdapter(orderItemAdapter);
        mOrderLv.setOnLoadListener(this);
        mOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen for the tapped order, passing its serial number as the
                // "SerialNo" extra; position indexes orderlist directly.
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("SerialNo", orderlist.get(position).getOrderSerialNo());
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Paging is reset before loading, so the refresh asks for page 1 even after several
        // load-more pages.
        initParams();
        mOrderLv.setSelection(0); // 滚动到顶部
        setSwipeRefreshLoadingState();
        loadLvOrdersData(LISTVIEW_ACTION_REFRESH);
    }

    private void setSwipeRefreshLoadingState() {
        if (orderlistview != null) {
            orderlistview.setRefreshing(true);
            // Prevent multiple requests
            orderlistview.setEnabled(false);
        }
    }

    @Override
    public void onLoad(PullableListView pullableListView) {
        // Asks for the page in offset; handleMoreMessages accepts the answer only if it still
        // matches offset.
        loadLvOrdersData(LISTVIEW_ACTION_SCROLL);
    }

    /**
     * Called only when a refresh result arrives, so the swipe gesture becomes usable again after
     * either success or failure.
     */
    private void setSwipeRefreshLoadedState() {
        if (orderlistview != null) {
            orderlistview.setRefreshing(false);
            orderlistview.setEnabled(true);
        }
    }

    /**
     * Both views are hidden first, then one is shown for the given state.
     */
    private void showLoading(int i) {
        mErrorHintView.setVisibility(View.GONE);
        orderlistview.setVisibility(View.GONE);
        switch (i) {
            case VIEW_LIST:
                mErrorHintView.hideLoading();
                orderlistview.setVisibility(View.VISIBLE);
                break;
            case VIEW_WIFIFAILUER:
                mErrorHintView.hideLoading();
                // Each retry button resets paging, shows the loading view and repeats a refresh
                // request.
                mErrorHintView.netError(new ErrorHintView.OperateListener() {

                    @Override
                    public void operate() {
                        initParams();
                        showLoading(VIEW_LOADING);
                        loadLvOrdersData(LISTVIEW_ACTION_REFRESH);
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
                        loadLvOrdersData(LISTVIEW_ACTION_REFRESH);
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
                        loadLvOrdersData(LISTVIEW_ACTION_REFRESH);
                    }
                });
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadLvOrdersData(final int action) {
        // The request runs off the calling thread; the page or the KdException goes back through
        // getHandler() as msg.obj, and handlerMessage reads it there.
        new Thread(){
            public void run() {
                Message msg = new Message();
                try {
                    User user = PreferencesHelper.getInstance(kdApplication).getUserInfo();
                    // logged out: no user id, and the server answers with its login code
                    ResultPage<Order> list = NetClient.getOrdersList(kdApplication, user == null ? null : user.getId(), offset, statusId, PAGE_SIZE);
                    msg.obj = list;
                } catch (KdException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // Set on success and failure alike so the handler can route either kind of result.
                msg.arg1 = action;
                getHandler().sendMessage(msg);
            };
        }.start();
    }

    @Override
    public void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        // Results that arrive after the fragment is detached or while the activity is closing are
        // dropped, since the handlers below use getActivity().
        if (isAdded() && !getActivity().isFinishing()) {
            switch (msg.arg1) {
                case LISTVIEW_ACTION_REFRESH:
                    handleGetMessages(msg.obj);
                    break;
                case LISTVIEW_ACTION_SCROLL:// 加载更多
                    handleMoreMessages(msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void handleGetMessages(Object obj) {
        // Runs first, so the swipe control is re-enabled whatever the result is.
        setSwipeRefreshLoadedState();
        if (obj != null) {
            if (obj instanceof ResultPage) {
                ResultPage<Order> rplist = (ResultPage<Order>) obj;
                if (rplist.isSuccess()) {
                    orderlist.clear();
                    // Example: page 1 of 3 sets offset to 2 for the next load-more; page 3 of 3
                    // leaves offset as it is and turns load-more off.
                    if (rplist.getData().getCurrentPage() >= rplist.getData().getTotalPage()) {
                        // 下拉刷新>=停止上拉加载
                        mOrderLv.setHasMoreData(false);
                    } else {
                        offset = rplist.getData().getCurrentPage() + 1; // 页数自增
                    }
                    // The new rows go in after the old ones were cleared, so a refresh replaces
                    // the list rather than appending to it.
                    orderlist.addAll(rplist.getData().getPageData());
                    showLoading(VIEW_LIST);
                    orderItemAdapter.notifyDataSetChanged();
                } else { // 未登陆或登陆失效
                    // Code 1000 shows the server message, logs out as load-more does, leaves the
                    // retry view and opens the main screen.
                    if (rplist.getCode() == ResultBean.SESSION_INVALID) {
                        Toast.makeText(getActivity(), rplist.getErrMsg(), Toast.LENGTH_SHORT)
                                .show();
                        kdApplication.Logout();
                        // The failure view is set before MainActivity opens, so this list shows
                        // the retry state if it is displayed again.
                        showLoading(VIEW_LOADFAILURE);
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        return;
                    }
                    // 提示错误信息
                    Toast.makeText(getActivity(), rplist.getErrMsg(), Toast.LENGTH_SHORT).show();
                    showLoading(VIEW_LOADFAILURE);
                    return;
                }
            }
            // A successful page also reaches this check; it is not a KdException, so an empty
            // adapter replaces the list just shown with the no-data view.
            if (obj instanceof KdException) {
                // Network-type errors get the network retry view; every other KdException gets the
                // general failure view.
                if (((KdException) obj).getType() == KdException.TYPE_NETWORK) {
                    showLoading(VIEW_WIFIFAILUER);
                } else {
                    showLoading(VIEW_LOADFAILURE);
                }
            } else {
                if (orderItemAdapter.isEmpty()) {
                    showLoading(VIEW_NODATA);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void handleMoreMessages(Object obj) {
        // Called first, so the list footer leaves its loading state on every result, including
        // failures and dropped pages.
        mOrderLv.finishLoading();
        if (obj != null) {
            if (obj instanceof ResultPage) {
                ResultPage<Order> rplist = (ResultPage<Order>) obj;
                if (rplist.isSuccess()) {
                    // a page asked for before or during a refresh is not the next one: drop it
                    if (rplist.getData().getCurrentPage() != offset) {
                        return;
                    }
                    // Example: with offset 2, page 2 of 2 is accepted, load-more is turned off and
                    // offset becomes 3; if page 2 arrives while offset is 3, the check above drops
                    // it.
                    if (rplist.getData().getCurrentPage() >= rplist.getData().getTotalPage()) {
                        mOrderLv.setHasMoreData(false);
                    }
                    offset++;
                    orderlist.addAll(rplist.getData().getPageData());
                    orderItemAdapter.notifyDataSetChanged();
                } else {
                    // Unlike a refresh, a session failure during load-more changes no view state
                    // before opening MainActivity.
                    if (rplist.getCode() == ResultBean.SESSION_INVALID) {
                        Toast.makeText(getActivity(), rplist.getErrMsg(), Toast.LENGTH_SHORT)
                                .show();
                        kdApplication.Logout();
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    } else {
                        // 提示错误信息
                        Toast.makeText(getActivity(), rplist.getErrMsg(), Toast.LENGTH_SHORT)
                                .show();
                        // The list and offset are left as they were, so the next load-more asks
                        // for the same page again.
                        mOrderLv.setLoadError();
                    }
                }
            } else if (obj instanceof KdException) {
                mOrderLv.setLoadError();
                ((KdException) obj).makeToast(getActivity());
            }
        }
    }
}
