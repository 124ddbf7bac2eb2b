/*
 * Sends HTTP requests through OkHttp: plain GET, multipart form POST, JSON POST and multipart
 * uploads of images compressed before sending. Every request method builds a fresh client and
 * executes the call synchronously, so callers must stay off Android's main thread. Each method
 * returns the body text and turns an IOException into null after printing it. doPostWithFile runs
 * addToken, then appendBodyFile and addParamsFile, which turn lists of image paths into JPEG parts
 * capped at 150 KB. doJsonPostWithFile instead compresses with Luban and sends each image as a
 * "photo" part.
 */
package com.privovia.workersign.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.privovia.workersign.global.GlobalContants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import top.zibin.luban.Luban;

public class WebOkHttpApi {
    public static final MediaType TYPE_JSON = MediaType
            .parse("application/json; charset=utf-8");
    public static final MediaType TYPE_NORMAL = MediaType
            .parse("text/plain; charset=utf-8");
    public static final MediaType TYPE_PHICTURE = MediaType
            .parse("multipart/form-data; charset=utf-8");
    /**
     * Sent as the type of every compressed image part, whatever the file's actual format.
     */
    private static final MediaType TYPE_IMAGE = MediaType.parse("image/*");

    /**
     * Uses the URL as given, with a 10 s connect and 20 s read timeout. It returns the body even
     * for error statuses, and null only when the call throws.
     */
    public static String doGet(String url) {

        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        try {
            Response response = call.execute();
            // string() reads the entire body into memory and closes it.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The URL is used unchanged; params become multipart form parts through appendBody.
     */
    public static String doPost(String url, Map<String, Object> params) {
        RequestBody body = appendBody(params);

        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        try {
            Response response = call.execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String doPostWithFile(Context context, String url, Map<String, String> params, Map<String, List<String>> imageParams) {
        // The device fields go both into the query string and into params, with deviceInfo as raw
        // JSON because isDecode is false. If params is null, addToken fills a map of its own, so
        // those fields then appear only in the URL.
        url = addToken(GlobalContants.WEB_API + url, params, false);

        // Copied into an Object-valued map because addParamsFile stores List<File> values in it;
        // the caller's map never receives them.
        Map<String, Object> paramsObj = new HashMap<>();
        if (params != null) {
            paramsObj.putAll(params);
        }

        RequestBody body = appendBodyFile(context, paramsObj, imageParams);

        // A default OkHttpClient, so this upload uses OkHttp's default timeouts rather than the 10
        // s/20 s used elsewhere.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).post(body).build();

        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    public static RequestBody appendBody(Map<String, Object> params) {
        // OkHttp's multipart builder refuses to build a body with no parts, so params needs at
        // least one entry.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addParams(builder, params);
        return builder.build();
    }

    public static void addParams(MultipartBody.Builder builder, Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        for (String key : params.keySet()) {
            Object ob = params.get(key);
            // A File is streamed from disk as a part named by the key, with its file name and a
            // content type guessed from the path.
            if (ob instanceof File) {
                File file = (File) ob;
                builder.addFormDataPart(key, file.getName(),
                        RequestBody.create(MediaType.parse(guessMimeType(file.getAbsolutePath())), file));
            } else if (ob instanceof List) {
                try {
                    // The cast is unchecked, and list parts get the index appended to the key: key
                    // "img" with two files yields "img0" and "img1". A non-File element throws
                    // inside the try, which skips the rest of that list but keeps parts already
                    // added.
                    List<File> files = (List<File>) ob;
                    for (int i = 0; i < files.size(); i++) {
                        File file = files.get(i);
                        builder.addFormDataPart(key + i, file.getName(),
                                RequestBody.create(MediaType.parse(guessMimeType(file.getAbsolutePath())), file));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other value is sent as its string form; a null value is sent as the text
                // "null".
                builder.addFormDataPart(key, ob + "");
            }
        }


    }

    /**
     * Serialises params with fastjson and posts them as a JSON body to a path under
     * GlobalContants.WEB_API.
     */
    public static String doJsonPost(String path, Map<String, String> params) {
        String url = GlobalContants.WEB_API + path;

        String requestBodyJson = JSON.toJSONString(params);
        RequestBody requestBody = RequestBody.create(TYPE_JSON, requestBodyJson);

        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Call call = mOkHttpClient.newCall(request);
        try {
            Response response = call.execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }


    public static String doJsonPostWithFile(Context mContext, String path, Map<String, String> params, Map<String, String> filePath) {
        String url = GlobalContants.WEB_API + path;
        // Mutates the caller's map, so params must be non-null and will still hold this field
        // afterwards.
        params.put("privatization", "0");
        Set<Map.Entry<String, String>> entries = params.entrySet();
        Iterator<Map.Entry<String, String>> entryIterator = entries.iterator();

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        while (entryIterator.hasNext()) {
            Map.Entry<String, String> next = entryIterator.next();
            bodyBuilder.addFormDataPart(next.getKey(), next.getValue());
        }
        if (filePath != null) {
            // 添加图片数据，来自本地中
            Set<Map.Entry<String, String>> filePaths = filePath.entrySet();
            for (Map.Entry<String, String> entry : filePaths) {
                try {
                    // Luban compresses the file, and only the first file of its result is sent.
                    List<File> files = Luban.with(mContext).load(new File(entry.getValue())).get();
                    RequestBody fileBody = RequestBody.create(TYPE_IMAGE, files.get(0));

                    // Every image shares the part name "photo"; the map key becomes the part's
                    // file name, which is how the server can tell images apart.
                    bodyBuilder.addFormDataPart("photo", entry.getKey(), fileBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    // One failed compression abandons the whole request before anything is sent.
                    return null;
                }
            }
        }


        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).post(bodyBuilder.build()).build();
        Call call = mOkHttpClient.newCall(request);
        try {
            Response response = call.execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }


    public static RequestBody appendBodyFile(Context context, Map<String, Object> params, Map<String, List<String>> imageParams) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addParamsFile(context, builder, params, imageParams);
        return builder.build();
    }

    /**
     * imageParams must be non-null, since its keys are read first.
     */
    public static void addParamsFile(Context context, MultipartBody.Builder builder, Map<String, Object> params, Map<String, List<String>> imageParams) {

        for (String key : imageParams.keySet()) {
            List<String> files = imageParams.get(key);
            List<File> fileList = new ArrayList<>();
            for (String str : files) {
                fileList.add(new File(str));
            }
            // An image key equal to an existing form key replaces that text value with the file
            // list.
            params.put(key, fileList);
        }


        // This check runs after the image lists were inserted, so it only returns early when both
        // maps were empty.
        if (params == null || params.isEmpty()) {
            return;
        }
        for (String key : params.keySet()) {
            Object ob = params.get(key);
            if (ob instanceof File) {
                File file = (File) ob;
                builder.addFormDataPart(key, file.getName(),
                        RequestBody.create(MediaType.parse(guessMimeType(file.getAbsolutePath())), file));
            } else if (ob instanceof List) {
                try {
                    List<File> files = (List<File>) ob;
                    for (int i = 0; i < files.size(); i++) {
                        File file = files.get(i);
                        // A file that cannot be decoded is skipped without adding a part.
                        Bitmap bitmap = ImageUtils.getScreenImageBitmap(context, file.getAbsolutePath());
                        if (bitmap != null) {
                            ByteArrayOutputStream compressImage = new ByteArrayOutputStream();
                            int quality = 100;
                            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, compressImage);
                            // Lower the JPEG quality step by step until the image fits within 150 KB
                            while (compressImage.toByteArray().length / 1024 > 150 && quality > 0) {
                                compressImage.reset();
                                // Drops quality by 10 per pass until the integer kilobyte count is
                                // 150 or less, or quality reaches 0. For example, a 400 KB result
                                // at 100 is re-encoded at 90, 80 and so on. The check tests only
                                // the KB quotient, so up to 151,551 bytes still passes.
                                quality -= 10;
                                compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, compressImage);

                            }
                            // If the last encode failed, this file is dropped silently and the
                            // request still goes out without it.
                            if (compressed) {
                                RequestBody fileBody = RequestBody.create(TYPE_IMAGE, compressImage.toByteArray());
                                // Unlike addParams, every file in a list uses the same part name
                                // key, with the file's own name.
                                builder.addFormDataPart(key, file.getName(), fileBody);
                                bitmap.recycle();
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception skips the remaining files of this key only; the other keys are
                    // still added.
                    e.printStackTrace();
                }
            } else {
                builder.addFormDataPart(key, ob + "");
            }
        }


    }

    /**
     * Looks the path's extension up in the JDK file-name map; an unknown or missing extension
     * falls back to application/octet-stream.
     */
    public static String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * Appends the device parameters to both the URL query and the params map.
     */
    public static String addToken(String url, Map<String, String> params,
                                  boolean isDecode) {
        // A null map is replaced locally, so the caller still holds null and sees only the
        // returned URL.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("device", "2");
        // Starts a fresh query with "?", so the url passed in must not already contain one.
        url += "?device=2";
        params.put("oemType", "1");
        url += "&oemType=1";
        params.put("deviceType", "2");
        url += "&deviceType=2";
        Map deviceInfo = new HashMap<String, String>();
        deviceInfo.put("DEVICE", Build.DEVICE);
        deviceInfo.put("SDKVERSION", Build.VERSION.SDK);
        deviceInfo.put("MODEL", Build.MODEL);
        deviceInfo.put("PRODUCT", Build.PRODUCT);
        // With isDecode true, the percent-encoded deviceInfo JSON goes into both the map and the
        // URL; with false, the raw JSON text goes into both.
        if (isDecode) {
            try {
                params.put("deviceInfo",
                        URLEncoder.encode(new Gson().toJson(deviceInfo),
                                "UTF-8"));
                url += "&deviceInfo="
                        + URLEncoder.encode(new Gson().toJson(deviceInfo),
                        "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            params.put("deviceInfo", new Gson().toJson(deviceInfo));
            url += "&deviceInfo=" + new Gson().toJson(deviceInfo);
        }
        return url;
    }

}
