/*
 * Builds the settings screen, where every row shares one click handler that routes by view id to
 * other screens, to cache clearing or to an update check. initdata shows the installed version
 * name and the combined size of the app's files and cache directories. The notification and
 * feedback rows open their screens only when kdApplication reports a login; otherwise
 * LoginActivity opens.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.AppUpdateManager;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.Utils;

import java.io.File;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements OnClickListener {

    private ImageView left;
    private View feedbackView;
    private View notifyView;
    private View cacheView;
    private View aboutView;

    private TextView cachesize;
    private View ipview;

    private View versionview;
    private TextView versionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_setting);
	initView();
    }

    private void initView() {
	left = (ImageView) findViewById(R.id.setting_back);
	left.setOnClickListener(this);

	feedbackView = findViewById(R.id.feedback_layout);
	feedbackView.setOnClickListener(this);

	ipview = findViewById(R.id.ip_layout);
	ipview.setOnClickListener(this);

	versionview = findViewById(R.id.version_layout);
	versionview.setOnClickListener(this);

	versionTv = (TextView) findViewById(R.id.version_no);
	cacheView = findViewById(R.id.clearcache_layout);
	cachesize = (TextView) findViewById(R.id.tv_cache_size);
	cacheView.setOnClickListener(this);
	aboutView = findViewById(R.id.about_layout);
	aboutView.setOnClickListener(this);

	notifyView = findViewById(R.id.notify_layout);
	notifyView.setOnClickListener(this);

	initdata();
    }

    /**
     * Sizes of getFilesDir and getCacheDir are summed; a total of 0 keeps the "0KB" default, and
     * any larger total is rendered by StringUtils.formatFileSize.
     */
    public void initdata() {
	PackageInfo info = kdApplication.getPackageInfo();
	versionTv.setText("当前版本：" + info.versionName);
	long fileSize = 0;
	String cacheSize = "0KB";
	File filesDir = getFilesDir();
	File cacheDir = getCacheDir();

	fileSize += StringUtils.getDirSize(filesDir);
	fileSize += StringUtils.getDirSize(cacheDir);
	if (fileSize > 0)
	    cacheSize = StringUtils.formatFileSize(fileSize);
	cachesize.setText(cacheSize);
    }

    @Override
    public void onClick(View v) {
	// Taps that Utils.isFastDoubleClick() judges repeats are dropped for every row.
	if (!Utils.isFastDoubleClick()) {
	    switch (v.getId()) {
	    case R.id.notify_layout:
		// Without a login the user is sent to LoginActivity instead, and this screen stays open
		// either way.
		if (kdApplication.isLoginFlag()) {
		    Intent intentn = new Intent(SettingActivity.this,
			    NotifyActivity.class);
		    startActivity(intentn);
		} else {
		    Intent intentnl = new Intent(SettingActivity.this,
			    LoginActivity.class);
		    startActivity(intentnl);
		}
		break;
	    case R.id.setting_back:
		Utils.closeInputMethod(this);
		finish();
		break;
	    case R.id.clearcache_layout:
		kdApplication.clearAppCache();
		Toast.makeText(this, "缓存清除成功", Toast.LENGTH_SHORT).show();
		// The label is set to "0KB" directly instead of being measured again through initdata.
		cachesize.setText("0KB");
		break;
	    case R.id.ip_layout:
		Intent intentip = new Intent(SettingActivity.this,
			IPActivity.class);
		startActivity(intentip);
		break;
	    case R.id.version_layout:
		// The update check is handed to the shared AppUpdateManager, with this activity as
		// context.
		AppUpdateManager.getInstance().getAppInfo(this, true);
		break;
	    case R.id.feedback_layout:
		if (kdApplication.isLoginFlag()) {
		    Intent intent = new Intent(SettingActivity.this,
			    FeedBackActivity.class);
		    startActivity(intent);
		} else {
		    Intent intentn = new Intent(SettingActivity.this,
			    LoginActivity.class);
		    startActivity(intentn);
		}

		break;
	    case R.id.about_layout:
		Intent in = new Intent(SettingActivity.this,
			AboutActivity.class);
		startActivity(in);
		break;
	    default:
		break;
	    }
	}
    }

    @Override
    public void handleFragmentEvent(int msgId, Bundle data) {

    }

}
