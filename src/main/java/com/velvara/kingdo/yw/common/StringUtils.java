/*
 * Static text helpers for input checks, character filtering, formatting of durations and byte
 * sizes, directory size and great-circle distance. The Pattern fields are compiled once and reused
 * by every call.
 */
package com.velvara.kingdo.yw.common;

import java.io.File;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 字符串工具：校验、过滤、时长与大小格式化、距离计算
 */
public class StringUtils {

	/**
	 * Eleven digits: 1, then one of 3 to 9, then nine more digits; null is rejected before
	 * matching.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * Six to sixteen non-whitespace characters; a space anywhere fails the whole match.
	 */
	private static final Pattern PWD = Pattern.compile("^\\S{6,16}$");
	/** 不是数字、字母、下划线和汉字的字符 */
	private static final Pattern SPECIAL = Pattern.compile("[^a-zA-Z0-9_\u4e00-\u9fa5]");

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isMobilePattern(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** 密码6-16位 */
	public static boolean isPwdPattern(String pwd) {
		return pwd != null && PWD.matcher(pwd).matches();
	}

	/** 昵称1-10个字符 */
	public static boolean isLengthPattern(String str) {
		// Length counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts
		// as two.
		return str != null && str.length() >= 1 && str.length() <= 10;
	}

	/** 去掉特殊字符 */
	public static String stringFilter(String str) {
		// Keeps ASCII letters, digits, underscore and the CJK range in the pattern, so "a b-c!"
		// becomes "abc"; a null argument throws NullPointerException.
		return SPECIAL.matcher(str).replaceAll("");
	}

	/** 秒数转为“x小时x分x秒” */
	public static String calculateTimeStr(long seconds) {
		// For example, 3725 seconds gives h=1, m=125/60=2 and s=5, so "1小时2分5秒". Zero units are
		// skipped, so 3600 gives "1小时", and 0 gives "0秒" because the last branch runs when the
		// builder is empty.
		long h = seconds / 3600;
		long m = seconds % 3600 / 60;
		long s = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (h > 0) {
			sb.append(h).append("小时");
		}
		if (m > 0) {
			sb.append(m).append("分");
		}
		if (s > 0 || sb.length() == 0) {
			sb.append(s).append("秒");
		}
		return sb.toString();
	}

	public static long getDirSize(File dir) {
		long size = 0;
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Recurses into subdirectories; a null directory, or one whose listFiles returns
				// null, adds 0.
				size += f.isDirectory() ? getDirSize(f) : f.length();
			}
		}
		return size;
	}

	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		// Each unit threshold is 1024 times the previous one: 1536 gives "1.50KB" and 1048576
		// gives "1.00MB", while sizes under 1024 print as a whole number of bytes.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024) + "MB";
		}
		return df.format(size / 1024.0 / 1024 / 1024) + "GB";
	}

	/** 两个经纬度之间的距离，单位千米 */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
		double r1 = Math.toRadians(lat1);
		double r2 = Math.toRadians(lat2);
		double a = r1 - r2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(b / 2), 2)));
		// Haversine formula on a sphere of radius 6378.137, so with degree inputs the result is in
		// kilometres.
		return s * 6378.137;
	}
}
