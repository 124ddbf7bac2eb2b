/*
 * Tests the app's HTTP helpers against the test server at GlobalContants.WEB_API: the HttpUtil
 * builder with a typed HttpCallback, the WebUtil and WebOkHttpApi posts and uploads, and the
 * cookie store in WebHelperUtils. The upload tests chain two calls. facePhoto writes a JPEG, the
 * upload returns a stored photo name, and signByFace signs in with that name and reads back the
 * worker. The assertion therefore checks that the uploaded image can be used for a sign-in, not
 * only that the upload answered. Callback results arrive asynchronously, so those tests poll with
 * waitUntil instead of reading a return value.
 */
package com.privovia.workersign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.privovia.workersign.domain.ProjectEntry;
import com.privovia.workersign.domain.ProjectInfo;
import com.privovia.workersign.global.GlobalContants;
import com.privovia.workersign.utils.WebOkHttpApi;
import com.privovia.workersign.utils.WebUtil;
import com.privovia.workersign.utils.httputils.HttpCallback;
import com.privovia.workersign.utils.httputils.HttpUtil;
import com.privovia.workersign.utils.httputils.WebHelperUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * HttpUtil with its typed callback, and the other request helpers.
 */
public class RequestHelpersTest extends AppTestSupport {

    /**
     * Writes a 480×640 JPEG of one solid colour into the external cache directory and returns its
     * absolute path, for use as an upload file.
     */
    private String facePhoto() throws IOException {
        File file = new File(app.getExternalCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            // The OR with 0xff000000 forces the alpha byte to full so the pixel is opaque; the
            // other three bytes come from ZHANGSAN_FACE as they stand.
            bitmap.eraseColor(0xff000000 | ZHANGSAN_FACE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Posts a face sign-in for project P1001 and returns entry.worker.name; if any of these levels
     * is missing, a JSONException is thrown and the calling test fails.
     */
    private String signByFace(String photoName) throws Exception {
        Map<String, String> sign = new HashMap<>();
        sign.put("face", photoName);
        sign.put("projectId", "P1001");
        return new JSONObject(WebOkHttpApi.doJsonPost("facesign/employees/insertEmployeesFaceSign/v4", sign))
                .getJSONObject("entry").getJSONObject("worker").getString("name");
    }

    @Test
    public void httpUtilGetParsesTheEntryForOnSuccess() {
        // setup() takes the activity through create, start and resume, so it can be used as a live
        // context for the request and its callback.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ProjectInfo> projects = new ArrayList<>();
        // The class token handed to the constructor is the type that onSuccess receives; the test
        // reads entry.result from it.
        HttpCallback<ProjectEntry> callback = new HttpCallback<ProjectEntry>(ProjectEntry.class) {
            @Override
            public void onSuccess(ProjectEntry entry) {
                projects.addAll(entry.result);
            }
        };
        HttpUtil.with(activity).baseUrl(GlobalContants.WEB_API).url("subproject/project/queryScopeProjectV2").get()
                .putParam("baiduLongitude", 113.3245).putParam("baiduLatitude", 23.1291).execute(callback);
        // onSuccess runs after execute returns, so the test polls until the list fills, then
        // checks the count and order the server sent.
        waitUntil("the projects", () -> !projects.isEmpty());
        assertEquals(3, projects.size());
        assertEquals("P1001", projects.get(0).getProjectId());
        assertEquals("湖南省长沙市岳麓区", projects.get(2).getProjectAdress());
    }

    @Test
    public void httpUtilPostWithAnotherCodeToastsTheMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HttpCallback<ProjectEntry> callback = new HttpCallback<ProjectEntry>(ProjectEntry.class) {
            @Override
            public void onSuccess(ProjectEntry entry) {
                // A respCode of 90002 must not reach onSuccess; the test expects the answer's
                // message to be toasted instead.
                throw new AssertionError("90002 is not success");
            }
        };
        // Given the activity so that the toasts awaited below have a context.
        callback.setmContext(activity);
        HttpUtil.with(activity).baseUrl(GlobalContants.WEB_API).url("versionCheck/versionCheckFace").post()
                .putParam("versionParam", "1.0.0").execute(callback);
        waitUntil("the message", () -> "有新版本".equals(latestToast()));
        // With the server stopped, the same request fails at the network level, so the awaited
        // toast changes to the network-error text.
        server.stop();
        HttpUtil.with(activity).baseUrl(GlobalContants.WEB_API).url("versionCheck/versionCheckFace").post()
                .putParam("versionParam", "1.0.0").execute(callback);
        waitUntil("the network message", () -> "网络异常，请检查网络".equals(latestToast()));
    }

    @Test
    public void webUtilUploadsACompressedImageThatSignsIn() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("code", "10013");
        // doPostWithImage takes a map from form field to file path.
        JSONObject answer = new JSONObject(WebUtil.doPostWithImage(app, "comm/photo/uploadPhotoSingle/v2",
                params, Collections.singletonMap("photo", facePhoto())));
        // Here respCode "1" is the success answer, unlike the 90002 of the version check.
        assertEquals("1", answer.getString("respCode"));
        assertEquals("张三", signByFace(answer.getJSONObject("entry").getString("result")));
    }

    @Test
    public void okHttpGetPostAndFileUploadReachTheServer() throws Exception {
        JSONObject split = new JSONObject(WebOkHttpApi.doGet(GlobalContants.WEB_API + "verify/face/faceProbability/v1"));
        assertEquals(75, split.getJSONObject("entry").getInt("senseTime"));
        Map<String, Object> form = new HashMap<>();
        form.put("versionParam", "1.1.3");
        // doPost sends a form of Object values; version 1.1.3 gets the same 90002 answer as 1.0.0
        // does elsewhere.
        assertEquals("90002", new JSONObject(WebOkHttpApi.doPost(GlobalContants.WEB_API + "versionCheck/versionCheckFace", form))
                .getString("respCode"));
        // doPostWithFile maps each field to a list of paths, so one field can carry several files.
        JSONObject upload = new JSONObject(WebOkHttpApi.doPostWithFile(app, "comm/photo/uploadPhotoSingle/v2",
                new HashMap<>(), Collections.singletonMap("photo", Collections.singletonList(facePhoto()))));
        assertEquals("张三", signByFace(upload.getJSONObject("entry").getString("result")));
        Map<String, String> fields = new HashMap<>();
        fields.put("versionParam", "1.0.0");
        // An empty file map still sends the plain fields and gets the version check's normal 90002
        // answer.
        assertEquals("90002", new JSONObject(WebOkHttpApi.doPostWithFile(app, "versionCheck/versionCheckFace",
                fields, Collections.emptyMap())).getString("respCode"));
    }

    @Test
    public void cookiesOfAnAnswerAreKept() throws Exception {
        // The answer comes from a plain Apache client so that the raw Set-Cookie header can be
        // read; splitting on ';' keeps only name=value.
        HttpResponse response = new DefaultHttpClient().execute(new HttpGet(GlobalContants.WEB_API + "verify/face/faceProbability/v1"));
        String session = response.getFirstHeader("Set-Cookie").getValue().split(";")[0];
        WebHelperUtils.saveCookies(response);
        assertTrue(WebHelperUtils.getCookies().contains(session));
        // The random value ends in "==" to check that an '=' inside a value is kept. The random
        // path checks that attributes such as Path are dropped rather than stored as cookie text.
        String value = UUID.randomUUID() + "==";
        String path = "/" + UUID.randomUUID();
        BasicHttpResponse withAttributes = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        withAttributes.addHeader("Set-Cookie", "token=" + value + "; Path=" + path);
        WebHelperUtils.saveCookies(withAttributes);
        assertTrue(WebHelperUtils.getCookies().contains("token=" + value));
        assertFalse(WebHelperUtils.getCookies().contains(path));
    }
}
