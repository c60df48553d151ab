/*
 * Lets the user view and change the server host the app talks to. The field is prefilled from the
 * stored preference, and saving writes the new value back and rebuilds the application's URL
 * header before the screen closes.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.Utils;

public class IPActivity extends BaseActivity implements OnClickListener{

	//返回按钮
	private ImageView left;
	//输入ip
	private EditText  ip_edit;
	//保存
	private TextView ip_save;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_ip);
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
		left = (ImageView)findViewById(R.id.ip_back);
		left.setOnClickListener(this);
		
		ip_edit = (EditText)findViewById(R.id.ip_edit);
		// Shows the currently stored value so the user edits it rather than retyping it.
		ip_edit.setText(PreferencesHelper.getInstance(KdApplication.context()).getIP());
		
		ip_save = (TextView)findViewById(R.id.ip_save);
		ip_save.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Drops taps that come too soon after the previous one, so one save is not handled twice.
		if (Utils.isFastDoubleClick()) {
    		return;
    	}
		
		switch (v.getId()) {
		case R.id.ip_back:
			IPActivity.this.finish();
			break;
		case R.id.ip_save:{
			String ip = ip_edit.getText().toString();
			if(StringUtils.isEmpty(ip)){
				Toast.makeText(v.getContext(), "ip不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else {
				PreferencesHelper.getInstance(KdApplication.context()).setIP(ip);
				// Rebuilds the base URL by placing the typed text between the http scheme and the
				// /kingdo path; emptiness is the only check made before this.
				KdApplication.setUrlHeader("http://"+ip+"/kingdo");
				IPActivity.this.finish();
			}
		}
		default:
			break;
		}
	}
}
