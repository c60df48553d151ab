/*
 * Shows one of several state pages in an inner container: loading, load failure, no data, network
 * error, no orders, no charge data, or not logged in. Each public method stores the caller's
 * listener and hands a strategy object to ErrorHandler, which makes this view visible and runs the
 * strategy. Each strategy inflates its page once and caches it in a field. It then clears the
 * container and adds that page to fill it. Clicks on a page call whatever listener is stored when
 * the click happens. The loading page starts the image's AnimationDrawable, and hideLoading stops
 * it and hides the view.
 */
package com.velvara.kingdo.yw.ui.customview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;

/**
 *	加载错误提示界面
 */
public class ErrorHintView extends RelativeLayout {

    RelativeLayout mContainer;
    //策略模式
    private ErrorHandler mErrorHandler = new ErrorHandler();
    private OperateListener mOperateListener;
    RelativeLayout.LayoutParams layoutParams;
    private AnimationDrawable animationDrawable;
    public interface OperateListener {

        void operate();
    }

    public ErrorHintView(Context context) {
        super(context);
        init();
    }

    public ErrorHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Passing this as root attaches the inflated layout as a child of this view, so the
        // findViewById below can reach the container.
        inflate(getContext(), R.layout.custom_error_hint_view, this);
        mContainer = (RelativeLayout) findViewById(R.id.container);
        // One shared params object makes every page fill the container.
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 显示错误提示页
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * 关闭错误提示页
     */
    public void close() {
        setVisibility(GONE);
    }

    /**
     *  没有数据
     */
    public  void loadNoData(OperateListener Listener, String ... str){
        // The listener is stored before the page is shown because the cached pages read
        // mOperateListener at click time, so the latest call's listener is the one that runs.
        mOperateListener = Listener;
        mErrorHandler.operate(new LoadNoData(), str);
    }

    /**
     * 异常
     */
    public void loadFailure(OperateListener Listener) {
        mOperateListener = Listener;
        mErrorHandler.operate(new LoadFailure());
    }
    /**
     * 网络异常
     */
    public void netError(OperateListener Listener) {
        mOperateListener = Listener;
        mErrorHandler.operate(new NetWorkError());
    }
    /**
     * 没有订单
     */
    public void noData(OperateListener Listener) {
        mOperateListener = Listener;
        mErrorHandler.operate(new NoDataError());
    }
    /**
     * 没有充电数据
     */
    public void noChargeData(OperateListener Listener) {
        mOperateListener = Listener;
        mErrorHandler.operate(new NoChargeDataError());
    }
    /**
     * 未登录
     */
    public void unLogin(OperateListener Listener) {
        mOperateListener = Listener;
        mErrorHandler.operate(new unLoginError());
    }
    /**
     * 正在加载
     */
    public void loadingData() {
        // Leaves mOperateListener as the last call set it; the loading page has no click handler.
        mErrorHandler.operate(new LoadingData());
    }

    public void showLoading(ImageView iv) {
        // The image's background must be an AnimationDrawable, or the cast throws
        // ClassCastException.
        animationDrawable = (AnimationDrawable) iv.getBackground();
        animationDrawable.start();
    }
    public void hideLoading() {
        // animationDrawable stays null until showLoading runs, so this also works before any
        // loading page was shown; the view is hidden either way.
        if (animationDrawable != null&&animationDrawable.isRunning())
            animationDrawable.stop();
        close();
    }

    class ErrorHandler {
        public ErrorHandler() {
        }

        public void operate(IStrategy strategy, String ... str) {
            // show comes first so the view is visible even when the strategy only reuses a cached
            // page.
            show();
            strategy.operate(str);
        }
    }

    public interface IStrategy {
        void operate(String ... str);
    }
    View loadingdata;
    View loadNoData;
    class LoadingData implements IStrategy {
        @Override
        public void operate(String ... str) {
            // Each page is inflated once and cached in its field; later calls reuse the same view.
            if (loadingdata == null) {
                loadingdata = inflate(getContext(), R.layout.layout_load_loading, null);
            }
            ImageView iv = (ImageView) loadingdata.findViewById(R.id.loading_iv);
            // Clearing first keeps exactly one page in the container and detaches a cached page,
            // which could not be added again while it still had a parent.
            mContainer.removeAllViews();
            mContainer.addView(loadingdata, layoutParams);
            showLoading(iv);
        }
    }

    View loadFailure;
    class LoadFailure implements IStrategy {
        @Override
        public void operate(String ... str) {
            if (loadFailure == null) {
                loadFailure = inflate(getContext(), R.layout.layout_load_failure, null);
                loadFailure.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mOperateListener.operate();
                    }
                });
            }
            mContainer.removeAllViews();
            mContainer.addView(loadFailure, layoutParams);
        }
    }
    class LoadNoData implements IStrategy {
        @Override
        public void operate(String ... str) {
            if (loadNoData == null) {
                // Uses the same layout as the failure page but its own instance, so the message
                // set below leaves the failure page unchanged.
                loadNoData = inflate(getContext(), R.layout.layout_load_failure, null);
                loadNoData.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mOperateListener.operate();
                    }
                });
            }
            // str needs at least one element; each call shows its own message
            TextView tv = (TextView) loadNoData.findViewById(R.id.load_msg);
            tv.setText(str[0]);
            mContainer.removeAllViews();
            mContainer.addView(loadNoData, layoutParams);
        }
    }
    View netError;
    class NetWorkError implements IStrategy{
        @Override
        public void operate(String...str) {
            if(netError==null){
                netError=inflate(getContext(), R.layout.layout_load_wifi_failure, null);
                netError.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mOperateListener.operate();
                    }
                });
            }
            mContainer.removeAllViews();
            mContainer.addView(netError, layoutParams);
        }
    }
    View noData;
    class NoDataError implements IStrategy{
        @Override
        public void operate(String... str) {
            if(noData==null){
                noData=inflate(getContext(), R.layout.layout_load_noorder, null);
                noData.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mOperateListener.operate();
                    }
                });
            }
            mContainer.removeAllViews();
            mContainer.addView(noData, layoutParams);
        }
    }
    View noChargeData;
    class NoChargeDataError implements IStrategy{
        @Override
        public void operate(String... str) {
            if(noChargeData==null){
                noChargeData=inflate(getContext(), R.layout.layout_load_nocharge, null);
                // Only the other_charge child is clickable here, not the whole page.
                View view = noChargeData.findViewById(R.id.other_charge);
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mOperateListener.operate();
                    }
                });
            }
            mContainer.removeAllViews();
            mContainer.addView(noChargeData, layoutParams);
        }
    }
    View unLogin;
    class unLoginError implements IStrategy{
        @Override
        public void operate(String... str) {
            if(unLogin==null){
                unLogin=inflate(getContext(), R.layout.layout_load_failure, null);
                TextView tv = (TextView) unLogin.findViewById(R.id.load_msg);
                // This text is set only when the page is first inflated, since the page is cached
                // afterwards.
                tv.setText("您还未登录\r\n点击屏幕登录");
                unLogin.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mOperateListener.operate();
                    }
                });
            }
            mContainer.removeAllViews();
            mContainer.addView(unLogin, layoutParams);
        }
    }

}
