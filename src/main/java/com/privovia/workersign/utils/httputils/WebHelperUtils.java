/*
 * Request helpers: they add common device fields to parameter maps and join maps into query
 * strings. They also store Set-Cookie headers from responses in CookieContiner and read input
 * streams into byte arrays.
 */
package com.privovia.workersign.utils.httputils;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.privovia.workersign.global.CookieContiner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class WebHelperUtils {
	/**
	 * 添加公共请求参数和设备信息
	 * 
	 * @param url
	 * @param params
	 * @param isEncode
	 * @return
	 */
	@SuppressWarnings("null")
	public static Map<String, String> addToken(String url,
			Map<String, String> params, boolean isEncode) {
		// Fills and returns the caller's own map, creating a new one only when it is null. Any
		// existing device, oemType, deviceType and deviceInfo keys are overwritten.
		if (params == null) {
			params = new HashMap<String, String>();
		}


		params.put("device", "2");
		params.put("oemType", "1");
		params.put("deviceType", "2");

		Map<String, String> deviceInfo = new HashMap<String, String>();
		deviceInfo.put("DEVICE", Build.DEVICE);
		deviceInfo.put("SDKVERSION", Build.VERSION.SDK);
		deviceInfo.put("MODEL", Build.MODEL);
		deviceInfo.put("PRODUCT", Build.PRODUCT);
		// Encoded JSON is meant for query strings; if UTF-8 encoding throws, deviceInfo is left
		// out of the map.
		if (isEncode) {
			try {
				params.put("deviceInfo", URLEncoder.encode(
						new Gson().toJson(deviceInfo), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			params.put("deviceInfo", new Gson().toJson(deviceInfo));
		}
		return params;
	}

	public static String getParams(Map<String, String> params) {
		StringBuffer stringBuffer = new StringBuffer();
		Set<Entry<String, String>> entrySet = params.entrySet();
		for (Entry<String, String> entry : entrySet) {
			stringBuffer.append(entry.getKey());
			stringBuffer.append("=");
			stringBuffer.append(entry.getValue());
			stringBuffer.append("&");
		}
		// Drops the final '&', so {a=1, b=2} gives a=1&b=2 in HashMap iteration order. Keys and
		// values are not encoded here, and the map needs at least one entry for length minus one
		// to be a valid end.
		return stringBuffer.substring(0, stringBuffer.length() - 1);

	}

	public static void saveCookies(HttpResponse response) {
		// 获取跟新cookies
		final Header[] cookies = response.getHeaders("Set-Cookie");
		if (cookies != null && cookies.length > 0) {
			for (int j = 0; j < cookies.length; j++) {
				final String[] cookieSegments = cookies[j].getValue().split(
						";");
				// The first segment is the cookie; the others are its attributes (Path, Expires...).
				final String[] nameValue = cookieSegments[0].split("=", 2);
				// Split limit 2 keeps any '=' inside the value, so "sid=a=b; Path=/" gives key sid
				// and value a=b; a segment with no '=' gets an empty value.
				String key = nameValue[0].trim();
				String value;
				if (nameValue.length > 1) {
					value = nameValue[1].trim();
				} else {
					value = "";
				}

				Log.e("123", "CooKie的Key:" + key);
				CookieContiner.getInstance().put(key, value);
			}
			// Persisted once, after every header has been stored.
			CookieContiner.getInstance().save();
		}
	}

	public static String getCookies() {
		return CookieContiner.getInstance().getCookies();
	}

	public static byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			// Copies 1024-byte chunks until read returns -1; the finally block closes the input
			// stream even when a read throws.
			while ((len = is.read(buffer, 0, buffer.length)) != -1) {
				baos.write(buffer, 0, len);
				baos.flush();
			}
		} finally {
			is.close();
		}
		baos.close();
		return baos.toByteArray();
	}

}
