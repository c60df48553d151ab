/*
 * Shows the current user's cached system messages in reverse of cache order, with an edit mode for
 * checking and deleting them. Selection state is spread over the adapter's shared id-to-checked
 * map, the checkNum counter and the flag toggle. Row taps and select-all update the map and the
 * count together. Delete drops the checked ids from the list and writes the rest back to the
 * cache. The list reloads from the cache on every resume and on each update broadcast, and each
 * reload resets every check to false.
 */
package com.velvara.kingdo.yw.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvara.kingdo.yw.common.KdActions;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseFragment;
import com.velvara.kingdo.yw.bean.SysMessage;
import com.velvara.kingdo.yw.bean.SysMessages;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.ui.activity.MessageActivity;
import com.velvara.kingdo.yw.ui.adapter.SysMsgAdapter;
import com.velvara.kingdo.yw.ui.customview.ErrorHintView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SysMessageFragment extends BaseFragment{
	private View mainView;
	private SysMsgAdapter adapter;
	private ListView mSysMessageLv;
	private boolean isEditMode = false;
	private View sysMsgOper;

	public static final int VIEW_LIST = 1;
	public static final int VIEW_NODATA = 2;
	private ErrorHintView mErrorHintView;
	/**
	 * Count of checked rows shown on the delete button; it is kept in step by hand on each change,
	 * not recounted from the map.
	 */
	private int checkNum;
	private TextView checkMsg;
	private TextView delMsg;
	/**
	 * The adapter holds this same list, so it is always refilled in place and never replaced.
	 */
	private List<SysMessage> sysMessages = new ArrayList<SysMessage>();
	private Long userId;
	private Broadcast msgBroadcast = null;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// the view can be made again while this fragment lives on: one receiver is enough
		if (msgBroadcast == null) {
			registerBroadcast();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once and kept, so coming back to this fragment reuses the same views, listeners
		// and list.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_sysmsg, container,
					false);

			userId = PreferencesHelper.getInstance(getActivity()).getUserInfo()
					.getId();
			sysMsgOper = mainView.findViewById(R.id.sysmsg_oper);
			checkMsg = (TextView) mainView.findViewById(R.id.check_message);
			checkMsg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// flag starts true, so the first press checks all and the next unchecks all;
					// doAllCheck flips it each time.
					doAllCheck(flag);
				}
			});
			delMsg = (TextView) mainView.findViewById(R.id.del_message);
			delMsg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null result means nothing is checked, so the press does nothing.
					String ids = getCheckedItem();
					if (ids != null) {

						handleDeleteMessages(ids);
					}

				}
			});
			delMsg.setText("删除" + "(" + 0 + ")");
			mErrorHintView = (ErrorHintView) mainView
					.findViewById(R.id.hintView);
			mSysMessageLv = (ListView) mainView
					.findViewById(R.id.sysmsglist_lv);
			// Must run before the adapter is built, and after the views above are found, because
			// it already calls showLoading on them.
			initData();
			adapter=new SysMsgAdapter(getActivity(), sysMessages);
			mSysMessageLv.setAdapter(adapter);
			mSysMessageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter keeps its row holder as the view tag. Toggling the holder's
					// checkbox and writing the map by the message id keeps the row, the selection
					// and the count in step.
					SysMsgAdapter.ListItemView holder = (SysMsgAdapter.ListItemView) view.getTag();
					holder.checkbox.toggle();
					SysMsgAdapter.getItemChecks().put(sysMessages.get(position).getId(),
							holder.checkbox.isChecked());

					if (holder.checkbox.isChecked()) {
						checkNum++;
					} else {
						checkNum--;
					}
					delMsg.setText("删除" + "(" + checkNum + ")");
				}

			});
		}

		// A kept view may still be attached to an earlier container; detaching it first avoids
		// adding a child that already has a parent.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}

		return mainView;
	}

	@Override
	public void onResume() {
		// Reloads each time the fragment is shown, so changes to the cache made elsewhere appear.
		handleGetMessages();
		super.onResume();
	}

	private boolean flag = true;

	/**
	 * Example with 5 loaded messages and checkData true: all 5 ids map to true, checkNum becomes 5
	 * and the button reads 删除(5).
	 */
	private void doAllCheck(boolean checkData) {
		for (int i = 0; i < sysMessages.size(); i++) {
			SysMsgAdapter.getItemChecks().put(sysMessages.get(i).getId(), checkData);
		}
		if (checkData) {
			checkNum = sysMessages.size();
			checkMsg.setText("全不选");
		} else {
			checkNum = 0;
			checkMsg.setText("全选");
		}
		flag = !flag;
		dataChanged();
	}

	private void dataChanged() {
		adapter.notifyDataSetChanged();
		delMsg.setText("删除" + "(" + checkNum + ")");
	}

	/**
	 * Hides both views first, so a tag other than the two constants leaves both hidden; the
	 * no-data retry action reloads from the cache.
	 */
	private void showLoading(int tag) {
		mErrorHintView.setVisibility(View.GONE);
		mSysMessageLv.setVisibility(View.GONE);
		switch (tag) {
		case VIEW_LIST:
			mErrorHintView.hideLoading();
			mSysMessageLv.setVisibility(View.VISIBLE);
			break;
		case VIEW_NODATA:
			mErrorHintView.hideLoading();
			mErrorHintView.noData(new ErrorHintView.OperateListener() {

				@Override
				public void operate() {
					handleGetMessages();
				}
			});
		}
	}

	/**
	 * Needs onCreateView to have run, because sysMsgOper and the labels are used without a null
	 * check.
	 */
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		if(adapter!=null){
			adapter.setEditMode(this.isEditMode);
		}
		if (isEditMode) {
			sysMsgOper.setVisibility(View.VISIBLE);
		} else {
			sysMsgOper.setVisibility(View.GONE);

		}
		checkMsg.setText("全选");
		flag = true;
		delMsg.setText("删除" + "(" + 0 + ")");
		adapter.notifyDataSetChanged();
		checkNum = 0;
	}
	@Override
	public void onDestroy() {
		unRegisterBroadcast();
		super.onDestroy();
	}
	private void handleGetMessages() {
		initData();
		// Clearing first drops ids of messages no longer cached; every loaded id then starts
		// unchecked.
		SysMsgAdapter.getItemChecks().clear();
		for (int i = 0; i < sysMessages.size(); i++) {
			SysMsgAdapter.getItemChecks().put(sysMessages.get(i).getId(), false);
		}
		adapter.notifyDataSetChanged();
	}

	private void initData() {
		// A null and an empty cache entry both end in an empty list and the no-data view.
		SysMessages sms = SysMessages.getCacheSysMessage(getActivity(), userId);
		if (sms == null || sms.getSmlist().size() == 0) {
			sysMessages.clear();
			showLoading(SysMessageFragment.VIEW_NODATA);
		} else {
			sysMessages.clear();
			sysMessages.addAll(sms.getSmlist());
			Collections.reverse(sysMessages);
			showLoading(SysMessageFragment.VIEW_LIST);
		}
	}

	private void handleDeleteMessages(String ids) {

		// Order matters: the list and the cache are rebuilt from the checked map, so the map may
		// only be cleared afterwards.
		updateMsg();
		SysMsgAdapter.getItemChecks().clear();
		adapter.notifyDataSetChanged();
		sendToActivity(MessageActivity.DEL_ACTION, null);
		// The list has just been shortened, so emptiness here means every message was deleted.
		if (adapter.isEmpty()) {
			showLoading(VIEW_NODATA);
		}

	}

	private void updateMsg() {
		String ids = getCheckedItem();
		int len = sysMessages.size();
		// Removing at i shifts later items down, so i and len step back to look at the same index
		// again. Example: ids ",3,7" becomes ",3,7,", which contains ",3," but not ",37,".
		for (int i = 0; i < len; i++) {
			SysMessage sm = sysMessages.get(i);
			// ids is a comma-prefixed list, so match whole ids only
			if ((ids + ",").contains("," + sm.getId() + ",")) {
				sysMessages.remove(i);
				len--;
				i--;
			}
		}
		SysMessages sms = SysMessages.getCacheSysMessage(getActivity(), userId);
		// the cache keeps the order the messages came in; the list shows it reversed
		List<SysMessage> kept = new ArrayList<SysMessage>(sysMessages);
		Collections.reverse(kept);
		sms.setSmlist(kept);
		SysMessages.setCacheSysMessage(getActivity(), userId, sms);
	}

	/**
	 * Builds ",id1,id2" from the checked entries in the map's iteration order; with none checked
	 * the builder stays empty and null is returned.
	 */
	private String getCheckedItem() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, Boolean> entry : SysMsgAdapter.getItemChecks().entrySet()) {
			if (entry.getValue()) {
				sb.append(",").append(entry.getKey());
			}
		}

		return StringUtils.isEmpty(sb.toString()) ? null : sb.toString();
	}

	private class Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(KdActions.ACTION_MAIN_UPDATE_SYSMESSAGE)) {
				handleGetMessages();
			}
		}

	}

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(KdActions.ACTION_MAIN_UPDATE_SYSMESSAGE);
		msgBroadcast = new Broadcast();
		// Registered on the activity, so it outlives view re-creation until onDestroy removes it.
		getActivity().registerReceiver(msgBroadcast, filter);
	}

	private void unRegisterBroadcast() {
		if (msgBroadcast != null) {
			getActivity().unregisterReceiver(msgBroadcast);
			// Reset so that a second call does nothing.
			msgBroadcast = null;
		}
	}

}
