/*
 * Shows the signed-in user's profile and lets the user change it: phone number, nickname, sex,
 * area and avatar, all read from preferences. Sex and area edits change the cached user first,
 * then send a parameter map to the server on a worker thread. An avatar goes from the camera or
 * the gallery to the system crop activity, then to an upload thread. Each worker thread sends back
 * a Message whose arg1 is an ACTION_ constant and whose obj is the reply or a KdException, and
 * handlerMessage routes it to a matching handle method. Nickname and password are edited in
 * separate activities opened with startActivityForResult.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.Area;
import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.ImageUtils;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.customview.ConfirmDialog;
import com.velvara.kingdo.yw.ui.customview.ConfirmDialog.ConfirmListener;
import com.velvara.kingdo.yw.ui.customview.dialog.CityDialog;
import com.velvara.kingdo.yw.ui.customview.dialog.CityDialog.CityBtnListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is the click listener for every profile row, and the suppression covers the raw
 * ResultBean types and casts in the message handlers.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class UserInfoActivity extends BaseActivity implements OnClickListener {

	private ImageView left;
	private TextView nameText;
	private TextView nicknameTv;
	private TextView sexText;
	private TextView areaText;
	private TextView exitText;
	private ImageView headImg;
	private View headImageLayout;
	private View nicknameLayout;
	private View sexLayout;
	private View areaLayout;
	private View modifypwdLayout;

	// One picker instance serves every area edit, and its listener is attached once in initView.
	private CityDialog cityDialog = new CityDialog();
	// The index into this array is the sex code sent to the server: 0 is "女" and 1 is "男",
	// matching initData, which shows "男" only for "1".
	private static final String[] SEXS = { "女", "男" };
	// Side length in pixels of the square crop output and of the thumbnail decoded for upload.
	private static final int CROP = 200;
	// 存放照片的文件夹
	private final static String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/Kingdo/image/";

	// Request body shared by sex and area updates; each edit clears it first so fields from an
	// earlier edit are not sent again.
	private Map<String, Object> params = new HashMap<String, Object>();

	// 上传服务器的头像地址
	private String protraitPath;
	// Camera output location, set in getCameraTempFile and later handed to the crop activity as
	// its input.
	private Uri origUri;
	private Uri cropUri;
	// The crop output file, which uploadNewPhoto checks for existence and sends to the server.
	private File protraitFile;
	// Thumbnail decoded from the cropped file; it is shown in headImg only after the server
	// accepts the upload.
	private Bitmap protraitBitmap;
	// Cached profile whose fields are changed before the server replies; it is written back to
	// preferences only on success.
	private User user;

	// A gallery pick returns under BYCROP and a camera shot under BYCAMERA, and both lead to
	// cropping; the crop result returns under BYSDCARD, which starts the upload.
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
	public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	public static final int REQUEST_CODE_GETIMAGE_BYCROP = 2;
	public static final int REQUEST_CODE_EDIT_PWD = 3;
	public static final int REQUEST_CODE_EDIT_NICK = 4;
	// Values carried in Message.arg1 that tell handlerMessage which worker thread finished.
	public static final int ACTION_UPLOAD_PIC = 1;
	public static final int ACTION_UPDATE_USERINFO = 2;
	public static final int ACTION_USER_LOGOUT = 3;

	private ViewStub viewStubModifyPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window feature requests
		// after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_detail);
		initView();
		initData();

	}

	private void initView() {
		left = (ImageView) findViewById(R.id.user_detail_back);
		left.setOnClickListener(this);

		headImageLayout = findViewById(R.id.headimg_layout);
		headImageLayout.setOnClickListener(this);
		headImg = (ImageView) findViewById(R.id.headimg);

		nameText = (TextView) findViewById(R.id.username_txt);
		nicknameLayout = findViewById(R.id.nickname_layout);
		nicknameTv = (TextView) findViewById(R.id.nickname_txt);

		nicknameLayout.setOnClickListener(this);
		sexLayout = findViewById(R.id.sex_layout);
		sexText = (TextView) findViewById(R.id.sex_txt);
		sexLayout.setOnClickListener(this);

		areaLayout = findViewById(R.id.area_layout);
		areaText = (TextView) findViewById(R.id.area_txt);
		areaLayout.setOnClickListener(this);

		modifypwdLayout = findViewById(R.id.modifypwd_layout);
		modifypwdLayout.setOnClickListener(this);

		exitText = (TextView) findViewById(R.id.exit);
		exitText.setOnClickListener(this);

		/**************************** 城市地址 ****************************/
		cityDialog.setCityBtnListener(new CityBtnListener() {
			@Override
			public void pressCityBtn(int position) {
				// Reads the chosen place from the static Area fields; any position other than
				// BTN_OK saves nothing.
				switch (position) {
				// Only BTN_OK saves the selection; every other position leaves the user unchanged.
				case CityDialog.BTN_OK:
					user.setProvince(Area.mCurrentProviceName);
					user.setCity(Area.mCurrentCityName);
					user.setCounty(Area.mCurrentDistrictName);

					user.setProvinceStr(Area.mCurrentProviceName);
					user.setCityStr(Area.mCurrentCityName);
					user.setCountyStr(Area.mCurrentDistrictName);

					// Display names go into user, but the server receives codes from
					// Area.mCodeDatasMap; the city key is province name plus city name, so "P" and
					// "C" give "PC", and an empty city sends "".
					params.clear();
					params.put("id", user.getId());
					params.put("province",
							Area.mCodeDatasMap.get(Area.mCurrentProviceName));
					if (StringUtils.isEmpty(Area.mCurrentCityName))
						params.put("city", "");
					else
						params.put(
								"city",
								Area.mCodeDatasMap
										.get(Area.mCurrentProviceName
												+ Area.mCurrentCityName));
					// The county code is mCurrentCode, or an empty string when it is null.
					params.put("county", (Area.mCurrentCode == null) ? ""
							: Area.mCurrentCode);

					updateUserInfo(params);
					break;
				default:
					break;
				}
			}

		});
	}

	private void initData() {
		// Reloads the user from preferences on every call, so calling this after a failed update
		// drops the local edits to the previous user object.
		user = PreferencesHelper.getInstance(kdApplication).getUserInfo();
		nicknameTv.setText(StringUtils.isEmpty(user.getUserName()) ? "未填写"
				: user.getUserName());

		// Joins the non-empty area parts with single spaces: province "P", empty city and county
		// "X" give "P X", and all empty gives "".
		String Province, City, County;
		if (StringUtils.isEmpty(user.getProvinceStr()))
			Province = "";
		else
			Province = user.getProvinceStr() + " ";
		if (StringUtils.isEmpty(user.getCityStr()))
			City = "";
		else
			City = user.getCityStr() + " ";
		if (StringUtils.isEmpty(user.getCountyStr()))
			County = "";
		else
			County = user.getCountyStr();
		areaText.setText(Province + City + County);

		// Only "1" shows "男"; "0", null or any other value shows "女".
		sexText.setText("1".equals(user.getSex()) ? "男" : "女");
		nameText.setText(user.getPhoneNo());

		// The placeholder drawable is used when no picture path is stored, and it is also the
		// fallback passed to loadImage.
		if (StringUtils.isEmpty(user.getRealPicPath())) {
			headImg.setImageResource(R.drawable.user_nologin);
		} else {
			ImageUtils.loadImage(headImg, user.getRealPicPath(),
					R.drawable.user_nologin);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that Utils.isFastDoubleClick reports as too quick are ignored.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.user_detail_back:
				Utils.closeInputMethod(this);
				finish();
				break;
			case R.id.headimg_layout:
				// The picture menu is inflated on the first tap only; after that, setVisibility on
				// the ViewStub is forwarded to the inflated layout, which is how the GONE and
				// VISIBLE calls hide and show it.
				if (viewStubModifyPic == null) {
					viewStubModifyPic = (ViewStub) findViewById(R.id.modify_picture);
					View inflatedView = viewStubModifyPic.inflate();
					final TextView cancel = (TextView) inflatedView
							.findViewById(R.id.select_cancel);
					final TextView selectPicture = (TextView) inflatedView
							.findViewById(R.id.photo_album);
					final TextView selectCamera = (TextView) inflatedView
							.findViewById(R.id.photo_camera);
					final RelativeLayout backarea = (RelativeLayout) inflatedView
							.findViewById(R.id.blankarea);
					backarea.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							viewStubModifyPic.setVisibility(View.GONE);
						}
					});
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							viewStubModifyPic.setVisibility(View.GONE);
						}
					});
					selectPicture.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The menu is hidden after the picker launches; the picked image comes
							// back through onActivityResult.
							startImagePick();
							viewStubModifyPic.setVisibility(View.GONE);
						}
					});
					selectCamera.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							startActionCamera();
							viewStubModifyPic.setVisibility(View.GONE);
						}
					});
				}

				viewStubModifyPic.setVisibility(View.VISIBLE);
				break;
			case R.id.nickname_layout: {
				Intent intent = new Intent(this, EditNickActivity.class);
				startActivityForResult(intent, REQUEST_CODE_EDIT_NICK);
				break;
			}
			case R.id.sex_layout: {
				AlertDialog sexDialog = new AlertDialog.Builder(this).setTitle(
						"性别").setItems(SEXS,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Tapping the choice already stored returns without a request;
								// otherwise the dialog index becomes the code, so choosing "男"
								// (index 1) sends sex "1".
								String sex = user.getSex();
								if (sex != null
										&& sex.equals("" + whichButton))
									return;

								user.setSex("" + whichButton);

								params.clear();
								params.put("id", user.getId());
								params.put("sex", "" + whichButton);
								updateUserInfo(params);
							}
						}).create();
				sexDialog.show();
				break;
			}
			case R.id.area_layout: {
				cityDialog.showCityPicker(this);
				break;
			}
			case R.id.modifypwd_layout: {
				Intent intent = new Intent(this, EditPwdActivity.class);
				startActivityForResult(intent, REQUEST_CODE_EDIT_PWD);
				break;
			}
			case R.id.exit: {
				ConfirmDialog.showDialog(this, "退出账户", "确定退出当前账户？",
						new ConfirmListener() {
							@Override
							public void confirm() {
								// The id is read from the current user when the user confirms, not
								// when the dialog opens.
								final Long id = user.getId();
								userLogout(id);
							}
						});
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 从图库获取图片
	 */
	private void startImagePick() {
		// The gallery result comes back under REQUEST_CODE_GETIMAGE_BYCROP, and onActivityResult
		// sends it on to cropping.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCROP);
	}

	/**
	 * 启动手机相机拍摄照片作为头像
	 */
	private void startActionCamera() {
		// 指定开启系统相机的Action
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 加载一个临时路径，存放拍后的照片，拍后经剪辑后存放到指定的路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		// The photo is written to the file chosen by getCameraTempFile, whose Uri is kept in
		// origUri for the crop step.
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
	}

	/**
	 * 处理剪切头像
	 */
	private void startActionCrop(Uri uri) {
		// Requests a 1:1 crop scaled to CROP×CROP (200×200) pixels, written to a new timestamped
		// file in FILE_SAVEPATH; the result returns under REQUEST_CODE_GETIMAGE_BYSDCARD.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(uri));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	@SuppressLint("SimpleDateFormat")
	private Uri getCameraTempFile() {
		// Creates the save folder if needed; without mounted external storage it shows a toast and
		// returns null, leaving the path fields unchanged.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
			return null;
		}
		// 用当前时间给取得的图片命名
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()); // 取当前系统时间作为文件名,格式为：年月日时分秒
		// The name is a 14-digit local timestamp, year through seconds, plus ".jpg", so two
		// captures in the same second get the same name.
		String cropFileName = timeStamp + ".jpg";
		// 裁剪头像的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		// Both Uris point at the camera file here; getUploadTempFile later replaces cropUri and
		// protraitPath with the crop output, while origUri stays on the photo.
		origUri = cropUri;
		return this.cropUri;
	}

	/**
	 * 用当前时间给取得的图片命名//格式为：年月日时分秒
	 */
	@SuppressLint("SimpleDateFormat")
	private Uri getUploadTempFile(Uri uri) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
			return null;
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());

		// Tries the non-standard Uri form first and then the content resolver lookup; the source
		// extension is kept, and "jpg" is used when none is found.
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

		// 如果是标准Uri
		if (StringUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		String ext = ImageUtils.getImageFormat(thePath);
		ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
		// 照片命名
		String cropFileName = timeStamp + "." + ext;
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		return this.cropUri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code, so backing out of the
		// crop starts no upload.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_GETIMAGE_BYCAMERA:
			startActionCrop(origUri);// 拍照后裁剪
			break;
		case REQUEST_CODE_GETIMAGE_BYCROP:
			// data.getData() is the content Uri of the picked image.
			startActionCrop(data.getData());// 选图后裁剪
			break;
		case REQUEST_CODE_GETIMAGE_BYSDCARD:
			uploadImage(data);
			break;
		case REQUEST_CODE_EDIT_PWD:
			showToast("密码修改成功");
			break;
		case REQUEST_CODE_EDIT_NICK:
			// The new nickname is read again from preferences rather than taken from the result
			// Intent.
			user = PreferencesHelper.getInstance(kdApplication).getUserInfo();
			nicknameTv.setText(StringUtils.isEmpty(user.getUserName()) ? "未填写"
					: user.getUserName());
			showToast("昵称修改成功");
			break;
		default:
			break;
		}
	}

	/**
	 * 上传新照片
	 */
	private void uploadImage(Intent data) {
		// The upload starts only when the crop result carries extras, but uploadNewPhoto reads the
		// saved file, not the extras.
		Bundle extra = data.getExtras();
		if (extra != null) {
			uploadNewPhoto();
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		// Messages that arrive after finish() are dropped, so no dialogs or toasts are shown on a
		// closing activity.
		if (isFinishing())
			return;
		switch (msg.arg1) {
		case ACTION_UPLOAD_PIC:
			handlePicMsg(msg.obj);
			break;
		case ACTION_UPDATE_USERINFO:
			handleUpdateUserInfo(msg.obj);
			break;
		case ACTION_USER_LOGOUT:
			handleUserLogout(msg.obj);
			break;
		default:
			break;
		}
	}

	private void handlePicMsg(Object obj) {
		hideWaitDialog();
		if (obj != null) {
			if (obj instanceof ResultBean) {
				// On success the thumbnail decoded before the upload is shown; an invalid session
				// shows the server message and opens MainActivity.
				ResultBean<User> res = (ResultBean<User>) obj;
				if (res.isSuccess()) {
					headImg.setImageBitmap(protraitBitmap);
				} else {
					if (res.getCode() == ResultBean.SESSION_INVALID) {
						Toast.makeText(this, res.getErrMsg(), Toast.LENGTH_SHORT)
								.show();
						startActivity(new Intent(this, MainActivity.class));
						return;
					}
					showToast(res.getErrMsg());
				}
			}
			if (obj instanceof KdException) {
				KdException e = (KdException) obj;
				e.makeToast(this);
			}
		}
	}

	private void handleUpdateUserInfo(Object obj) {
		hideWaitDialog();
		if (obj != null) {
			if (obj instanceof ResultBean) {
				ResultBean res = (ResultBean) obj;
				if (res.isSuccess()) {
					// Only a successful reply saves the locally edited user to preferences.
					PreferencesHelper.getInstance(this).setUserInfo(user);
					showToast("更新成功");
				} else {
					if (res.getCode() == ResultBean.SESSION_INVALID) {
						Toast.makeText(this, res.getErrMsg(), Toast.LENGTH_SHORT)
								.show();
						// An invalid session logs out locally and returns to MainActivity,
						// skipping the initData refresh below.
						kdApplication.Logout();
						startActivity(new Intent(this, MainActivity.class));
						return;
					}
					showToast(res.getErrMsg());
				}
			}
			if (obj instanceof KdException) {
				KdException e = (KdException) obj;
				e.makeToast(this);
			}
			// Refreshes every field from preferences after any reply or exception, which restores
			// the stored values when the update failed.
			initData();
		}
	}

	private void handleUserLogout(Object obj) {
		hideWaitDialog();
		if (obj != null) {
			if (obj instanceof ResultBean) {
				ResultBean res = (ResultBean) obj;
				// On success the local logout runs and the activity closes; a failure leaves the
				// user signed in.
				if (res.isSuccess()) {
					showToast("注销成功");
					kdApplication.Logout();
					finish();
				} else {
					showToast(res.getErrMsg());
				}
			}
			if (obj instanceof KdException) {
				KdException e = (KdException) obj;
				e.makeToast(this);
			}
		}
	}

	/**
	 * 上传新照片到服务器
	 */
	private void uploadNewPhoto() {

		showWaitDialog("正在上传头像...");

		// If the crop file is missing, only a toast is shown here, and the thread below then acts
		// on whether protraitBitmap is null.
		if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
			protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, CROP,
					CROP);
		} else {
			showToast("图像不存在，上传失败");
		}

		// 上传至服务器
		new Thread() {

			@Override
			public void run() {
				// The network call runs on this thread; on success the server's picture path is
				// saved with the bitmap and stored in the cached user before the message is
				// posted.
				if (protraitBitmap != null) {
					Message msg = new Message();
					try {
						Long id = user.getId();
						ResultBean<User> res = NetClient.updatePortrait(
								kdApplication, id, protraitFile.getName(),
								protraitFile);
						if (res.isSuccess()) {
							ImageUtils.saveImage(UserInfoActivity.this, res
									.getData().getRealPicPath(),
									protraitBitmap);
							user.setRealPicPath(res.getData().getRealPicPath());
							PreferencesHelper.getInstance(kdApplication)
									.setUserInfo(user);
						}
						msg.obj = res;
					} catch (KdException e) {
						msg.obj = e;
					} catch (IOException e) {
						// On IOException msg.obj stays null, so handlePicMsg only hides the wait
						// dialog.
						e.printStackTrace();
					}
					msg.arg1 = ACTION_UPLOAD_PIC;
					getHandler().sendMessage(msg);
				} else {
					hideWaitDialog();
					showToast("图像不存在，上传失败");
				}
			};
		}.start();
	}

	// params is the shared field map, and it is read on the worker thread.
	private void updateUserInfo(final Map<String, Object> params) {
		showWaitDialog("正在更新...");

		new Thread() {

			@Override
			public void run() {
				// The reply or KdException goes back as msg.obj with arg1 set to
				// ACTION_UPDATE_USERINFO, and handleUpdateUserInfo hides the wait dialog.
				Message msg = new Message();
				try {
					ResultBean res = NetClient.updateUserInfo(kdApplication,
							params);
					msg.obj = res;
				} catch (KdException e) {
					msg.obj = e;
				}
				msg.arg1 = ACTION_UPDATE_USERINFO;
				getHandler().sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 注销账号
	 */
	private void userLogout(final Long id) {
		showWaitDialog("正在注销...");

		new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					// This device's JPush registration ID is sent to the logout call together with
					// the user id.
					String registrationID = JPushInterface
							.getRegistrationID(UserInfoActivity.this);
					ResultBean res = NetClient.userLogout(kdApplication, id,
							registrationID);
					msg.obj = res;
				} catch (KdException e) {
					msg.obj = e;
				}
				msg.arg1 = ACTION_USER_LOGOUT;
				getHandler().sendMessage(msg);
			}
		}.start();
	}
}
