/*
 * Shows the account screen: a header with avatar and either the user name or a login button, plus
 * rows that each open another activity. The view tree is inflated once and kept in mainView. The
 * stored user is read from PreferencesHelper at first inflation and again on every onResume, so
 * the header and the login gate in onClick follow the latest login state. While no user is stored,
 * onClick sends taps to LoginActivity, except for the settings row. Otherwise it picks the target
 * activity by view id.
 */
package com.velvara.kingdo.yw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseFragment;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.ImageUtils;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.ui.activity.LoginActivity;
import com.velvara.kingdo.yw.ui.activity.MessageActivity;
import com.velvara.kingdo.yw.ui.activity.MyAppointmentActivity;
import com.velvara.kingdo.yw.ui.activity.MyCarActivity;
import com.velvara.kingdo.yw.ui.activity.OrderActivity;
import com.velvara.kingdo.yw.ui.activity.ParkLogActivity;
import com.velvara.kingdo.yw.ui.activity.SettingActivity;
import com.velvara.kingdo.yw.ui.activity.UserInfoActivity;
import com.velvara.kingdo.yw.ui.customview.CircleImageView;

/**
 * 我的
 *
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
	private View settingView;
	private View orderView;
	private View myCarView;
	private CircleImageView head_image;
	private TextView account_text;
	private Button btn_login;
	/**
	 * Stored user read from preferences; null means logged out, and onClick uses it to decide
	 * whether a tap goes to the login screen.
	 */
	private User user;
	/**
	 * Root view kept across onCreateView calls so widgets and listeners are bound only once per
	 * fragment instance.
	 */
	private View mainView;
	private ImageView message_image; //消息
	private View couponView;//优惠券
	private View billView;//账单
	private View myAppointmentView;//我的预约
	private View parkRecordView;//停车记录

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only the first call inflates and binds; later calls reuse the same view and listeners,
		// and the user read here stays until onResume refreshes it.
		if (mainView == null)
		{
			mainView = inflater.inflate(R.layout.fragment_my, container, false);
			account_text = (TextView) mainView.findViewById(R.id.account_text);
			btn_login = (Button) mainView.findViewById(R.id.btn_tologin);
			btn_login.setOnClickListener(this);
			head_image = (CircleImageView) mainView.findViewById(R.id.head_image);
			head_image.setOnClickListener(this);

			settingView = mainView.findViewById(R.id.setting_layout);
			settingView.setOnClickListener(this);
			
			orderView=mainView.findViewById(R.id.order_layout);
			orderView.setOnClickListener(this);
			
			billView=mainView.findViewById(R.id.bill_layout);
			billView.setOnClickListener(this);
			
			couponView=mainView.findViewById(R.id.coupon_layout);
			couponView.setOnClickListener(this);
			
			myCarView = mainView.findViewById(R.id.carNo_layout);
			myCarView.setOnClickListener(this);

			myAppointmentView = mainView
					.findViewById(R.id.myappointment_layout);
			myAppointmentView.setOnClickListener(this);

			parkRecordView = mainView.findViewById(R.id.park_record_layout);
			parkRecordView.setOnClickListener(this);

			message_image = (ImageView) mainView.findViewById(R.id.message_image);
			message_image.setOnClickListener(this);

			user = PreferencesHelper.getInstance(getActivity()).getUserInfo();
		}
		// A kept view may still be attached to the container from an earlier call, and Android
		// will not add a view that already has a parent, so it is detached before being returned.
		ViewParent parentView = mainView.getParent();
		if (parentView != null) {
			((ViewGroup) parentView).removeView(mainView);
		}
		return mainView;
	}

	@Override
	public void onClick(View v) {
		
		// A tap that Utils.isFastDoubleClick flags ends here, before any activity is started.
		if(Utils.isFastDoubleClick()){
			return;
		}
		// While logged out, every tap except the settings row opens the login screen whatever its
		// id; only the settings row goes on to the switch.
		if (user == null&&v.getId() != R.id.setting_layout) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			switch (v.getId()) {
			case R.id.carNo_layout: // 我的车辆
				startActivity(new Intent(getActivity(), MyCarActivity.class));
				break;
			
			case R.id.head_image: // 用户信息
				// Reached only with a stored user; the avatar still checks the application's login
				// flag and opens login when the flag is not set.
				if (kdApplication.isLoginFlag()) // 已登录
					startActivity(new Intent(getActivity(),
							UserInfoActivity.class));
				else {
					startActivity(new Intent(getActivity(),
							LoginActivity.class));
				}
				break;
			case R.id.btn_tologin: // 用户登录
				startActivity(new Intent(getActivity(), LoginActivity.class));
				break;
			
			case R.id.message_image: // 消息
				startActivity(new Intent(getActivity(),
						MessageActivity.class));
				break;

			case R.id.bill_layout:
				startActivity(new Intent(getActivity(),
						OrderActivity.class));
				break;

			case R.id.myappointment_layout: // 我的预约
				startActivity(new Intent(getActivity(),
						MyAppointmentActivity.class));
				break;
			case R.id.park_record_layout: // 停车记录
				startActivity(new Intent(getActivity(),
						ParkLogActivity.class));
				break;
			case R.id.setting_layout: // 设置
				startActivity(new Intent(getActivity(),
						SettingActivity.class));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		// Re-read on every resume so that coming back from login or logout updates the header; the
		// widgets used below were bound in onCreateView, which runs before onResume.
		user = PreferencesHelper.getInstance(getActivity()).getUserInfo();
		if (user != null) {
			btn_login.setVisibility(View.GONE);
			account_text.setText(user.getUserName());
			account_text.setVisibility(View.VISIBLE);
			// An empty picture path shows the default avatar directly; otherwise ImageUtils loads
			// the path with the same drawable passed along as its default resource.
			if (StringUtils.isEmpty(user.getRealPicPath()))
				head_image.setImageResource(R.drawable.user_nologin);
			else {
				ImageUtils.loadImage(head_image, user.getRealPicPath(),
						R.drawable.user_nologin);
			}
		} else {
			account_text.setVisibility(View.GONE);
			btn_login.setVisibility(View.VISIBLE);
			head_image.setImageResource(R.drawable.user_nologin);
		}
		super.onResume();
	}

}
