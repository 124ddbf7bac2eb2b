/*
 * Sends HTTP requests through Apache HttpClient: a multipart upload with JPEG-compressed images, a
 * plain GET and a URL-encoded form POST. Each request method creates its own DefaultHttpClient and
 * shuts its connection manager down in a finally block once the response has been read.
 * doPostWithImage adds the device-identifying fields and prefixes the base API address itself.
 * doGet and doPost expect a complete URL and are the layer that WebUtil builds on.
 */
package com.privovia.workersign.utils;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ByteArrayBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.privovia.workersign.global.ConfigureContants;
import com.privovia.workersign.global.GlobalContants;
import com.privovia.workersign.utils.httputils.WebHelperUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class WebApi {
    /**
     * Posts params as UTF-8 text parts and each decodable image as a JPEG part of at most about
     * imageSize KB. It returns the body on status 200 and null on any other status. It also
     * returns null, before anything is sent, if an image cannot be JPEG-encoded.
     */
    public static String doPostWithImage(Context context, String url, Map<String, String> params, Map<String, String> imageParams, int imageSize) throws ParseException, IOException {
        // The device fields are written into the caller's map, so they become form parts below and
        // remain in that map after the call.
        params.put("deviceType", "2");
        params.put("oemType", "1");
        Map deviceInfo = new HashMap<>();
        deviceInfo.put("DEVICE", Build.DEVICE);
        deviceInfo.put("SDKVERSION", Build.VERSION.SDK);
        deviceInfo.put("PRODUCT", Build.PRODUCT);
        deviceInfo.put("version", ConfigureContants.VERSION_NAME);
        // The device details travel as one form field holding their Gson JSON text, including the
        // configured version name.
        params.put("deviceInfo", new Gson().toJson(deviceInfo));
        // url is a path relative to GlobalContants.WEB_API, not a full address.
        url = GlobalContants.WEB_API + url;
        HttpClient httpClient = new DefaultHttpClient();
        // 创建httppost
        HttpPost httppost = new HttpPost(url);
        // 上传文件必须要使用MultipartEntity
        MultipartEntity multipartEntity = new MultipartEntity();
        // 添加表单数据
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                multipartEntity.addPart(entry.getKey(), new StringBody(
                        entry.getValue(), Charset.forName("UTF-8")));
            }
        }
        if (imageParams != null) {
            // 添加图片数据，来自本地中
            for (Map.Entry<String, String> entry : imageParams.entrySet()) {
                // Each value is a path loaded through ImageUtils; a null bitmap adds no part for
                // that key, and the upload goes on without it.
                Bitmap bitmap = ImageUtils.getScreenImageBitmap(context,
                        entry.getValue());
                if (bitmap != null) {
                    ByteArrayOutputStream compressImage = new ByteArrayOutputStream();
                    int quality = 100;
                    boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, compressImage);
                    // Lower the JPEG quality step by step until the image fits within imageSize KB
                    while (compressImage.toByteArray().length / 1024 > imageSize
                            && quality > 0) {
                        compressImage.reset();
                        // Quality falls by 10 per pass, so there are at most ten re-encodes,
                        // ending at 0. The size check uses integer division, so with imageSize 150
                        // a 154,000-byte result (150 in KB) already passes, and only 151 KB or
                        // more triggers another pass.
                        quality -= 10;
                        compressed = bitmap.compress(Bitmap.CompressFormat.JPEG,
                                quality, compressImage);

                    }
                    // compressed reflects only the last encode; if it is false, the whole upload
                    // is abandoned rather than sent without that image.
                    if (compressed) {
                        ByteArrayBody byteArrayBody = new ByteArrayBody(
                                compressImage.toByteArray(), "android.jpg");
                        // Recycled only after its bytes were copied into the body, so the bitmap
                        // must not be used again.
                        bitmap.recycle();
                        multipartEntity.addPart(entry.getKey(), byteArrayBody);
                    } else {
                        return null;
                    }
                }
            }
        }

        // 将上传的文件开始上传的实体内容添加到HttpPost中
        httppost.setEntity(multipartEntity);
        // 发送post请求
        HttpResponse response = httpClient.execute(httppost);
        try {
            // The body is read inside the try so that the finally block shuts the connection
            // manager down only after reading.
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
            return null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Encodes once at JPEG quality 100 with no size limit and hands the open stream to the caller.
     */
    private static ByteArrayOutputStream compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        return baos;
    }

    public static String doGet(String url) throws NetworkErrorException,
            ClientProtocolException, IOException {
        HttpClient client = new DefaultHttpClient();
        // Only the connect timeout is set (20,000 ms = 20 s); no read timeout is configured here.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        byte[] bytesUrl = url.getBytes();
        // This round-trips through the platform default charset and back as UTF-8 and does no
        // percent-encoding, so the URL must already be encoded.
        String encodedUrl = new String(bytesUrl, "UTF-8");
        HttpGet get = new HttpGet(encodedUrl);
        HttpResponse response = client.execute(get);
        try {
            InputStream in = response.getEntity().getContent();
            // The body is returned whatever the status code, decoded with the platform default
            // charset, and logged under tag "bcd".
            String res = new String(WebHelperUtils.getBytes(in));
            Log.i("bcd", res);
            in.close();
            return res;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Takes a full URL; null params send a POST with no entity.
     */
    public static String doPost(String url, List<NameValuePair> params) throws ParseException, IOException {
        System.out.println(url + "?" + params);
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        if (params != null) {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        }
        HttpResponse response = client.execute(post);
        String result = null;
        System.out.println(response);
        System.out.println(response.getStatusLine().getStatusCode());
        try {
            // Any status other than 200 leaves result null, which the caller receives as the
            // answer.
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } finally {
            client.getConnectionManager().shutdown();
        }
        return result;
    }

}
