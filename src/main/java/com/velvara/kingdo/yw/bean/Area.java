/*
 * Static lookup tables for a province, city and district picker. initProvinceDatas fills them once
 * from the bundled JSON, and every caller in the process shares them. Names are the keys, so
 * callers must pass names exactly as the asset spells them.
 */
package com.velvara.kingdo.yw.bean;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * 省市区数据，读自 assets/area.json：[{name, code, cities: [{name, code, districts: [{name, code}]}]}]
 */
public class Area {

	/** 所有省名 */
	public static String[] mProvinceDatas;
	/** 省名 - 该省的市名 */
	public static Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** 省名+市名 - 该市的区名 */
	public static Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** 省名、省名+市名、区名 - 编码 */
	public static Map<String, String> mCodeDatasMap = new HashMap<String, String>();

	/**
	 * This selection state is not set by this class; only the district name starts as "" rather
	 * than null.
	 */
	public static String mCurrentProviceName;
	public static String mCurrentCityName;
	public static String mCurrentDistrictName = "";
	/** 当前区的编码 */
	public static String mCurrentCode;

	public static void initProvinceDatas(Context context) {
		// Loads once: after a full load, every later call returns here at once.
		if (mProvinceDatas != null) {
			return;
		}
		JsonArray provinces;
		try {
			Reader in = new InputStreamReader(context.getAssets().open("area.json"), "UTF-8");
			provinces = JsonParser.parseReader(in).getAsJsonArray();
			in.close();
		} catch (IOException e) {
			// A missing or unreadable asset becomes an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
		String[] provinceNames = new String[provinces.size()];
		for (int p = 0; p < provinces.size(); p++) {
			JsonObject province = provinces.get(p).getAsJsonObject();
			String pName = province.get("name").getAsString();
			provinceNames[p] = pName;
			mCodeDatasMap.put(pName, province.get("code").getAsString());
			JsonArray cities = province.getAsJsonArray("cities");
			String[] cityNames = new String[cities.size()];
			for (int c = 0; c < cities.size(); c++) {
				JsonObject city = cities.get(c).getAsJsonObject();
				String cName = city.get("name").getAsString();
				cityNames[c] = cName;
				// Keys are plain concatenation: province "P" with city "C" is stored under "PC".
				// Districts use their name alone, so a repeated key keeps the last code read.
				mCodeDatasMap.put(pName + cName, city.get("code").getAsString());
				JsonArray districts = city.getAsJsonArray("districts");
				String[] districtNames = new String[districts.size()];
				for (int d = 0; d < districts.size(); d++) {
					JsonObject district = districts.get(d).getAsJsonObject();
					districtNames[d] = district.get("name").getAsString();
					mCodeDatasMap.put(districtNames[d], district.get("code").getAsString());
				}
				mDistrictDatasMap.put(pName + cName, districtNames);
			}
			mCitisDatasMap.put(pName, cityNames);
		}
		// Set only after every entry is read, so if parsing throws, the next call tries again.
		mProvinceDatas = provinceNames;
	}
}
