/*
 * Converts objects to and from JSON with Gson, registering the project's Date serializer for
 * output and its Date deserializer for input. Every call builds a fresh Gson, so calls share no
 * state.
 */
package com.velvara.kingdo.yw.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

public class GsonTool {

	// 将其他类型转换为json
	public static String toJson(Object obj) {
		final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
				new UtilDateSerializer()).setDateFormat(DateFormat.LONG)
				.create();
		return gson.toJson(obj);
	}

	// 将json转换为类
	public static <T> Object parse(String dataJsonStr, Class<T> clzz) {
		final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
				new UtilDateDeserializer()).setDateFormat(DateFormat.LONG)
				.create();
		// Null or empty input returns null without invoking Gson, which is how DataStorage and
		// PreferencesHelper report keys that were never saved.
		if (dataJsonStr != null && !"".equals(dataJsonStr)) {
			return gson.fromJson(dataJsonStr, clzz);
		} else {
			return null;
		}
	}

	// 将json转换为类
	public static <T> Object parse(String dataJsonStr, Type tp) {
		final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
				new UtilDateDeserializer()).setDateFormat(DateFormat.LONG)
				.create();
		if (dataJsonStr != null && !"".equals(dataJsonStr)) {
			return gson.fromJson(dataJsonStr, tp);
		} else {
			return null;
		}
	}
}
