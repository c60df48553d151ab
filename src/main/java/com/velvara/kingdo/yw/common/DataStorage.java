/*
 * Stores arbitrary objects as JSON strings in private SharedPreferences, keyed by a
 * caller-supplied name, with GsonTool handling both directions. saveData serializes the object and
 * commits it; getData reads the string back and parses it into the requested class.
 */
package com.velvara.kingdo.yw.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.exception.KdException;

/**
 * 数据存储
 *  
 */
public class DataStorage {

	public static <T> Object getData(Context context, String typeName,
			Class<T> classOfT) throws KdException {
		SharedPreferences preferences = context.getSharedPreferences(
				context.getString(R.string.preferences_name), Context.MODE_PRIVATE);
		// 通过json反序列化 取出数据
		String jsonData = preferences.getString(typeName, "");
		// A missing key yields the empty default, which GsonTool.parse turns into null rather than
		// an exception.
		return GsonTool.parse(jsonData, classOfT);
	}

	// 保存数据 typeName key值
	public static void saveData(Context context, String typeName, Object data) {
		SharedPreferences preferences = context.getSharedPreferences(
				context.getString(R.string.preferences_name), Context.MODE_PRIVATE);
		// 通过json序列化 保存数据
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(typeName, GsonTool.toJson(data));
		editor.commit();
	}

}
