/*
 * Process-wide state reached through static accessors. instance and context return the object set
 * in onCreate, urlHeader holds the request base, and activities tracks every live screen through
 * lifecycle callbacks. Login state lives in PreferencesHelper, so the login methods only read or
 * write the stored User.
 */
package com.velvara.kingdo.yw.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velvara.kingdo.yw.bean.URLs;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.KdActions;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.net.NetClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局应用程序类：保存登录信息、服务器地址，管理打开的界面
 */
public class KdApplication extends Application {

	/**
	 * Null until onCreate runs; static callers such as AppUpdateManager depend on it being set
	 * first.
	 */
	private static KdApplication instance;

	/** 请求地址头，由设置中保存的服务器地址得出 */
	private static String urlHeader = URLs.HTTP + URLs.HOST;

	/** 当前打开的界面，退出时逐个关闭 */
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		String ip = PreferencesHelper.getInstance(this).getIP();
		if (!StringUtils.isEmpty(ip)) {
			setUrlHeader("http://" + ip + "/kingdo");
		}
		// The image loader gets its default setup once here, before any screen loads images.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			// Screens are added on create and removed on destroy, so the list holds the screens
			// not yet destroyed.
			public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
			public void onActivityDestroyed(Activity a) { activities.remove(a); }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		});
	}

	public static KdApplication instance() {
		return instance;
	}

	public static Context context() {
		return instance;
	}

	public static String getUrlHeader() {
		return urlHeader;
	}

	public static void setUrlHeader(String header) {
		urlHeader = header;
	}

	/** 是否已登录 */
	public boolean isLoginFlag() {
		User user = PreferencesHelper.getInstance(this).getUserInfo();
		// Logged in means a stored user with a non-null id.
		return user != null && user.getId() != null;
	}

	public void saveLoginInfo(User user) {
		PreferencesHelper.getInstance(this).setUserInfo(user);
	}

	public void cleanLoginInfo() {
		PreferencesHelper.getInstance(this).setUserInfo(null);
	}

	/** 注销：清除登录信息和cookie，并通知各界面 */
	public void Logout() {
		cleanLoginInfo();
		NetClient.cleanCookie();
		// Screens listening for ACTION_LOGOUT react after the stored user and cookie are already
		// gone.
		sendBroadcast(new Intent(KdActions.ACTION_LOGOUT));
	}

	/** 退出应用：关闭所有打开的界面 */
	public void AppExit(Context context) {
		// Iterates over a copy so the list can change while screens finish.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	public PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure an empty PackageInfo is returned. Its versionCode is 0, so any
			// positive server code counts as newer, and its versionName is null.
			return new PackageInfo();
		}
	}

	/** 清除应用缓存：文件目录和缓存目录 */
	public void clearAppCache() {
		ImageLoader.getInstance().clearMemoryCache();
		clearDir(getFilesDir());
		clearDir(getCacheDir());
	}

	private static void clearDir(File dir) {
		// listFiles is null for a missing or unreadable directory, and the method then does
		// nothing.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Children go first because File.delete fails on a directory that is not empty.
				clearDir(f);
			}
			f.delete();
		}
	}
}
