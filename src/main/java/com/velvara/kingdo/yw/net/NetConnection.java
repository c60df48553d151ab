/*
 * Performs blocking HTTP requests over HttpURLConnection and returns the body as UTF-8 text, so it
 * must not run on the main thread. Every request goes through open, which sets timeouts and sends
 * the stored cookies, and then through read, which rejects replies other than 200, merges
 * Set-Cookie headers into the shared map and disconnects. This keeps a server session across
 * requests until cleanCookie empties the map; every use of the map holds the class lock.
 */
package com.velvara.kingdo.yw.net;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvara.kingdo.yw.application.KdApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP访问：GET、表单POST、带文件的multipart POST，会话cookie在各请求间保持
 */
public class NetConnection {

	private static final int TIMEOUT = 10 * 1000;
	private static final String UTF_8 = "UTF-8";

	/** 服务器下发的cookie，名称到值 */
	private static final Map<String, String> cookies = new LinkedHashMap<String, String>();

	public static synchronized void cleanCookie() {
		cookies.clear();
	}

	/** 把参数拼到url的查询串上 */
	public static String _MakeURL(String p_url, Map<String, Object> params) {
		StringBuilder url = new StringBuilder(p_url);
		if (url.indexOf("?") < 0) {
			url.append('?');
		}
		// Keys are appended as they are, while values are URL-encoded as UTF-8; entries with null
		// values are left out.
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (e.getValue() != null) {
				url.append('&').append(e.getKey()).append('=').append(encode(e.getValue()));
			}
		}
		return url.toString().replace("?&", "?");
	}

	public static String http_get(KdApplication app, String url) throws IOException {
		HttpURLConnection conn = open(url);
		return read(conn);
	}

	public static String http_post(KdApplication app, String url, Map<String, Object> params,
			Map<String, File> files) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		if (files == null || files.isEmpty()) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Reuses _MakeURL on an empty base: {a=1, b=2} gives "?a=1&b=2", and substring(1)
			// drops the '?'; empty params give an empty body.
			String body = _MakeURL("", params).substring(1);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(UTF_8));
			out.close();
		} else {
			// The boundary is made unique per request from the current time, and it must not occur
			// inside any part's content.
			String boundary = "----kd" + System.currentTimeMillis();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Text fields are written before the file parts, each as the value's String form; null
			// values are skipped, as in the form branch.
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getValue() != null) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(UTF_8));
				}
			}
			for (Map.Entry<String, File> e : files.entrySet()) {
				// Each file part sends the map key as the field name and the file's own name as
				// the filename, then the raw bytes, then CRLF before the next boundary.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ e.getKey() + "\"; filename=\"" + e.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
				InputStream in = new FileInputStream(e.getValue());
				copy(in, out);
				in.close();
				out.write("\r\n".getBytes(UTF_8));
			}
			// The closing boundary, ending in "--", finishes the body; read then waits for the
			// reply.
			out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
			out.close();
		}
		return read(conn);
	}

	/** 加载网络图片到ImageView */
	public static void connectToGetPhoto(String url, ImageView img, DisplayImageOptions options) {
		// Display is handed to Universal Image Loader, which loads asynchronously, so this returns
		// before the image appears.
		ImageLoader.getInstance().displayImage(url, img, options);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		// The header is built under the class lock so that a Set-Cookie merge on another thread
		// cannot change the map mid-iteration; {a=1, b=2} yields "a=1; b=2".
		synchronized (NetConnection.class) {
			if (!cookies.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> c : cookies.entrySet()) {
					sb.append(sb.length() > 0 ? "; " : "").append(c.getKey()).append('=').append(c.getValue());
				}
				conn.setRequestProperty("Cookie", sb.toString());
			}
		}
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			// getResponseCode sends the request. Any status other than 200, including other 2xx
			// codes, throws IOException with the status and url, and finally still disconnects.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + conn.getURL());
			}
			List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
			if (setCookies != null) {
				synchronized (NetConnection.class) {
					for (String c : setCookies) {
						// Only the name=value before the first ';' is kept and attributes are
						// dropped: "sid=x1; Path=/" stores sid -> x1, and an entry with no '=' or
						// with an empty name is ignored.
						String pair = c.split(";", 2)[0];
						int eq = pair.indexOf('=');
						if (eq > 0) {
							cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
						}
					}
				}
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, buf);
			in.close();
			// The whole body is buffered in memory and decoded as UTF-8, whatever charset the
			// response declares.
			return buf.toString(UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[8192];
		int n;
		// Copies in 8 KB chunks until read stops returning bytes; neither stream is closed here,
		// so callers close both.
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
	}

	private static String encode(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), UTF_8);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is guaranteed on every Java platform, so this wrap exists only to
			// satisfy the checked exception.
			throw new IllegalStateException(e);
		}
	}
}
