/*
 * Hosts the three bottom tabs and their fragments, and switches between them by hiding all the
 * fragments and showing one. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, takes new message counts. It passes them through the activity's handler to the badge
 * on the second tab. The activity also starts an update check when it is created and requires two
 * back presses within two seconds to exit.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Window;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.AppUpdateManager;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.common.KdActions;
import com.velvara.kingdo.yw.ui.customview.NaviTabButton;

public class MainActivity extends BaseActivity{
	
	/**
	 * Time of the last back press in milliseconds; because it starts at 0, the first press always
	 * shows the tip.
	 */
	private long lastBack=0;
	
	/**
	 * 新消息广播接收者
	 */
	private Broadcast mBroadcast = null;
	
	private NaviTabButton[] mTabButtons ;
	private Fragment[] mFragments;
	
	private final int MSG_RESULT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_main);
		initTab();
		initFragment();
		// Must follow initTab and initFragment, since it indexes both arrays.
		setFragmentIndicator(0);
		
		registerBroadcast();
		
		checkUpdate();
	}
	

	/**
	 * 检查版本更新
	 */
	private void checkUpdate(){		
		AppUpdateManager.getInstance().getAppInfo(MainActivity.this,false);	
	}

	/**
	 * Takes an index from 0 to 2; any other value throws ArrayIndexOutOfBoundsException. All three
	 * fragments are hidden in the same transaction that shows the chosen one. Every button is
	 * cleared before the chosen one is marked, so exactly one tab ends up selected.
	 */
	public void setFragmentIndicator(int which) {
		getSupportFragmentManager().beginTransaction().hide(mFragments[0])
				.hide(mFragments[1]).hide(mFragments[2]).show(mFragments[which]).commit();

		mTabButtons[0].setSelectedButton(false);
		mTabButtons[1].setSelectedButton(false);
		mTabButtons[2].setSelectedButton(false);

		mTabButtons[which].setSelectedButton(true);
	}

	private void initFragment() {
		mFragments = new Fragment[3];
		// The fragments are declared in the layout, so they are looked up rather than created;
		// their order matches the tab buttons.
		mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_park);
		mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_charge);
		mFragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_my);
	}

	private void initTab() {
		mTabButtons = new NaviTabButton[3];
		mTabButtons[0] = (NaviTabButton) findViewById(R.id.tabbutton_park);
		mTabButtons[1] = (NaviTabButton) findViewById(R.id.tabbutton_charge);
		mTabButtons[2] = (NaviTabButton) findViewById(R.id.tabbutton_my);

		mTabButtons[0].setTitle(getString(R.string.tab_park));
		mTabButtons[0].setIndex(0);
		mTabButtons[0].setSelectedImage(getResources().getDrawable(R.drawable.menu_tingche_pressed));
		mTabButtons[0].setUnselectedImage(getResources().getDrawable(R.drawable.menu_tingche_normal));
		mTabButtons[1].setTitle(getString(R.string.tab_charge));
		mTabButtons[1].setIndex(1);
		mTabButtons[1].setSelectedImage(getResources().getDrawable(R.drawable.menu_jiaofei_pressed));
		mTabButtons[1].setUnselectedImage(getResources().getDrawable(R.drawable.menu_jiaofei_normal));

		mTabButtons[2].setTitle(getString(R.string.tab_my));
		mTabButtons[2].setIndex(2);
		mTabButtons[2].setSelectedImage(getResources().getDrawable(R.drawable.menu_wode_pressed));
		mTabButtons[2].setUnselectedImage(getResources().getDrawable(R.drawable.menu_wode_normal));

	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy keeps the receiver from outliving the activity; the
		// null check makes a second call do nothing.
		unRegisterBroadcast();
		super.onDestroy();
	}
	
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(KdActions.ACTION_MAIN_UPDATE_MESSAGE_COUNT);
		
		mBroadcast = new Broadcast();
		this.registerReceiver(mBroadcast, filter);
	}

	private void unRegisterBroadcast() {
		if (mBroadcast != null) {
			this.unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			long now = System.currentTimeMillis();
			// Example: a press at 10000 ms stores the time and shows the tip. A press at 11500 ms
			// is 1500 ms later, within 2000, so the app exits. A press at 12500 ms would instead
			// reset the timer.
			if (now - lastBack > 2000) {
				lastBack = now;
				showToast(R.string.home_exit_tips);
			}
			else {
				kdApplication.AppExit(this);
			}
			// Back is always consumed here, so the default finish never runs.
			ret = true;
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		
		switch (msg.what){
		case MSG_RESULT:{//更新消息条数
			int count = msg.arg1;
			mTabButtons[1].setUnreadNotify(count);
			break;
		}
		}
	}
	
	
	private class Broadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(KdActions.ACTION_MAIN_UPDATE_MESSAGE_COUNT)) {
				int count = intent.getIntExtra("count", 0);
				// The count, which is 0 if the extra is missing, travels as arg1, so the badge is
				// updated from the handler rather than directly in the receiver.
				sendMessage(getHandler(), MSG_RESULT, count, 0);
			}
		}
	}
}
