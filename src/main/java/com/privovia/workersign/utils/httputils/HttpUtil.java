/*
 * Fluent builder for one HTTP request: with() creates it, the setters choose the base URL, path,
 * method and parameters, and execute() runs it on an AsyncTask while a loading dialog is shown.
 * Parameters are turned into strings and merged with common device fields from WebHelperUtils. GET
 * sends them as a query string and POST sends them as form pairs. The response string, or null
 * after an I/O failure, goes to the optional HttpCallback on the UI thread.
 */
package com.privovia.workersign.utils.httputils;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.privovia.workersign.global.ConfigureContants;
import com.privovia.workersign.utils.WebApi;
import com.privovia.workersign.view.MyLoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.message.BasicNameValuePair;

public class HttpUtil {

	private HttpUtil(Context context) {
		mContext = context;
	}

	public static HttpUtil with(Context context) {
		return new HttpUtil(context);
	}

	private String mUrl;

	private final int REQUEST_CODE_GET = 18;
	private final int REQUEST_CODE_POST = 19;
	/**
	 * Defaults to GET; get() and post() only switch this flag, so the last call wins.
	 */
	private int REQUEST_CODE = REQUEST_CODE_GET;

	/**
	 * defaultBaseUrl
	 */
	private String mBaseUrl = "https://sign.example/webapi/";

	public HttpUtil baseUrl(String baseUrl) {
		mBaseUrl = baseUrl;
		return this;
	}

	public HttpUtil url(String url) {
		mUrl = url;
		return this;
	}

	public HttpUtil get() {
		REQUEST_CODE = REQUEST_CODE_GET;
		return this;
	}

	public HttpUtil post() {

		REQUEST_CODE = REQUEST_CODE_POST;
		return this;
	}

	/**
	 * Accumulates across putParam and putParams calls; a repeated key replaces its earlier value.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();

	public HttpUtil putParam(String key, Object object) {
		params.put(key, object);
		return this;
	}

	public HttpUtil putParams(Map<String, Object> map) {
		this.params.putAll(map);
		return this;
	}

	public void execute() {
		execute(null);
	}

	private Context mContext;

	public void execute(final HttpCallback httpCallback) {
		// onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
		// thread that reads this builder's fields.
		new AsyncTask<Void, Void, String>() {
			private MyLoadingDialog mDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mDialog = new MyLoadingDialog(mContext);
				mDialog.setTitle("请稍等");
				mDialog.setMessage("加载中");
				mDialog.show();
			}

			@Override
			protected String doInBackground(Void... voids) {

				if (REQUEST_CODE == REQUEST_CODE_GET) {

					try {
						Map<String, String> stringParams = new HashMap<String, String>();
						if (params.size() > 0) {
							for (Entry<String, Object> entry : params
									.entrySet()) {
								// String.valueOf turns a null value into the text "null" instead
								// of dropping the key.
								stringParams.put(entry.getKey(),
										String.valueOf(entry.getValue()));
							}
						}
						// Encoding is on for GET because the deviceInfo JSON goes into the query
						// string; the other values are appended as they are.
						Map<String, String> tokenParams = WebHelperUtils
								.addToken(mBaseUrl + mUrl, stringParams, true);
						if(tokenParams!=null){
							return WebApi.doGet(mBaseUrl + mUrl + "?"
									+ WebHelperUtils.getParams(tokenParams));
						}
						return WebApi.doGet(mBaseUrl + mUrl);

					} catch (NetworkErrorException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (REQUEST_CODE == REQUEST_CODE_POST) {
					try {
						Map<String, String> stringParams = new HashMap<String, String>();

						if (params.size() > 0) {
							for (Entry<String, Object> entry : params
									.entrySet()) {
								stringParams.put(entry.getKey(),
										String.valueOf(entry.getValue()));
							}
						}
						Map<String, String> tokenParams = WebHelperUtils
								.addToken(mBaseUrl + mUrl, stringParams, false);

						// These puts come after addToken, so this deviceInfo replaces the one
						// addToken set. The new JSON carries the app version and leaves out MODEL,
						// and it stays unencoded, as with isEncode false.
						tokenParams.put("deviceType", "2");
						tokenParams.put("oemType", "1");
						// 设备信息，以 JSON 形式提交
						Map<String, String> deviceInfomap = new HashMap<String, String>();
						deviceInfomap.put("DEVICE", Build.DEVICE);
						deviceInfomap.put("SDKVERSION", Build.VERSION.SDK);
						deviceInfomap.put("PRODUCT", Build.PRODUCT);
						deviceInfomap.put("version", ConfigureContants.VERSION_NAME);
						tokenParams.put("deviceInfo", new Gson().toJson
								(deviceInfomap));
						if (tokenParams != null) {
							// Each entry becomes one form field for WebApi.doPost.
							List<org.apache.http.NameValuePair> list = new ArrayList<org.apache.http.NameValuePair>();
							for (Entry<String, String> entry : tokenParams
									.entrySet()) {
								list.add(new BasicNameValuePair(entry.getKey(),
										entry.getValue()));
							}
							return WebApi.doPost(mBaseUrl + mUrl, list);
						}
						return WebApi.doPost(mBaseUrl + mUrl, null);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is dismissed on every outcome, including a null result, before the
				// callback runs.
				mDialog.dismiss();
				if (httpCallback != null) {
					// null: the request failed on the network or in reading the answer
					if (result == null) {
						httpCallback.onFailure(-1, "网络异常，请检查网络", null);
					} else {
						httpCallback.onResolve(result);
					}
				}
			}
		}.execute();
	}
}
