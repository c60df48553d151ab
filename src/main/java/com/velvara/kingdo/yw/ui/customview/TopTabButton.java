/*
 * A two-tab header for switching between system messages and push messages. It inflates
 * top_tab_button into itself and wires both buttons. A click tells the hosting MessageActivity
 * which fragment index to show, 0 for system and 1 for push. It then sets the text colours and
 * swaps both backgrounds, so the clicked tab uses its _sel drawable and the other its _nor one.
 * Nothing selects a tab on creation; until the first click the look comes from the layout.
 */
package com.velvara.kingdo.yw.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.ui.activity.MessageActivity;

public class TopTabButton extends FrameLayout {

	/**
	 * Kept so the click handlers can cast it to MessageActivity; the view must be created with
	 * that activity as its context, or a click throws ClassCastException.
	 */
	private Context context = null;
	private Button sysMsgBtn = null;
	private Button pushMsgBtn = null;
	
	public TopTabButton(Context cxt) {
		super(cxt);
		this.context = cxt;
		initView();
	}

	public TopTabButton(Context cxt, AttributeSet attrs) {
		super(cxt, attrs);
		this.context = cxt;
		initView();
	}

	public TopTabButton(Context cxt, AttributeSet attrs, int defStyle) {
		super(cxt, attrs, defStyle);
		this.context = cxt;
		initView();
	}

	/**
	 * Only the push button is exposed; sysMsgBtn has no getter.
	 */
	public Button getPushMsgBtn() {
		return pushMsgBtn;
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.top_tab_button, this);
		sysMsgBtn = (Button) findViewById(R.id.sysmsg_btn);
		pushMsgBtn = (Button) findViewById(R.id.pushmsg_btn);
		pushMsgBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MessageActivity)context).setFragmentIndicator(1);
				setSelTextColor(1);
				pushMsgBtn.setBackgroundResource(R.drawable.msg_top_right_sel);
				sysMsgBtn.setBackgroundResource(R.drawable.msg_top_left_nor);
			}
		});
		
		sysMsgBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MessageActivity)context).setFragmentIndicator(0);
				setSelTextColor(0);
				sysMsgBtn.setBackgroundResource(R.drawable.msg_top_left_sel);
				pushMsgBtn.setBackgroundResource(R.drawable.msg_top_right_nor);
			}
		});
	}
	 
	/**
	 * 设置选中Tab按钮的文字颜色
	 * 
	 * @param index 0为系统消息, 其他为推送消息
	 * 
	 */
	private void setSelTextColor(int index) {
		// Any index other than 0 selects the push tab.
		if(index==0){
			sysMsgBtn.setTextColor(getResources().getColor(R.color.head_color));
			pushMsgBtn.setTextColor(getResources().getColor(R.color.white));
		}else{
			pushMsgBtn.setTextColor(getResources().getColor(R.color.head_color));
			sysMsgBtn.setTextColor(getResources().getColor(R.color.white));
		}
		
	}
}
