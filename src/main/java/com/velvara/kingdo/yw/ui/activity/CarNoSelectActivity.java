/*
 * Shows the signed-in user's car plates in a pull-to-refresh list and returns the tapped plate to
 * the calling screen. initView wires the views and starts the first load. loadLvCarsData fetches
 * on a worker thread and posts either a ResultList or a KdException through the base class
 * handler. handleGetMessages then fills the shared carList and picks a view state with
 * showLoading. Adding a plate opens another screen for a result, and a RESULT_OK return reloads
 * the list.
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
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 车牌选择
 */
public class CarNoSelectActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * The ListView sits inside the SwipeRefreshLayout, so showLoading hides or shows the list by
     * toggling carNoList rather than carLv.
     */
    private ListView carLv;
    private SwipeRefreshLayout carNoList;

    private LinearLayout topFrame;

    // 请求码
    public final static int ADD_CAR_NO=0;

    private ImageView mAddBtn = null;

    private MyCarItemAdapter myCarItemAdapter = null;

    /**
     * Shared by the adapter and onItemClick; it is refilled in place so the adapter keeps pointing
     * at the same list object.
     */
    private List<MyCar> carList=new ArrayList<MyCar>();

    /**
     * States accepted by showLoading; any other value falls to its default branch and leaves both
     * the list and the hint view hidden.
     */
    public static final int VIEW_LIST = 1;
    public static final int VIEW_WIFIFAILUER = 2;
    public static final int VIEW_LOADFAILURE= 3;
    public static final int VIEW_LOADING= 4;
    public static final int VIEW_NODATA= 5;

    /**
     * Extra key under which the chosen plate number is returned in the result intent.
     */
    public static String CARNUM="carnum";

    /**
     * 错误页面组件
     */
    protected ErrorHintView mErrorHintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//除去标题栏
        setContentView(R.layout.activity_select_carno);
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
        topFrame = (LinearLayout) findViewById(R.id.selectCarNo_left);
        topFrame.setOnClickListener(this);

        mAddBtn = (ImageView) findViewById(R.id.addcarNo_btn);
        mAddBtn.setOnClickListener(this);

        mErrorHintView = (ErrorHintView) findViewById(R.id.hintView);

        carNoList = (SwipeRefreshLayout) findViewById(R.id.carNolist_content_pd);
        carNoList.setOnRefreshListener(this);
        carNoList.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        carLv = (ListView) findViewById(R.id.mycarNo_lv);
        myCarItemAdapter= new MyCarItemAdapter(this, carList);
        carLv.setAdapter(myCarItemAdapter);
        carLv.setOnItemClickListener(this);

        // The loading state goes up before the thread starts, so the list stays hidden until the
        // first response arrives.
        showLoading(VIEW_LOADING);
        loadLvCarsData();
    }


    @Override
    public void onClick(View v) {

        // Clicks that Utils.isFastDoubleClick flags are dropped, so a double tap cannot open the
        // add screen twice.
        if (!Utils.isFastDoubleClick()) {

            switch (v.getId()) {
                case R.id.selectCarNo_left:
                    finish();
                    break;

                case R.id.addcarNo_btn:
                    //添加车牌
                    Intent intent=new Intent(this,OtherChargeActivity.class);
                    // These extras set up OtherChargeActivity as the add-plate form; its result
                    // comes back to onActivityResult under ADD_CAR_NO.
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

    /**
     * Resets both views to GONE and then shows only what the requested state needs. For example,
     * VIEW_LIST (1) hides the hint spinner and makes the swipe layout visible.
     */
    private void showLoading(int state) {

        mErrorHintView.setVisibility(View.GONE);
        carNoList.setVisibility(View.GONE);

        // Both views were hidden above, so each state shows only what it needs; the loading state
        // keeps the list hidden.
        switch (state) {
            case VIEW_LIST:
                mErrorHintView.hideLoading();
                carNoList.setVisibility(View.VISIBLE);
                break;
            case VIEW_WIFIFAILUER:
                mErrorHintView.hideLoading();
                // Each error view's retry button runs the same two steps as the first load: show
                // the loading state, then fetch again.
                mErrorHintView.netError(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        // 再次进行数据加载
                        showLoading(VIEW_LOADING);
                        loadLvCarsData();
                    }
                });
                break;
            case VIEW_LOADFAILURE:
                mErrorHintView.hideLoading();
                mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        // 再次进行数据加载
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
                mErrorHintView.noData(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        // 再次进行数据加载
                        showLoading(VIEW_LOADING);
                        loadLvCarsData();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * refresh方法
     */
    @Override
    public void onRefresh() {
        // Scrolls back to the first row before reloading, so the refreshed list is seen from the
        // top.
        carLv.setSelection(0);
        setSwipeRefreshLoadingState();
        loadLvCarsData();
    }

    private void setSwipeRefreshLoadingState() {
        // Disabling the layout blocks further pulls until setSwipeRefreshLoadedState re-enables it
        // when a response is handled.
        if (carNoList!= null) {
            carNoList.setRefreshing(true);
            // 防止多次重复刷新
            carNoList.setEnabled(false);
        }
    }

    private void setSwipeRefreshLoadedState() {
        if (carNoList!= null) {
            carNoList.setRefreshing(false);
            carNoList.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on resultCode only, so RESULT_OK from any child screen triggers a reload.
        // A wait dialog is shown instead of the loading view, so the current list stays visible.
        switch (resultCode){
            case RESULT_OK:
                showWaitDialog("加载中...");
                loadLvCarsData();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadLvCarsData() {

        // The network call runs off the UI thread. Views are only touched later, in
        // handleGetMessages, after the message comes back through the handler.
        new Thread() {
            @Override
            public void run() {

                Message msg = new Message();
                try {

                    // 当前登录UserID
                    User ui = PreferencesHelper.getInstance(CarNoSelectActivity.this.kdApplication).getUserInfo();
                    // With no stored user, a null id is passed on to NetClient.getUserCarNum.
                    Long userId = ui == null ? null : ui.getId();
                    ResultList<MyCar> rslist = NetClient.getUserCarNum(CarNoSelectActivity.this.kdApplication,userId);
                    // what is set here, but handleGetMessages decides the outcome by the runtime
                    // type of obj, not by what.
                    msg.what = 1;
                    msg.obj = rslist;

                } catch (KdException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // Sent for both outcomes, so a caught KdException still ends the spinner and the
                // wait dialog.
                getHandler().sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void handlerMessage(Message msg) {
        super.handlerMessage(msg);

        // Responses that arrive while the activity is finishing are dropped without touching its
        // views.
        if (!isFinishing()) {
            handleGetMessages(msg.obj);
        }

    }

    private void handleGetMessages(Object obj) {

        // Done before any branch, so every handled response, including an early return, clears the
        // refresh spinner and the wait dialog.
        setSwipeRefreshLoadedState();
        hideWaitDialog();
        if (obj != null) {
            if (obj instanceof ResultList) {
                ResultList<MyCar> cars = (ResultList<MyCar>) obj;
                if (!cars.isSuccess()) {
                    // Code 1000 logs the user out and opens the main screen; the current list is
                    // left as it was. Another failure shows the retry view when no plate is shown.
                    if(cars.getCode()==ResultBean.SESSION_INVALID){
                        //注销并跳转到主界面
                        Toast.makeText(this, cars.getErrMsg(), Toast.LENGTH_SHORT).show();
                        kdApplication.Logout();
                        startActivity(new Intent(this, MainActivity.class));
                        return;
                    }
                    else{
                        Toast.makeText(this, cars.getErrMsg(), Toast.LENGTH_SHORT).show();
                        // a first load that failed offers a retry instead of the endless loading view
                        if (myCarItemAdapter.isEmpty()) {
                            showLoading(VIEW_LOADFAILURE);
                        }
                        return;
                    }
                }

                // Replacing the list contents completely avoids duplicating rows when a refresh
                // returns plates already shown.
                carList.clear();
                carList.addAll(cars.getData());

                myCarItemAdapter.notifyDataSetChanged();
                showLoading(VIEW_LIST);
            }

            // Any KdException swaps in an error view and hides the list, even when plates from an
            // earlier load are showing.
            if (obj instanceof KdException) {
                // 类型1为网络错误
                if (((KdException) obj).getType() == KdException.TYPE_NETWORK) {
                    showLoading(VIEW_WIFIFAILUER);
                } else {
                    showLoading(VIEW_LOADFAILURE);
                }
            } else {
                // This branch is also reached after a successful ResultList. A success with zero
                // plates leaves the adapter empty, so showLoading first shows VIEW_LIST and then
                // is called again with VIEW_NODATA.
                if (myCarItemAdapter.isEmpty()) {
                    showLoading(VIEW_NODATA);
                }
            }

        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(getApplicationContext(), AppointmentActivity.class);
        // position indexes carList directly, because the adapter was built on that same list.
        intent.putExtra(CARNUM, carList.get(position).getCarNum());

        // The plate goes back to whichever activity started this one for a result. The component
        // set on the intent only serves as a carrier for the extra.
        setResult(RESULT_OK, intent);
        finish();
    }

}
