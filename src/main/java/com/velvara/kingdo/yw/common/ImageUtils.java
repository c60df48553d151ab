/*
 * Static image helpers with no shared state, so they can be called in any order. Network display
 * is handed to NetClient. The Uri helpers turn a picked image into a file path, and the bitmap
 * helpers downsample a local file or write a bitmap as PNG under the app's files directory.
 */
package com.velvara.kingdo.yw.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.velvara.kingdo.yw.net.NetClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：网络图片加载（Universal Image Loader）、本地图片的路径、缩略和保存
 */
public class ImageUtils {

	/** 加载网络图片，加载中、地址为空和失败时显示默认图片 */
	public static void loadImage(ImageView view, String url, int defaultRes) {
		NetClient.getImg(url, view, defaultRes);
	}

	/** file:// 形式的图片地址直接取其路径，其他形式返回null */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		// Any other scheme, such as content, yields null, so content Uris need
		// getAbsoluteImagePath instead.
		return "file".equals(uri.getScheme()) ? uri.getPath() : null;
	}

	/** 从媒体库查出图片的文件路径 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		// The query may return null, which is handled below; the cursor is closed in finally even
		// when reading throws, and an empty result gives null.
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** 文件扩展名，如 jpg */
	public static String getImageFormat(String path) {
		// Takes the text after the last dot and lowercases it: "a/b.JPG" gives "jpg", a path with
		// no dot gives null, and a trailing dot gives an empty string.
		if (path == null || path.lastIndexOf('.') < 0) {
			return null;
		}
		return path.substring(path.lastIndexOf('.') + 1).toLowerCase();
	}

	/** 读取本地图片，按比例缩小到不超过给定大小 */
	public static Bitmap loadImgThumbnail(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The first decode reads only the bounds. The sample doubles while a further halving still
		// covers the target on both sides: 4000x3000 aimed at 800x600 goes to 2 (2000x1500), then
		// 4 (1000x750), and stops because 500x375 is too small. Width and height should be
		// positive.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 把图片存到应用文件目录，文件名取自图片地址 */
	public static void saveImage(Context context, String url, Bitmap bitmap) throws IOException {
		File dir = new File(context.getFilesDir(), "images");
		dir.mkdirs();
		// The file name is the hex of url.hashCode() plus .png, so the same url always maps to the
		// same file and overwrites it. The stream is closed in finally even if compress throws.
		FileOutputStream out = new FileOutputStream(new File(dir, Integer.toHexString(url.hashCode()) + ".png"));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
