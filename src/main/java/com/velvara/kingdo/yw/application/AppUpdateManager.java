/*
 * Checks the server for a newer build, offers it, downloads it and hands it to the system
 * installer. Network work runs on plain threads, and every UI step is posted to handler on the
 * main thread. getAppInfo compares the server's versionCode with the installed one and opens
 * showUpdateDialog. The dialog's positive button starts download, which writes the APK to the
 * external cache and then opens showInstallDialog. Errors become toasts, which during the check
 * appear only when showResult is true.
 */
package com.velvara.kingdo.yw.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.bean.AppUpdate;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 版本更新：向服务器查询最新的android版本，有新版本时提示下载并安装
 */
public class AppUpdateManager {

	/**
	 * Created eagerly, so all callers share one main-thread handler.
	 */
	private static final AppUpdateManager instance = new AppUpdateManager();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static AppUpdateManager getInstance() {
		return instance;
	}

	/**
	 * @param showResult 为true时（设置中手动检查）已是最新版本或检查失败也提示，启动时的检查则不提示
	 */
	public void getAppInfo(final Activity activity, final boolean showResult) {
		new Thread() {
			@Override
			public void run() {
				try {
					final ResultBean<AppUpdate> rs = NetClient.checkVersion(KdApplication.instance());
					handler.post(new Runnable() {
						public void run() {
							AppUpdate update = rs.getData();
							// The check may outlast the screen; nothing is shown on an activity
							// that is already finishing.
							if (activity.isFinishing()) {
								return;
							}
							// For example, a server versionCode of 12 against an installed 11
							// opens the dialog. An equal 11, a failed check or a missing update
							// falls to the toast branch.
							if (rs.isSuccess() && update != null && update.getVersionCode()
									> KdApplication.instance().getPackageInfo().versionCode) {
								showUpdateDialog(activity, update);
							} else if (showResult) {
								// A successful check with nothing newer shows app_update_tip1; a
								// failed one shows the server's error message.
								Toast.makeText(activity, rs.isSuccess() ? activity.getString(
										R.string.app_update_tip1) : rs.getErrMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (final KdException e) {
					if (showResult) {
						handler.post(new Runnable() {
							public void run() {
								e.makeToast(activity);
							}
						});
					}
				}
			}
		}.start();
	}

	private void showUpdateDialog(final Activity activity, final AppUpdate update) {
		String msg = activity.getString(R.string.update_description_cversion)
				+ KdApplication.instance().getPackageInfo().versionName + "\n"
				+ activity.getString(R.string.update_description_version) + update.getVersionName() + "\n"
				+ activity.getString(R.string.update_description) + "\n" + update.getDescription() + "\n"
				+ activity.getString(R.string.update_description_end);
		new AlertDialog.Builder(activity).setTitle(R.string.app_update_title).setMessage(msg)
				.setPositiveButton(R.string.app_update_btnUpdate, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download(activity, update);
					}
				}).setNegativeButton(R.string.app_update_btnNotUpdate, null).show();
	}

	private void download(final Activity activity, final AppUpdate update) {
		Toast.makeText(activity, R.string.app_update_tip2, Toast.LENGTH_SHORT).show();
		new Thread() {
			@Override
			public void run() {
				try {
					// The file name is fixed, so each download replaces the previous file in the
					// app's external cache directory.
					final File apk = new File(activity.getExternalCacheDir(), "update.apk");
					InputStream in = new URL(update.getDownloadUrl()).openStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int n;
					// read returns -1 at the end of the stream, which ends the copy.
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					handler.post(new Runnable() {
						public void run() {
							showInstallDialog(activity, apk);
						}
					});
				} catch (final Exception e) {
					// Any failure, whether I/O or a bad URL, is wrapped by KdException.network and
					// shown as its toast on the main thread.
					handler.post(new Runnable() {
						public void run() {
							KdException.network(e).makeToast(activity);
						}
					});
				}
			}
		}.start();
	}

	private void showInstallDialog(final Activity activity, final File apk) {
		new AlertDialog.Builder(activity).setTitle(R.string.app_update_tip_downsuccess)
				.setMessage(R.string.app_update_tip_isInstall)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The APK MIME type makes the system route the file to the package
						// installer.
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
