/*
 * Wraps WebApi and WebOkHttpApi with the application's conventions: it prefixes the configured
 * base address and adds the device type, OEM type and device-info fields. GET parameters are
 * appended to the query string, and POST parameters are converted into form pairs. The image
 * helpers choose a default size cap of 150 KB. A missing OkHttp answer is turned into an
 * IOException.
 */
package com.privovia.workersign.utils;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.privovia.workersign.global.ConfigureContants;
import com.privovia.workersign.global.GlobalContants;
import com.privovia.workersign.utils.httputils.WebHelperUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class WebUtil {
    /**
     * params is ignored; the path is resolved against APP_WEB_API rather than WEB_API.
     */
    public static String doGetWithout(String url, Map<String, String> params)
            throws NetworkErrorException, IOException {
        url = GlobalContants.APP_WEB_API + url;
        return WebApi.doGet(url);
    }

    public static String doGet(String url, Map<String, String> params) throws NetworkErrorException,
            ClientProtocolException, IOException {
        url = GlobalContants.WEB_API + url;
        // Device fields are added only when params is non-null; a null map sends the bare URL.
        if (params != null) {
            params.put("deviceType", "2");
            params.put("oemType", "1");
            Map deviceInfo = new HashMap<String, String>();
            deviceInfo.put("DEVICE", Build.DEVICE);
            deviceInfo.put("SDKVERSION", Build.VERSION.SDK);
            deviceInfo.put("PRODUCT", Build.PRODUCT);
            deviceInfo.put("version", ConfigureContants.VERSION_NAME);
            try {
                // deviceInfo is URL-encoded here because it is placed into the query string.
                params.put("deviceInfo", URLEncoder.encode(new Gson().toJson(deviceInfo), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Log.i("url", "Get的URL:" + url + "?" + WebHelperUtils.getParams(params));

            // The query string is built from params, which the caller's map still holds
            // afterwards, device fields included.
            return WebApi.doGet(url + "?" + WebHelperUtils.getParams(params));
        }
        return WebApi.doGet(url);
    }

    public static String doPost(String url, Map<String, String> params)
            throws ParseException, IOException {
        url = GlobalContants.WEB_API + url;
        if (params != null) {
            params.put("deviceType", "2");
            params.put("oemType", "1");
            Map deviceInfo = new HashMap<String, String>();
            deviceInfo.put("DEVICE", Build.DEVICE);
            deviceInfo.put("SDKVERSION", Build.VERSION.SDK);
            deviceInfo.put("PRODUCT", Build.PRODUCT);
            deviceInfo.put("version", ConfigureContants.VERSION_NAME);
            // Left as raw JSON because WebApi.doPost form-encodes every pair in UTF-8.
            params.put("deviceInfo", new Gson().toJson(deviceInfo));
        } else {
            // A null map posts with no body and no device fields.
            return WebApi.doPost(url, null);
        }
        List<NameValuePair> param = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            param.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return WebApi.doPost(url, param);
    }

    public static String doPostWithImage(Context context, String url,
                                         Map<String, String> params, Map<String, String> imageParams)
            throws ParseException, IOException {
        // Uses the default cap of 150 KB per image.
        return WebApi.doPostWithImage(context, url, params, imageParams, 150);
    }

    public static String doPostWithImage(Context context, String url,
                                         Map<String, String> params, Map<String, String> imageParams,
                                         int imageSize) throws ParseException, IOException {
        return WebApi.doPostWithImage(context, url, params, imageParams,
                imageSize);
    }

    public static String doJsonPostWithImage(Context context, String url,
                                             Map<String, String> params, Map<String, String> imageParams)
            throws ParseException, IOException{
        String result = WebOkHttpApi.doJsonPostWithFile(context, url, params, imageParams);
        // WebOkHttpApi returns null both on a network failure and on a failed image compression,
        // so either case surfaces here as an IOException.
        if (result == null) {
            throw new IOException("no answer from " + url);
        }
        return result;
    }
}
