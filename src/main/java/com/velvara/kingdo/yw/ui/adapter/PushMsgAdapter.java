/*
 * Binds PushMessage rows with a checkbox used to pick messages while in edit mode. Checked state
 * lives in the itemChecks map supplied by the caller and keyed by message id: checking a box adds
 * id→true and unchecking removes the id, so the map holds only checked ids. The caller reads the
 * selection back through getItemChecks, and each toggle notifies the optional OnMyClickListener.
 * Calling setEditMode shows or hides the checkboxes on the next bind and empties the selection
 * whenever the list is non-empty.
 */
package com.velvara.kingdo.yw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.bean.PushMessage;

import java.util.List;
import java.util.Map;

public class PushMsgAdapter extends BaseAdapter {
	private Context context; //运行上下文
	private List<PushMessage> pushMessages;  // 数据集合
	/**
	 * Shared with the caller by reference. getView tolerates null here, but the checkbox listener
	 * and both clearing methods dereference it, so it must be non-null before any of those run.
	 */
	private Map<Integer, Boolean> itemChecks;
	private boolean isEditMode = false;
	private OnMyClickListener mListener;

	/**
	 * Callback fired after each checkbox toggle; the shown code always passes null and -1.
	 */
	public interface OnMyClickListener {
		public void onItemOperateClick(Object data, int operation);
	}
	
	public PushMsgAdapter(Context context, List<PushMessage> pushMessages , Map<Integer, Boolean> itemChecks) {
		this.pushMessages = pushMessages;
		this.context = context;
		this.itemChecks = itemChecks;
	}
	

	@Override
	public int getCount() {
		return pushMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return pushMessages.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setmListener(OnMyClickListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PushMessage pm = pushMessages.get(position);
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pushmsg, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.checkbox = (CheckBox) convertView.findViewById(R.id.pushmsg_item_check);
			listItemView.mTime = (TextView) convertView.findViewById(R.id.push_time);
			listItemView.mTitle = (TextView) convertView.findViewById(R.id.push_title);
			listItemView.mSummary = (TextView) convertView.findViewById(R.id.push_summary);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// Only takes effect on rows bound after the mode changes, so the caller must refresh the
		// list for visible rows to update.
		if (isEditMode) {
			listItemView.checkbox.setVisibility(CheckBox.VISIBLE);
		} else {
			listItemView.checkbox.setVisibility(CheckBox.GONE);
		}

		// The id rides on the checkbox tag so the listener reads the id of the row's current
		// message, not one captured earlier.
		listItemView.checkbox.setTag(pm.getId());
		if(itemChecks != null && itemChecks.containsKey(pm.getId())){
			// An id absent from the map means unchecked.
			listItemView.checkbox.setChecked(itemChecks.get(pm.getId()));
		}else{
			listItemView.checkbox.setChecked(false);
		}

		// setChecked above runs while the previous bind's listener is still attached. Because the
		// tag already holds the new id, that old listener writes the new id with the value just
		// read from the map and also notifies mListener. The listener set here then replaces it.
		listItemView.checkbox.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The tag's string form is parsed back to an int; the tag must be set
						// before any toggle, which the bind above guarantees.
						int messageId = Integer.parseInt(buttonView.getTag().toString()) ;
						if (isChecked) {//是否选中
							itemChecks.put(messageId,isChecked);
						} else {
							itemChecks.remove(messageId);
						}

						if (mListener != null) {
							mListener.onItemOperateClick(null, -1);
						}
					}
				});
		listItemView.mTime.setText(pm.getMsgDate());
		listItemView.mTitle.setText(pm.getTitle());
		listItemView.mSummary.setText(pm.getContent());
		return convertView;
	}
	
	

	public Map<Integer, Boolean> getItemChecks() {
		return itemChecks;
	}


	/**
	 * With an empty list this only stores the mode; otherwise it also clears every selection. It
	 * does not refresh the views itself.
	 */
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		if (pushMessages.size() == 0) {
			return;
		} else {
			clearCheckState();
		}
	}

	/**
	 * Unchecks every message: the map holds only checked ids, as the checkbox listener keeps it.
	 */
	private void clearCheckState() {
		itemChecks.clear();
	}

	public void removeCheckMessage(){
		// Only empties the selection map; the message list itself is left unchanged.
		itemChecks.clear();
	}

	/**
	 * Holds a row's checkbox and three text views, found once per inflated row.
	 */
	static class ListItemView { // 自定义控件集合
		CheckBox checkbox;
		TextView mTitle;
		TextView mSummary;
		TextView mTime;
	}
}
