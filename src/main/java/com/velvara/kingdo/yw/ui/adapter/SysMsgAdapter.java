/*
 * Binds SysMessage rows with an edit-mode checkbox whose checked state is read from a static map
 * keyed by message id. Because the map is static, every instance shares it: each constructor call
 * replaces it with a new empty map, and setItemChecks swaps it for all instances. setEditMode
 * fills the map with false for every current message, and getView then reads each row's state from
 * it.
 */
package com.velvara.kingdo.yw.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.bean.SysMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SysMsgAdapter extends BaseAdapter {
	private Context context; //运行上下文
	private List<SysMessage> sysMessages;  // 数据集合
	/**
	 * Static, so constructing another SysMsgAdapter discards the selection held for any existing
	 * one.
	 */
	private static Map<Integer, Boolean> itemChecks;
	private boolean isEditMode = false;

	public SysMsgAdapter(Context context, List<SysMessage> sysMessages) {
		this.sysMessages = sysMessages;
		this.context = context;
		itemChecks = new HashMap<Integer, Boolean>();
	}
	
	/**
	 * Sets every current message id to false. Ids already in the map for messages no longer in the
	 * list are kept.
	 */
	private void initData() {  
        for (int i = 0; i < sysMessages.size(); i++) {  
        	getItemChecks().put(sysMessages.get(i).getId(), false);  
        }
    }  
	

	@Override
	public int getCount() {
		return sysMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return sysMessages.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SysMessage sm = sysMessages.get(position);
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sysmsg, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.checkbox = (CheckBox) convertView.findViewById(R.id.msg_item_check);
			listItemView.mTime = (TextView) convertView.findViewById(R.id.msg_time);
			listItemView.mContent = (TextView) convertView.findViewById(R.id.msg_content);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		if (isEditMode) {  
			listItemView.checkbox.setVisibility(CheckBox.VISIBLE);  
        } else {  
        	listItemView.checkbox.setVisibility(CheckBox.GONE);  
        }
		
		// Precondition: the map must hold an entry for this id, put there by setEditMode on a
		// non-empty list or by setItemChecks. A missing entry makes get return null, and unboxing
		// it throws NullPointerException.
		listItemView.checkbox.setChecked(getItemChecks().get(sm.getId()));
		listItemView.mTime.setText(sm.getMsgDate());
		listItemView.mContent.setText(sm.getContent());
		return convertView;
	}
	
	
	public static Map<Integer, Boolean> getItemChecks() {
		return itemChecks;
	}


	/**
	 * Replaces the map for every instance at once; getView then reads checked state from the given
	 * map.
	 */
	public static void setItemChecks(Map<Integer, Boolean> itemChecks) {
		SysMsgAdapter.itemChecks = itemChecks;
	}


	public void setEditMode(boolean isEditMode) {
		// An empty list only stores the mode; otherwise every current message is reset to
		// unchecked. Visible rows change only when they are bound again.
		this.isEditMode = isEditMode;
		if (sysMessages.size() == 0) {
			return;
		} else {
			initData();
		}
	}

	/**
	 * Public holder for a row's checkbox and two text views, found once per inflated row.
	 */
	public static class ListItemView{ // 自定义控件集合
		public CheckBox checkbox;
		public TextView mTime;
		public TextView mContent;
	}
}
