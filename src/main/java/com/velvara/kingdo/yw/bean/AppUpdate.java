/*
 * Holds the latest-version data that AppUpdateManager reads.
 */
package com.velvara.kingdo.yw.bean;

/**
 * 最新版本信息
 */
public class AppUpdate {

	private int versionCode;
	private String versionName;
	private String description;
	private String downloadUrl;

	/**
	 * Compared with the installed versionCode; only a larger value offers an update.
	 */
	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Opened directly with java.net.URL to download the APK.
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
