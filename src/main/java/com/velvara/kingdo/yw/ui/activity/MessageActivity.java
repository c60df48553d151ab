/*
 * Shows system or push messages in one content area and lets the user enter and leave an edit mode
 * for deleting them. setFragmentIndicator picks which fragment fills the area and records the
 * choice in current, and setEditMode forwards the edit flag to that same fragment. Fragments
 * report a finished delete back through handleFragmentEvent. The class also stores and reads a
 * per-user JSON cache of system messages.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.base.BaseFragment;
import com.velvara.kingdo.yw.bean.SysMessages;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.ui.customview.TopTabButton;
import com.velvara.kingdo.yw.ui.fragment.PushMessageFragment;
import com.velvara.kingdo.yw.ui.fragment.SysMessageFragment;
import com.google.gson.Gson;

public class MessageActivity extends BaseActivity implements OnClickListener {
	public static final int MSG_SYS = 0;
	public static final int MSG_PUSH = 1;

	/**
	 * Holds MSG_SYS or MSG_PUSH and decides which cast setEditMode uses, so it must stay in step
	 * with fragment.
	 */
	private int current;
	
	private Long userId;

	private ImageView left;
	//消息编辑
	private ImageView delMsgImage;
	//取消编辑
	private TextView cancelMsgText;
	
	protected TopTabButton topContactTitle;
	
	private BaseFragment fragment = null;
	/**
	 * Both fragments are created once with the activity and reused on every switch.
	 */
	private SysMessageFragment smf = new SysMessageFragment();
	private PushMessageFragment pmf = new PushMessageFragment();
	
	private boolean isEditMode = false;
	public static final int DEL_ACTION=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		
		initView();
	}
	
	//初始化控件
	private void initView() {
		// Read before any cache call, since the cache methods key their entries by this ID.
		userId = PreferencesHelper.getInstance(this).getUserInfo().getId();
		
		left = (ImageView)findViewById(R.id.message_back);
		left.setOnClickListener(this);
		
		delMsgImage = (ImageView) findViewById(R.id.delmsg_btn);
		delMsgImage.setOnClickListener(this);
		
		cancelMsgText = (TextView) findViewById(R.id.cancelmsg_txt);
		cancelMsgText.setOnClickListener(this);
		
		topContactTitle = (TopTabButton) findViewById(R.id.msg_switch);
		// The tab switch starts hidden, and the system fragment is shown first.
		topContactTitle.setVisibility(View.GONE);
		setFragmentIndicator(MSG_SYS);
	}
	
	@Override
	public void onClick(View v) {
		if (Utils.isFastDoubleClick()) {
    		return;
    	}
		
		if(v == left){
			Utils.closeInputMethod(this);
			finish();
		}else{
			if(v == delMsgImage){
				clickdelmsg();
			}
			if(v == cancelMsgText){
				clickcancel();
			}
		}
	}
	
	private void clickdelmsg() {
		isEditMode = !isEditMode;
		setEditMode(isEditMode);

		// Entering edit mode swaps the edit icon for the cancel text and hides the tab switch.
		delMsgImage.setVisibility(View.GONE);
		topContactTitle.setVisibility(View.GONE);
		cancelMsgText.setVisibility(View.VISIBLE);

	}

	private void clickcancel() {
		isEditMode = !isEditMode;
		setEditMode(isEditMode);

		delMsgImage.setVisibility(View.VISIBLE);
		topContactTitle.setVisibility(View.VISIBLE);
		cancelMsgText.setVisibility(View.GONE);
	}
	
	/**
	 * 设置Fragment子界面
	 * @param which 哪个Fragment
	 */
	public void setFragmentIndicator(int which) {
		
		// An unknown value leaves fragment and current as they were, so the previous fragment is
		// committed again.
		switch (which) {
		case MSG_SYS:
			fragment = smf;
			current = MSG_SYS;
			break;
		case MSG_PUSH:
			fragment = pmf;
			current = MSG_PUSH;
			break;
		default:
			break;
		}
		
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.msgcontent, fragment).commit();
		}
	}
	
	
	private void setEditMode(boolean isEdit) {
		if (current == MSG_SYS) {
			((SysMessageFragment) fragment).setEditMode(isEdit);
		} else if (current == MSG_PUSH) {
			((PushMessageFragment) fragment).setEditMode(isEdit);
		}
	}

	@Override
	public void handleFragmentEvent(int msgId, Bundle data){
		switch(msgId){
		case DEL_ACTION:
		{	
			// After a delete, the fragment is first told to leave edit mode; clickcancel then
			// flips isEditMode and restores the edit icon and the tab switch.
			this.setEditMode(false);
			this.clickcancel();
	
		}break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	//缓存消息
		public void saveCacheSysMessage(Context context,SysMessages sData){
			// A null input stores nothing; otherwise the data is serialized with Gson and stored
			// under the current userId, so each user keeps a separate cache.
			if(sData != null){
				Gson gson = new Gson();
				String sysMessage = gson.toJson(sData);
				
				PreferencesHelper.getInstance(context).setSysMsgCache(userId, sysMessage);
			}
		}
		
		//获取缓存消息
		public SysMessages getCacheSysMessage(Context context){
			String sysMessage = PreferencesHelper.getInstance(context).getSysMsgCache(userId);
			SysMessages smessage = null;
			// An empty or missing cache yields null instead of attempting to parse it.
			if(TextUtils.isEmpty(sysMessage)){
				smessage = null;
			}else{
				Gson gson = new Gson();
				smessage = gson.fromJson(sysMessage, SysMessages.class);
			}
			return smessage;
		}
}
