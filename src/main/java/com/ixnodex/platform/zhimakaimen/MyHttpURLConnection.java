package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Requests to the app's server. Callers run these off the UI thread. The session travels in the
 * cookie that MyCookieManager keeps for the server's host, so WebActivity's pages share it and
 * clearCookie ends it.
 */
public class MyHttpURLConnection {
	private static final int TIMEOUT = 15000;

	MyCookieManager myCookieManager;

	public MyHttpURLConnection(Activity activity) {
		myCookieManager = new MyCookieManager(activity);
	}

	/**
	 * GET with the params as the query. Returns the answer body, or null when the request fails.
	 */
	public String getServerReturnString(String url, Map<String, Object> params) {
		String query = encodeParams(params);
		if (!query.isEmpty()) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		return request(url, "GET", null);
	}

	/**
	 * Form POST of the params. Returns the answer body, or null when the request fails.
	 */
	public String postServerReturnString(String url, Map<String, Object> params) {
		return request(url, "POST", encodeParams(params));
	}

	private String encodeParams(Map<String, Object> params) {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(MySecurity.URLEncode(param.getKey())).append('=')
						.append(MySecurity.URLEncode(String.valueOf(param.getValue())));
			}
		}
		return query.toString();
	}

	private String request(String url, String method, String body) {
		HttpURLConnection connection = null;
		try {
			URL httpURL = new URL(url);
			connection = (HttpURLConnection) httpURL.openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setUseCaches(false);
			String cookie = myCookieManager.getCookie(httpURL);
			if (cookie != null && !cookie.isEmpty()) {
				connection.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			MyApplication.headers = connection.getHeaderFields();
			for (Map.Entry<String, List<String>> header : MyApplication.headers.entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
					for (String setCookie : header.getValue()) {
						myCookieManager.addCookie(httpURL, setCookie);
					}
				}
			}
			if (code != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
