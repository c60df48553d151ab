/*
 * Loads a paged list of parks from NetClient and shows it in a pull-to-refresh list that also
 * loads further pages when pulled up. Each request runs on a new Thread inside loadLvParksData,
 * and the result goes back through getHandler() to handlerMessage. handlerMessage picks the
 * refresh or the load-more handler from msg.arg1. Both handlers and the retry listeners share the
 * offset counter and the parkinfos list that backs the adapter. showLoading switches the screen
 * between the list, a loading indicator and the failure or empty hints.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseFragment;
import com.velvara.kingdo.yw.bean.ParkInfo;
import com.velvara.kingdo.yw.bean.ResultPage;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.activity.ParkDetailActivity;
import com.velvara.kingdo.yw.ui.activity.SearchActivity;
import com.velvara.kingdo.yw.ui.adapter.ParkItemAdapter;
import com.velvara.kingdo.yw.ui.customview.ErrorHintView;
import com.velvara.kingdo.yw.ui.customview.pull.PullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页内容区
 */

public class ParkFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

    /**
     * The swipe layout around the list; showLoading hides or shows it, and it is locked while a
     * refresh is running.
     */
    protected SwipeRefreshLayout parklistview;
    /**
     * The VIEW_ codes are the states passed to showLoading.
     */
    public static final int VIEW_LIST = 1;
    public static final int VIEW_WIFIFAILUER = 2;
    public static final int VIEW_LOADFAILURE = 3;
    public static final int VIEW_LOADING = 4;
    public static final int VIEW_NODATA = 5;
    private PullableListView mParkLv;
    private ParkItemAdapter parkItemAdapter = null;
    /**
     * The adapter is built on this same list, so handlers change it in place and then call
     * notifyDataSetChanged instead of handing the adapter a new list.
     */
    private List<ParkInfo> parkinfos = new ArrayList<>();
    private View mainView;

    /**
     * These codes travel in msg.arg1 from loadLvParksData to handlerMessage, which uses them to
     * pick a handler.
     */
    public final static int LISTVIEW_ACTION_REFRESH = 1;
    public final static int LISTVIEW_ACTION_SCROLL = 2;
    public static final int PAGE_SIZE = 10;
    /**
     * The 1-based number of the next page to request; initParams resets it and the two result
     * handlers advance it.
     */
    private int offset = 1;
    private ErrorHintView mErrorHintView;

    private EditText searchTitle;
    private ImageView searchIV;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so views, listeners and the first
        // load are set up only once per fragment instance.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_park, container, false);

            searchIV = (ImageView) mainView.findViewById(R.id.search_btn);
            searchIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                }
            });
            searchTitle = (EditText) mainView.findViewById(R.id.park_title_search);
            searchTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                }
            });
            mErrorHintView = (ErrorHintView) mainView.findViewById(R.id.hintView);

            parklistview = (SwipeRefreshLayout) mainView.findViewById(R.id.parklist_content_pd);
            //设置SwipeRefreshLayout的颜色主题
            parklistview.setOnRefreshListener(this);
            parklistview.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);

            //ListView
            mParkLv = (PullableListView) mainView.findViewById(R.id.parklist_lv);
            setupIdleListener();

            // The loading state is shown before the first request so the hint view covers the list
            // until a result arrives.
            showLoading(VIEW_LOADING);
            loadLvParksData(LISTVIEW_ACTION_REFRESH);

        }
        // A cached view may still be attached to its old container, and a View can have only one
        // parent, so it is detached before being returned.
        ViewParent parentView = mainView.getParent();
        if (parentView != null) {
            ((ViewGroup) parentView).removeView(mainView);
        }
        return mainView;
    }

    // 初始化
    private void initParams() {
        offset = 1;
        mParkLv.setHasMoreData(true);
    }


    private void setupIdleListener() {
        // The item listener below reads parkinfos by position, which works because the adapter
        // shows this same list in the same order.
        parkItemAdapter = new ParkItemAdapter(getActivity(), parkinfos);
        mParkLv.setAdapter(parkItemAdapter);
        mParkLv.setOnLoadListener(this);
        mParkLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ParkDetailActivity.class);
                intent.putExtra("code", parkinfos.get(position).getCode());
                getActivity().startActivity(intent);
            }
        });
    }


    @Override
    public void onRefresh() {
        // Resets to page 1 and re-enables loading more, so a list that had reached its last page
        // can page again after a refresh.
        initParams();
        mParkLv.setSelection(0);
        setSwipeRefreshLoadingState();
        loadLvParksData(LISTVIEW_ACTION_REFRESH);
    }

    private void setSwipeRefreshLoadingState() {
        // Disabling the layout stops another pull from starting a second refresh while one is in
        // flight; setSwipeRefreshLoadedState re-enables it when the result arrives.
        if (parklistview != null) {
            parklistview.setRefreshing(true);
            parklistview.setEnabled(false);
        }
    }

    /**
     * 上拉加载
     *
     * @param pullableListView
     */
    @Override
    public void onLoad(PullableListView pullableListView) {
        // Asks for the page held in offset; handleMoreMessages checks whether the returned page
        // still matches offset.
        loadLvParksData(LISTVIEW_ACTION_SCROLL);
    }


    private void setSwipeRefreshLoadedState() {
        if (parklistview != null) {
            parklistview.setRefreshing(false);
            parklistview.setEnabled(true);
        }
    }

    private void showLoading(int loadingStatus) {
        // Each call first hides both the hint view and the list, and each case then turns on only
        // what its state needs.
        mErrorHintView.setVisibility(View.GONE);
        parklistview.setVisibility(View.GONE);
        switch (loadingStatus) {
            case VIEW_LIST:
                mErrorHintView.hideLoading();
                parklistview.setVisibility(View.VISIBLE);
                break;
            case VIEW_WIFIFAILUER:
                mErrorHintView.hideLoading();
                mErrorHintView.netError(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        // Retry starts a full reload from page 1, the same as a pull-to-refresh
                        // but with the loading hint shown instead of the swipe spinner.
                        initParams();
                        showLoading(VIEW_LOADING);
                        loadLvParksData(LISTVIEW_ACTION_REFRESH);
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
                        loadLvParksData(LISTVIEW_ACTION_REFRESH);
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
                        loadLvParksData(LISTVIEW_ACTION_REFRESH);
                    }
                });
                break;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    private void loadLvParksData(final int actionType) {
        // offset is read when the worker thread runs, not when it is created. On failure, what is
        // set to -1 and the exception goes in obj. The handlers branch on the type of obj, not on
        // what.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    ResultPage<ParkInfo> list = NetClient.getParksList(kdApplication, offset, PAGE_SIZE,"");
                    msg.obj = list;
                } catch (KdException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = actionType;
                getHandler().sendMessage(msg);
            }
        }.start();
    }


    @Override
    public void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        // isAdded is checked first, so getActivity() is not called after the fragment has been
        // detached; results that arrive then are dropped.
        if (!isAdded() || getActivity().isFinishing()) {
            return;
        }
        switch (msg.arg1) {
            case LISTVIEW_ACTION_REFRESH:
                handleGetMessages(msg.obj);
                break;
            case LISTVIEW_ACTION_SCROLL:
                handleMoreMessages(msg.obj);
                break;
        }
    }


    private void handleGetMessages(Object obj) {
        // The spinner is stopped before any branch runs, so it also stops when obj is null or
        // holds an error.
        setSwipeRefreshLoadedState();

        if (obj != null) {
            if (obj instanceof ResultPage) {
                @SuppressWarnings("unchecked")
                ResultPage<ParkInfo> rplist = (ResultPage<ParkInfo>) obj;
                if (!rplist.isSuccess()) {
                    Toast.makeText(getActivity(), rplist.getErrMsg(), 0).show();
                    showLoading(VIEW_LOADFAILURE);
                    return;
                }
                parkinfos.clear();

                // For example, page 1 of 3 sets offset to 2. If page 1 is also the last page,
                // offset stays at 1 and further loading is turned off.
                if (rplist.getData().getCurrentPage() >= rplist.getData().getTotalPage()) {
                    mParkLv.setHasMoreData(false);
                } else {
                    offset = rplist.getData().getCurrentPage() + 1;
                }

                parkinfos.addAll(rplist.getData().getPageData());

                showLoading(VIEW_LIST);
                parkItemAdapter.notifyDataSetChanged();

            }

            if (obj instanceof KdException) {
                // 类型 1 为网络错误
                if (((KdException) obj).getType() == KdException.TYPE_NETWORK) {
                    showLoading(VIEW_WIFIFAILUER);
                } else {
                    showLoading(VIEW_LOADFAILURE);
                }
            } else {
                // This also covers a successful result with an empty page: the list is shown first
                // and then replaced by the no-data hint.
                if (parkItemAdapter.isEmpty()) {
                    showLoading(VIEW_NODATA);
                }
            }
        }

    }


    private void handleMoreMessages(Object obj) {
        // The footer loading state ends for every outcome, including a null obj.
        mParkLv.finishLoading();
        if (obj != null) {
            if (obj instanceof ResultPage) {
                @SuppressWarnings("unchecked")
                ResultPage<ParkInfo> rplist = (ResultPage<ParkInfo>) obj;

                if (rplist.isSuccess()) {
                    // a page asked for before or during a refresh is not the next one: drop it
                    if (rplist.getData().getCurrentPage() != offset) {
                        return;
                    }
                    if (rplist.getData().getCurrentPage() >= rplist.getData().getTotalPage()) {
                        mParkLv.setHasMoreData(false);
                    }
                    // For example, with offset 2 and page 2 of 3 returned, the page is appended
                    // and offset becomes 3. A later page 3 of 3 then turns off further loading.
                    offset++;
                    parkinfos.addAll(rplist.getData().getPageData());
                    parkItemAdapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(getActivity(), rplist.getErrMsg(), 0).show();
                    // A failed page leaves offset and the list unchanged, so the next load asks
                    // for the same page again.
                    mParkLv.setLoadError();
                }
            } else if (obj instanceof KdException) {
                mParkLv.setLoadError();
                ((KdException) obj).makeToast(getActivity());
            }
        }
    }
}
