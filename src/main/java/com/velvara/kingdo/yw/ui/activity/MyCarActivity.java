/*
 * Lists the signed-in user's saved licence plates and lets the user add or delete them. The whole
 * list comes from one NetClient.getUserCarNum call on a new thread, and a delete runs
 * NetClient.delUserCarNum on another. Both post their result or KdException through getHandler(),
 * with ACTION_GET or ACTION_DEL in arg1. handlerMessage routes them to handleGetMessages, which
 * replaces carList, and to handleDelMessages, which removes the row whose position came back in
 * msg.what. Adding opens OtherChargeActivity for a result, and a RESULT_OK return reloads the list
 * behind a wait dialog; a SESSION_INVALID response logs the user out and opens MainActivity.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.MyCar;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.ResultList;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.adapter.MyCarItemAdapter;
import com.velvara.kingdo.yw.ui.customview.ErrorHintView;
import com.velvara.kingdo.yw.ui.customview.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的车牌
 */
public class MyCarActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemLongClickListener {

    // handler 的arg1
    private final static int ACTION_GET = 0x01;// 获取
    /**
     * Carried in Message.arg1 so handlerMessage can tell a list load from a delete result.
     */
    private final static int ACTION_DEL = 0x02;// 删除
    /**
     * Request code passed to startActivityForResult when adding a plate.
     */
    public final static int ADD_CAR_NO = 0; // 添加车牌

    // 控件
    private ImageView left; //标题左边的返回
    private ImageView mAddBtn = null; // 标题添加按钮
    private SwipeRefreshLayout carNoList = null;
    protected ErrorHintView mErrorHintView;
    private ListView carLv;// 车牌列表
    private MyCarItemAdapter myCarItemAdapter = null; // 车牌列表适配器
    private List<MyCar> carList = new ArrayList<MyCar>(); //车牌列表数据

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
        setContentView(R.layout.activity_mycar);
        initView();
    }

    /**
     * 自定义控件、布局、监听器初始化
     */
    private void initView() {

        // 返回按钮事件
        left = (ImageView) findViewById(R.id.mycar_back);
        left.setOnClickListener(this);
        //添加按钮的事件
        mAddBtn = (ImageView) findViewById(R.id.add_btn);
        mAddBtn.setOnClickListener(this);
        mErrorHintView = (ErrorHintView) findViewById(R.id.hintView);
        // SwipeRefreshLayout
        carNoList = (SwipeRefreshLayout) findViewById(R.id.carlist_content_pd);
        carNoList.setOnRefreshListener(this);
        carNoList.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        // listview
        carLv = (ListView) findViewById(R.id.mycar_lv);
        carLv.setOnItemLongClickListener(this);
        // The adapter is built over carList itself, so the handlers change carList and then call
        // notifyDataSetChanged.
        myCarItemAdapter = new MyCarItemAdapter(this, carList);
        carLv.setAdapter(myCarItemAdapter);
        // The first load shows the loading view rather than the swipe spinner, keeping the list
        // hidden until handleGetMessages chooses a state.
        showLoading(VIEW_LOADING);
        loadLvCarsData();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes carList directly, since the adapter is built over carList.
        MyCar mycar = carList.get(position);
        if(mycar!= null) {
            handleLongClick(position);
            // Returning true consumes the long press.
            return true;
        } else {
            return false;
        }
    }

    private void handleLongClick(final int pos) {
        // The dialog has one entry, so position 0 is the delete choice and pos is the row that was
        // long-pressed.
        String[] items = new String[1];
        items[0] = getResources().getString(R.string.delete);
        final CommonDialog dialog = new CommonDialog(this, R.style.dialog_common);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setItemsWithoutChk(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                switch (position) {
                    case 0:
                        delLvCarsData(pos);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 页面状态控制器
     *
     * @param state
     */
    private void showLoading(int state) {
        // Every state starts with both views hidden; VIEW_LIST then shows the list, and the others
        // let ErrorHintView show their state.
        mErrorHintView.setVisibility(View.GONE);
        carNoList.setVisibility(View.GONE);
        switch (state) {
            case VIEW_LIST:
                mErrorHintView.hideLoading();
                carNoList.setVisibility(View.VISIBLE);
                break;
            case VIEW_WIFIFAILUER:
                mErrorHintView.hideLoading();
                mErrorHintView
                        .netError(new ErrorHintView.OperateListener() {

                            @Override
                            public void operate() {
                                // Retry reloads the whole list; there is no paging to reset on
                                // this screen.
                                showLoading(VIEW_LOADING);
                                loadLvCarsData();
                            }
                        });
                break;
            case VIEW_LOADFAILURE:
                mErrorHintView.hideLoading();
                mErrorHintView
                        .loadFailure(new ErrorHintView.OperateListener() {
                            @Override
                            public void operate() {
                                showLoading(VIEW_LOADING);
                                loadLvCarsData();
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
                                showLoading(VIEW_LOADING);
                                loadLvCarsData();
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.mycar_back:
                    // Closes the soft keyboard before leaving the screen.
                    Utils.closeInputMethod(this);
                    finish();
                    break;
                case R.id.add_btn:
                    Intent intent = new Intent(MyCarActivity.this, OtherChargeActivity.class);
                    // The extras give OtherChargeActivity its title and button text, and "from"
                    // marks the call as coming from this screen.
                    intent.putExtra("title", "添加车牌");
                    intent.putExtra("btn", "确定");
                    intent.putExtra("from", "MyCar");
                    startActivityForResult(intent, ADD_CAR_NO);
                    break;
                default:
                    break;
            }
        }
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
     * 刷新的时候回调onRefresh()
     */
    @Override
    public void onRefresh() {
        // There is no paging here, so a pull refresh fetches the full list again from the top.
        carLv.setSelection(0);
        setSwipeRefreshLoadingState();
        loadLvCarsData();
    }

    /**
     * 设置刷新加载状态
     */
    private void setSwipeRefreshLoadingState() {
        if (carNoList != null) {
            carNoList.setRefreshing(true);
            // Disabling the layout blocks a second pull until handleGetMessages calls
            // setSwipeRefreshLoadedState.
            carNoList.setEnabled(false);
        }
    }

    /**
     * 加载完成时回调
     */
    private void setSwipeRefreshLoadedState() {
        if (carNoList != null) {
            carNoList.setRefreshing(false);
            carNoList.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, so any child returning RESULT_OK starts a reload;
        // handleGetMessages closes the wait dialog opened here.
        switch (resultCode) {
            case RESULT_OK:
                showWaitDialog("加载中...");
                loadLvCarsData();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 读取用户车牌列表
     */
    private void loadLvCarsData() {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    User userInfo = PreferencesHelper.getInstance(kdApplication).getUserInfo();
                    // With no stored user the call still goes ahead, passing a null user id to
                    // NetClient.
                    Long userId = userInfo == null ? null : userInfo.getId();
                    ResultList<MyCar> rslist = NetClient.getUserCarNum(kdApplication, userId);
                    // On success what is 1 and obj holds the ResultList; on failure what is -1 and
                    // obj holds the KdException.
                    msg.what = 1;
                    msg.obj = rslist;
                } catch (KdException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = ACTION_GET;
                getHandler().sendMessage(msg);
            }
        }.start();
    }

    private void delLvCarsData(final int position) {
        // The wait dialog stays up until handleDelMessages hides it.
        showWaitDialog("正在删除...");
        final MyCar car = carList.get(position);
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    Long userId = PreferencesHelper.getInstance(kdApplication).getUserInfo().getId();
                    // the plate was taken from carList on the main thread, when the delete began
                    Long carid = car.getId();
                    ResultBean rs = NetClient.delUserCarNum(kdApplication, userId, carid);
                    // The position goes back in what so handleDelMessages can remove the same row
                    // from carList; -1 marks a failure.
                    msg.what = position;
                    msg.obj =   rs;
                } catch (KdException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = ACTION_DEL;
                getHandler().sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        // Results arriving after finish() began are dropped so a closing screen's views are not
        // touched.
        if (isFinishing()) return;
        switch (msg.arg1) {
            case ACTION_GET:
                handleGetMessages(msg.obj);
                break;
            case ACTION_DEL:
                handleDelMessages(msg.obj, msg.what);
                break;
            default:
                break;
        }
    }

    /**
     * 获取车牌列表处理
     *
     * @param obj
     */
    private void handleGetMessages(Object obj) {
        setSwipeRefreshLoadedState();
        // Both the pull spinner and any wait dialog are closed first, whatever the result.
        hideWaitDialog();
        if (obj != null) {
            if (obj instanceof ResultList<?>) {
                @SuppressWarnings("unchecked")
                ResultList<MyCar> cars = (ResultList<MyCar>) obj;
                if (!cars.isSuccess()) {
                    // An invalid session shows the error, logs out and opens MainActivity; any
                    // other failure shows the error, and the failure view appears only when no
                    // plate is listed.
                    if (cars.getCode() == ResultBean.SESSION_INVALID)
                    {
                        Toast.makeText(MyCarActivity.this, cars.getErrMsg(), Toast.LENGTH_SHORT).show();
                        kdApplication.Logout();
                        startActivity(new Intent(MyCarActivity.this, MainActivity.class));
                    }
                    else {
                        Toast.makeText(MyCarActivity.this, cars.getErrMsg(), Toast.LENGTH_SHORT).show();
                        // With no plate shown, the failure view offers a retry; a shown list stays.
                        if (myCarItemAdapter.isEmpty()) {
                            showLoading(VIEW_LOADFAILURE);
                        }
                    }
                    return;
                }
                // A successful load replaces the list. Example: two plates are shown and the
                // server returns three, so three rows show afterwards.
                carList.clear();
                carList.addAll(cars.getData());
                myCarItemAdapter.notifyDataSetChanged();
                showLoading(VIEW_LIST);
            }
            // Runs after the ResultList branch too: an empty successful list leaves the adapter
            // empty, so the no-data view replaces the list just shown.
            if (obj instanceof KdException) {
                // 类型 1 为网络错误
                if (((KdException) obj).getType() == KdException.TYPE_NETWORK) {
                    showLoading(VIEW_WIFIFAILUER);
                } else {
                    showLoading(VIEW_LOADFAILURE);
                }
            } else if (myCarItemAdapter.isEmpty()) {
                showLoading(VIEW_NODATA);
            }
        }
    }

    /**
     * 删除车牌处理
     *
     * @param obj
     * @param position
     */
    private void handleDelMessages(Object obj, int position) {
        // The wait dialog opened by delLvCarsData is closed before the result is read.
        hideWaitDialog();
        if (obj != null) {
            if (obj instanceof ResultBean) {
                ResultBean rs = (ResultBean) obj;
                if (!rs.isSuccess()) {
                    if (rs.getCode() == ResultBean.SESSION_INVALID)
                    {
                        Toast.makeText(MyCarActivity.this, rs.getErrMsg(), Toast.LENGTH_SHORT).show();
                        kdApplication.Logout();
                        startActivity(new Intent(MyCarActivity.this, MainActivity.class));
                    }
                    else
                        Toast.makeText(MyCarActivity.this,getString(R.string.del_carnum_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Removes by the position captured at the long press. Example: deleting the only
                // plate empties carList, so after the list is shown the check below switches to
                // the no-data view.
                carList.remove(position);
                myCarItemAdapter.notifyDataSetChanged();
                showLoading(VIEW_LIST);
            }
            // A thrown KdException only shows its toast; carList and the visible view stay as they
            // were.
            if (obj instanceof KdException) {
                ((KdException) obj).makeToast(this);
            } else if (myCarItemAdapter.isEmpty()) {
                showLoading(VIEW_NODATA);
            }
        }
    }
}
