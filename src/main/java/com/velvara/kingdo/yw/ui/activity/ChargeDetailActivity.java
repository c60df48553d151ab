/*
 * Shows the parking charge for one car and lets a logged-in user pay it. The car number, order
 * serial and an optional entry time come from the launching Intent. A Timer and each onResume
 * reload the charge through loadPayByCarNum, which fetches on a background thread and posts the
 * result to the base class handler, where handlerMessage routes it by arg1. Paying is a chain:
 * initPay asks for a Payment, handleInitPayment calls goPay only on success, and handlePayment
 * passes the Payment to AlipayUtil. The fields chargeInfo, user and payment carry state between
 * these steps, so each is set by an earlier step before the next one reads it.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.ChargeInfo;
import com.velvara.kingdo.yw.bean.Payment;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.URLs;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.ImageUtils;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.pay.alipay.AlipayUtil;
import com.velvara.kingdo.yw.ui.customview.ErrorHintView;
import com.velvara.kingdo.yw.ui.customview.ImageZoomDialog;
import com.velvara.kingdo.yw.ui.customview.PayRadioButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class ChargeDetailActivity extends BaseActivity implements View.OnClickListener  {
	
	  /**
	   * Request codes stored in Message.arg1 so handlerMessage can tell which background call a
	   * result belongs to; msg.what separately marks success (1) or failure (-1).
	   */
	  private static final int ACTION_GET_CHARGE = 1001;
	  private static final int ACTION_INIT_PAYMENT = 1002;
	  private static final int ACTION_PAYMENT = 1003;

	  /**
	   * Display states for showLoading: VIEW_ORDER shows the charge layout, and the other states
	   * only drive mErrorHintView.
	   */
	  public static final int VIEW_ORDER = 1;
	  public static final int VIEW_WIFIFAILUER = 2;
	  public static final int VIEW_LOADFAILURE = 3;
	  public static final int VIEW_LOADING = 4;
	  public static final int VIEW_NODATA = 5;

	  private ImageView left;
	  private LinearLayout chargeInfo_layout;
	  private LinearLayout paytype_layout;
	  private ImageView carInImage;
	  private TextView carNoTv;
	  private TextView addressTv;
	  private TextView inTimeTv;
	  private TextView pTimeTv;
	  private TextView amountTv;
	  private TextView feeTv;
	  private TextView PayTv;
	  private ErrorHintView mErrorHintView;
	  private PayRadioButton[] mPayButtons;
	  private String imgUrl;
	  private String carNum;
	  private String orderSerialNo;
	  private String parkStart;
      /**
       * Refresh period for the timer: 5*60*1000 = 300000 ms, which is five minutes.
       */
      private long delayMillis=5*60*1000;
	  private TimerTask task;
	  private ChargeInfo chargeInfo = null;
	  private User user = null;
	  private Payment payment =null;
	  /**
	   * Single timer that owns the refresh task; it is cancelled in onDestroy so the task stops
	   * firing once the screen is gone.
	   */
	  private final Timer timer = new Timer();
	  

	  protected void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_charge_detail);
	    initView();
	  }
	  @Override
	  public void onDestroy(){
	    super.onDestroy();
	    // Stops the periodic reload; a cancelled Timer cannot be scheduled again, so this is done
	    // only when the activity is destroyed.
	    timer.cancel();
	  }
	  
	  @Override
	  public void onResume(){
		  super.onResume();
		  // Each return to the screen starts a fresh load, in addition to the reloads the timer
		  // makes.
		  loadPayByCarNum();
	  }

	  private void initView()
	  {
		  
		left = (ImageView) findViewById(R.id.chargedetail_back);
	    left.setOnClickListener(this);
	    chargeInfo_layout = (LinearLayout) findViewById(R.id.Charge_info);
	    paytype_layout = (LinearLayout) findViewById(R.id.pay_type);
	    PayTv = (TextView) findViewById(R.id.Charge_pay);
	    PayTv.setOnClickListener(this);
	    carInImage = (ImageView) findViewById(R.id.Charge_carImage);
	    carInImage.setOnClickListener(this);
	    carNoTv = (TextView) findViewById(R.id.Charge_carNo);
	    addressTv = (TextView) findViewById(R.id.Charge_pAddress);
	    inTimeTv = (TextView) findViewById(R.id.Charge_carIntime);
	    pTimeTv = (TextView) findViewById(R.id.Charge_pTime);
	    amountTv = (TextView) findViewById(R.id.Charge_amount);
	    feeTv = (TextView) findViewById(R.id.Charge_fee);
	    mErrorHintView = (ErrorHintView) findViewById(R.id.hintView);
	    
	    // The buttons must exist before setPayType(0), which indexes mPayButtons, preselects the
	    // first method.
	    initPayType();
	    setPayType(0);
	    // The car number is upper-cased once here and then used for every charge request.
	    carNum = getIntent().getStringExtra("carNum").toUpperCase();
	    orderSerialNo = getIntent().getStringExtra("orderSerialNo");
	    // When parkStart is given, it replaces the server's entry time in initData.
	    parkStart = getIntent().getStringExtra("parkStart");
	    // Starts in the loading state; the first handled result switches to the order view or to
	    // an error view.
	    showLoading(VIEW_LOADING);
	    initTask();
	    // reload the charge info right away and then every delayMillis
        timer.schedule(task, 0, delayMillis);
	  }
	  
	  private void initTask(){
	      // The task runs on the Timer's own thread, and loadPayByCarNum only starts another
	      // thread, so the views are changed later through the handler.
	      task=new TimerTask(){
			@Override
			public void run() {
			  loadPayByCarNum();
			  }
	       };
	  }

	  public void onClick(View v)
	  {
	    // Taps for which Utils.isFastDoubleClick returns true are dropped entirely.
	    if (!Utils.isFastDoubleClick()) {
	      Intent photointent = null;
	      switch (v.getId())
	      {
	      case R.id.chargedetail_back:
	        finish();
	        break;
	      case R.id.Charge_carImage:
	    	photointent = new Intent(this, ImageZoomDialog.class);
	  	    // Passes the encoded image address built in initData; it is null when the charge has
	  	    // no entry photo or before the first load.
	  	    photointent.putExtra("pic", imgUrl);
	  	    startActivity(photointent);
	        break;
	      case R.id.Charge_pay:
	        // Payment starts only in a logged-in session; otherwise the app logs out and opens
	        // MainActivity.
	        if (kdApplication.isLoginFlag())
	        {
	        		initPay();
	        }else{
		      kdApplication.Logout();
		      startActivity(new Intent(this, MainActivity.class));
	        }
	        break;
	      }
	     } 
	   }
	  
	  /**
	   * Clears all three buttons and then marks index which, so exactly one appears selected;
	   * which must be 0, 1 or 2.
	   */
	  public void setPayType(int which)
	  {
	    mPayButtons[0].setSelectedButton(false);
	    mPayButtons[1].setSelectedButton(false);
	    mPayButtons[2].setSelectedButton(false);
	    mPayButtons[which].setSelectedButton(true);
	  }

	  private void initPayType()
	  {

	    // Indexes 0 to 2 match the values passed to setPayType; indexes 1 and 2 are set disabled
	    // below, and only 0 is left enabled.
	    mPayButtons = new PayRadioButton[3];
	    mPayButtons[0] = (PayRadioButton) findViewById(R.id.pay_alipay);
	    mPayButtons[1] = (PayRadioButton) findViewById(R.id.pay_wechat);
	    mPayButtons[2] = (PayRadioButton) findViewById(R.id.pay_yinlian);
	    mPayButtons[0].setTitle(getString(R.string.alipay_title));
	    mPayButtons[0].setIndex(0);
	    mPayButtons[0].setSubTitle(getString(R.string.alipay_sub_title));
	    mPayButtons[0].setImage(getResources().getDrawable(R.drawable.icon_zhifubao));
	    mPayButtons[0].setUnselectedImage(getResources().getDrawable(R.drawable.chck_msg_normal)); 
	    mPayButtons[0].setSelectedImage(getResources().getDrawable(R.drawable.chck_msg_hover)); 
	    mPayButtons[0].setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View view)
	      {
	        setPayType(0);
	      }
	    });
	    mPayButtons[1].setTitle(getString(R.string.wechat_title));
	    mPayButtons[1].setIndex(1);
	    mPayButtons[1].setSubTitle(getString(R.string.wechat_sub_title));
	    mPayButtons[1].setImage(getResources().getDrawable(R.drawable.icon_wechat));
	    mPayButtons[1].setUnselectedImage(getResources().getDrawable(R.drawable.chck_msg_normal)); 
	    mPayButtons[1].setSelectedImage(getResources().getDrawable(R.drawable.chck_msg_hover)); 
	    mPayButtons[1].setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View view)
	      {
	        setPayType(1);
	      }
	    });
	    mPayButtons[1].setEnabled(false);
	    mPayButtons[2].setTitle(getString(R.string.yinlian_title));
	    mPayButtons[2].setIndex(2);
	    mPayButtons[2].setSubTitle(getString(R.string.yinlian_sub_title));
	    mPayButtons[2].setImage(getResources().getDrawable(R.drawable.icon_yinlian));
	    mPayButtons[2].setUnselectedImage(getResources().getDrawable(R.drawable.chck_msg_normal)); 
	    mPayButtons[2].setSelectedImage(getResources().getDrawable(R.drawable.chck_msg_hover)); 
	    mPayButtons[2].setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View view)
	      {
	        setPayType(2);
	      }
	    });
	    mPayButtons[2].setEnabled(false);
	  }

	  /**
	   * Fills the views from chargeInfo, which handleGetChargeInfo sets just before calling this.
	   */
	  private void initData()
	  {
	    // Car type 1 with owner type 2 is shown as free: both amounts read zero, and the payment
	    // methods and the pay button are turned off.
	    if ((chargeInfo.getCarType() == 1) && (chargeInfo.getOwnerType() == 2))
	    {
	      amountTv.setText("￥0.00");
	      feeTv.setText("￥0.00");
	      paytype_layout.setVisibility(View.GONE);
	      PayTv.setEnabled(false);
	    }
	    else if (!StringUtils.isEmpty(chargeInfo.getReceivableMoney()+""))
	    {
	      // Formats to two decimals: 12.5 becomes "12.50", and both views show "￥12.50".
	      String receivableMoney = String.format("%.2f", chargeInfo.getReceivableMoney());
	      amountTv.setText("￥" + receivableMoney);
	      feeTv.setText("￥" + receivableMoney);
	    }
	    else
	    {
	      amountTv.setText("￥0.00");
	      feeTv.setText("￥0.00");
	    }
	    carNoTv.setText(StringUtils.isEmpty(chargeInfo.getCarNum())?"":chargeInfo.getCarNum());
	    addressTv.setText(StringUtils.isEmpty(chargeInfo.getParkName())?"":chargeInfo.getParkName());
	    // Prefers the entry time passed in the Intent and falls back to formatting
	    // chargeInfo.getInParkTime().
	    if(StringUtils.isEmpty(parkStart)){
	      inTimeTv.setText("进场时间："+Utils.dateToStrDate(chargeInfo.getInParkTime()));	
	    }else{
	      inTimeTv.setText("进场时间："+parkStart);	
	    }
	    // Rounds the park time to a whole number before formatting, so 90.6 becomes 91.
	    long parkTime = Math.round(chargeInfo.getParkTime()) ;
	    pTimeTv.setText(StringUtils.calculateTimeStr(parkTime));
	    try
	    {
	      // no entry photo: no address, so the placeholder shows
	      imgUrl = StringUtils.isEmpty(chargeInfo.getCarInPicUrl()) ? null
	          : KdApplication.getUrlHeader()+URLs.IMGURL+"?fileUrl="+URLEncoder.encode(chargeInfo.getCarInPicUrl(),"UTF-8");
	    }
	    catch (UnsupportedEncodingException e)
	    {
	      e.printStackTrace();
	    }
	    ImageUtils.loadImage(carInImage, imgUrl, R.drawable.zanwu);
	  }

	  /**
	   * Hides both the hint view and the charge layout first, so only what the chosen state sets
	   * up is shown; hints are extra messages passed to loadNoData.
	   */
	  private void showLoading(int state, String... hints)
	  {
	    mErrorHintView.setVisibility(View.GONE);
	    chargeInfo_layout.setVisibility(View.GONE);
	    switch (state)
	    {
	    case VIEW_ORDER:
	      mErrorHintView.hideLoading();
	      chargeInfo_layout.setVisibility(View.VISIBLE);
	      break;
	    case VIEW_WIFIFAILUER:
	      mErrorHintView.hideLoading();
	      // Each error state installs a retry callback that goes back to the loading state and
	      // fetches again.
	      mErrorHintView.netError(new ErrorHintView.OperateListener()
	      {
	        public void operate()
	        {
	          showLoading(VIEW_LOADING);
	          loadPayByCarNum();
	        }
	      });
	     break;
	    case VIEW_LOADFAILURE:
	        mErrorHintView.hideLoading();
		    mErrorHintView.loadFailure(new ErrorHintView.OperateListener()
		     {
		          public void operate()
		          {
		            showLoading(VIEW_LOADING);
		            loadPayByCarNum();
		          }
		      });
		    break;
	    case VIEW_LOADING:
	      mErrorHintView.loadingData();
	      break;
	    case VIEW_NODATA:
	      mErrorHintView.hideLoading();
	      mErrorHintView.loadNoData(new ErrorHintView.OperateListener()
	      {
	        public void operate()
	        {
	          showLoading(VIEW_LOADING);
	          loadPayByCarNum();
	        }
	      }, hints);
	    }
	  }

	  /**
	   * Fetches the charge for carNum off the main thread; either the result or the KdException is
	   * packed into a Message and posted through getHandler.
	   */
	  private void loadPayByCarNum()
	  {
	    new Thread()
	    {
	      public void run()
	      {
	        Message msg = new Message();
	        try
	        {
	          ResultBean<ChargeInfo> rs = NetClient.payByCarNum(kdApplication,carNum);
	          msg.what = 1;
	          msg.obj = rs;
	        }
	        catch (KdException e)
	        {
	          e.printStackTrace();
	          msg.what = -1;
	          msg.obj = e;
	        }
	        // arg1 is set after both branches, so failures are routed to handleGetChargeInfo the
	        // same way as results.
	        msg.arg1 = ACTION_GET_CHARGE;
	        getHandler().sendMessage(msg);
	      }

	    }
	    .start();
	  }
	
	 /**
	  * First payment step: reads the stored user, shows a wait dialog that stays up until the
	  * chain ends, and asks the server for a Payment for this order and car.
	  */
	 private void initPay(){
		 user = PreferencesHelper.getInstance(this).getUserInfo();
		 showWaitDialog("订单处理中...");
		    new Thread(){
		     @Override
			  public void run() {
			  	Message msg=new Message();
				try {
					ResultBean<Payment> rs = NetClient.initPayment(kdApplication,user.getPhoneNo(),orderSerialNo,chargeInfo.getCarNum(),chargeInfo.getParkCode());
					msg.what=1;
					msg.obj = rs;
				} catch (KdException e) {
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e;
				}
				msg.arg1=ACTION_INIT_PAYMENT;
				getHandler().sendMessage(msg);
			  }
			}.start();
	 }
	 
	 /**
	  * Second step, called only from handleInitPayment after payment is set; it submits the
	  * payment serial number and posts the result tagged ACTION_PAYMENT.
	  */
	 private void goPay(){
		 new Thread(){

				@Override
				public void run() {
					Message msg=new Message();
					try {
						ResultBean rs = NetClient.payOrder(kdApplication,user.getPhoneNo(),ACTION_PAYMENT,payment.getPaymentSerialNo());
						msg.what=1;
						msg.obj=rs;
					} catch (KdException e) {
						e.printStackTrace();
						msg.what=-1;
						msg.obj=e;
					}
					msg.arg1=ACTION_PAYMENT;
					getHandler().sendMessage(msg);
				}

			}.start();
	 }

	  /**
	   * Routes background results by arg1; results that arrive while the activity is finishing are
	   * dropped, so no views are touched then.
	   */
	  public void handlerMessage(Message msg)
	  {
	    super.handlerMessage(msg);
	    if (!isFinishing()) {
	    	if (msg.arg1 == ACTION_GET_CHARGE)
		    {
		        handleGetChargeInfo(msg.obj);
		    }else if(msg.arg1 == ACTION_INIT_PAYMENT){
		    	handleInitPayment(msg.obj);
		    }else if(msg.arg1 == ACTION_PAYMENT){
		    	handlePayment(msg.obj);
		    }
	    }
	  }
	  
	  
	  /**
	   * A ResultBean means the request completed. An invalid session logs out, any other failure
	   * shows the server message in the no-data view, and success stores the data and shows the
	   * order. A KdException picks the network or the general failure view by its type.
	   */
	  private void handleGetChargeInfo(Object obj){
		  if (obj != null)
		    {
		      if (obj instanceof ResultBean)
		      {
		        @SuppressWarnings("unchecked")
				ResultBean<ChargeInfo> rbchargeInfo = (ResultBean<ChargeInfo>)obj;
		        if (!rbchargeInfo.isSuccess())
		        {
		        	if(rbchargeInfo.getCode()==ResultBean.SESSION_INVALID){
		        		Toast.makeText(this,rbchargeInfo.getErrMsg(),Toast.LENGTH_SHORT).show();
		        	    kdApplication.Logout();
		                startActivity(new Intent(this, MainActivity.class));
		        	}else{
		        	  showLoading(VIEW_NODATA,rbchargeInfo.getErrMsg());
		        	}
		          
		        }
		        else
		        {
		          chargeInfo = rbchargeInfo.getData();
		          initData();
		          showLoading(VIEW_ORDER);
		        }
		      }
		      if (obj instanceof KdException)
		      {
		        if (((KdException)obj).getType() == KdException.TYPE_NETWORK)
		          showLoading(VIEW_WIFIFAILUER);
		        else
		          showLoading(VIEW_LOADFAILURE);
		      }
		    }
	  }
	  
	  /**
	   * On success the wait dialog stays up and goPay continues with the returned Payment; on any
	   * failure the dialog is hidden and the error is shown, with a logout on an invalid session.
	   */
	  private void handleInitPayment(Object obj){
		  if (obj != null)
		    {
		      if (obj instanceof ResultBean)
		      {
		        @SuppressWarnings("unchecked")
				ResultBean<Payment> paymentInfo = (ResultBean<Payment>)obj;
		        if (!paymentInfo.isSuccess())
		        {
		          hideWaitDialog();
		          Toast.makeText(this,paymentInfo.getErrMsg(),Toast.LENGTH_SHORT).show();
		          if(paymentInfo.getCode()==ResultBean.SESSION_INVALID){
		        	 kdApplication.Logout();
		             startActivity(new Intent(this, MainActivity.class));
		          }
		        }
		        else
		        {
		          payment = paymentInfo.getData();
		          goPay();
		        }
		      }
		      if (obj instanceof KdException)
		      {
		        hideWaitDialog();
		        ((KdException)obj).makeToast(this);
		      }
		    }
	  }
	  
	  private void handlePayment(Object obj){
		  // The wait dialog opened in initPay ends here whatever the outcome.
		  hideWaitDialog();
		  if (obj != null)
		    {
		      if (obj instanceof ResultBean)
		      {
		        ResultBean rs = (ResultBean)obj;
		        if (rs.isSuccess())
		        {
		          // On success the server's message text from getErrMsg is passed to doAlipay,
		          // along with the Payment and the displayed park time.
		          AlipayUtil alipayUtil = new AlipayUtil(this,payment,pTimeTv.getText().toString());
		          alipayUtil.doAlipay(rs.getErrMsg());
		        }else{
		        	Toast.makeText(this,rs.getErrMsg(),Toast.LENGTH_SHORT).show();
			        if(rs.getCode() == ResultBean.SESSION_INVALID){
			        	kdApplication.Logout();
	                    startActivity(new Intent(this, MainActivity.class));
	                }
		        }
		      }
		      if (obj instanceof KdException)
		      {
		        ((KdException)obj).makeToast(this);
		      }
		    }
	  }
}
