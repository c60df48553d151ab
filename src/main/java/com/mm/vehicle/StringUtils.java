/*
 * Single static helper that leaves printable ASCII untouched and escapes the rest.
 */
package com.mm.vehicle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL helpers for the find-car screens.
 */
public class StringUtils {

	/** Percent-encodes, as UTF-8, the characters of the URL that are not ASCII or are blanks. */
	public static String getUtf8Url(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// For example, "a b" becomes "a%20b" and "é" becomes "%C3%A9". Null input returns
			// null.
			if (c > 0x7f || c == ' ') {
				try {
					// URLEncoder writes a blank as +, so the replace turns it into %20.
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
