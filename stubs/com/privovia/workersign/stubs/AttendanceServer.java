/*
 * Stand-in for the attendance server: a small HTTP server (NanoHTTPD) on 127.0.0.1 over the data file
 * stubs/attendance-data.json (projects, workers with their registered face colour, the latest
 * app version). It answers the app's calls under /webapi/ from the request's own values:
 * projects within radiusMeters of the coordinate, the version check, the liveness split, photo
 * upload, sign-in by face (the stored photo's mean colour nearest a worker's face colour of that
 * project, see Faces) and by ID number, worker photos and the APK. Every answer carries
 * entry.respMsg; every sign is recorded in signs.
 */
package com.privovia.workersign.stubs;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Answers the app's /webapi/ calls from a JSON data file and fixed rules, not from a real back
 * end: nearby projects, the version check, photo upload and sign-in are worked out per request,
 * and each sign is only appended to the in-memory signs list, never written back to the file.
 */
public class AttendanceServer {
    /** Largest distance between a photo's mean colour and a face colour that still matches. */
    static final double FACE_TOLERANCE = 60;

    public final JSONObject data;
    public final List<Map<String, String>> signs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final File photoDir;
    private final NanoHTTPD server;

    private AttendanceServer(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        photoDir = Files.createTempDirectory("attendance-photos").toFile();
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return handle(session);
            }
        };
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    /**
     * Starts the server on a free port of 127.0.0.1.
     */
    public static AttendanceServer start(File dataFile) throws IOException, JSONException {
        return new AttendanceServer(dataFile);
    }

    /**
     * http://127.0.0.1:port, for GlobalContants.setServer.
     */
    public String origin() {
        return "http://127.0.0.1:" + server.getListeningPort();
    }

    public void stop() {
        server.stop();
    }

    private Response handle(NanoHTTPD.IHTTPSession session) {
        String path = session.getUri().substring("/webapi/".length());
        try {
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readParams(session, params, files);
            if (path.startsWith("image/")) {
                return sendImage(path.substring("image/".length()));
            }
            if (path.startsWith("apk/")) {
                return sendApk(path.substring("apk/".length()));
            }
            JSONObject answer;
            switch (path) {
                case "subproject/project/queryScopeProjectV2":
                    answer = queryScopeProjects(params);
                    break;
                case "versionCheck/versionCheckFace":
                    answer = versionCheck(params);
                    break;
                case "verify/face/faceProbability/v1":
                    JSONObject split = data.getJSONObject("faceProbability");
                    answer = answer("1", "成功").put("senseTime", split.getInt("senseTime")).put("self", split.getInt("self"));
                    break;
                case "comm/photo/uploadPhotoSingle/v2":
                    answer = uploadPhoto(files);
                    break;
                case "facesign/employees/insertEmployeesFaceSign/v4":
                    answer = signByFace(params);
                    break;
                case "facesign/employees/insertEmployeesFaceSignByIdCard/v4":
                    answer = signByIdCard(params);
                    break;
                default:
                    return send(Response.Status.NOT_FOUND, "text/plain", new byte[0]);
            }
            Response response = send(Response.Status.OK, "application/json;charset=UTF-8",
                    wrap(answer).toString().getBytes(StandardCharsets.UTF_8));
            // Each answer sets a new random JSESSIONID, and no request's cookie is ever read, so
            // no session state links one call to the next.
            response.addHeader("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/webapi");
            return response;
        } catch (IOException | JSONException | RuntimeException e) {
            return send(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * {respCode, entry} from an entry that holds respCode until here.
     */
    private static JSONObject wrap(JSONObject entry) throws JSONException {
        Object code = entry.remove("respCode");
        return new JSONObject().put("respCode", code).put("entry", entry);
    }

    private static JSONObject answer(Object respCode, String respMsg) throws JSONException {
        return new JSONObject().put("respCode", respCode).put("respMsg", respMsg);
    }

    private JSONObject queryScopeProjects(Map<String, String> params) throws JSONException {
        double longitude = Double.parseDouble(params.get("baiduLongitude"));
        double latitude = Double.parseDouble(params.get("baiduLatitude"));
        JSONArray nearby = new JSONArray();
        JSONArray projects = data.getJSONArray("projects");
        for (int i = 0; i < projects.length(); i++) {
            JSONObject project = projects.getJSONObject(i);
            String[] coordinate = project.getString("projectCoordinate").split(",");
            if (distanceMeters(latitude, longitude, Double.parseDouble(coordinate[1]), Double.parseDouble(coordinate[0]))
                    <= data.getDouble("radiusMeters")) {
                nearby.put(project);
            }
        }
        if (nearby.length() == 0) {
            return answer("2000", "附近没有您的工程");
        }
        return answer("1", "查询成功").put("result", nearby);
    }

    static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject versionCheck(Map<String, String> params) throws JSONException {
        String version = params.get("versionParam");
        if (version == null || version.isEmpty()) {
            return answer("90003", "版本号不能为空");
        }
        JSONObject latest = data.getJSONObject("latestVersion");
        if (compareVersions(version, latest.getString("versionName")) >= 0) {
            return answer("90001", "当前已是最新版本");
        }
        JSONObject update = new JSONObject()
                .put("versionName", latest.getString("versionName"))
                .put("describe", latest.getString("describe"))
                .put("updateFileUrl", origin() + "/webapi/apk/" + latest.getString("apk"));
        return answer("90002", "有新版本").put("version", update);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private JSONObject uploadPhoto(Map<String, byte[]> files) throws JSONException, IOException {
        byte[] photo = files.get("photo");
        if (photo == null || ImageIO.read(new ByteArrayInputStream(photo)) == null) {
            return answer("0", "请上传照片");
        }
        String name = "photo_" + UUID.randomUUID() + ".jpg";
        Files.write(new File(photoDir, name).toPath(), photo);
        return answer("1", "上传成功").put("result", name);
    }

    private JSONObject signByFace(Map<String, String> params) throws JSONException, IOException {
        // Faces are matched only by colour, with no face recognition: the photo's mean RGB is
        // compared with each project worker's faceColor by straight-line distance, and the nearest
        // within FACE_TOLERANCE wins, e.g. a mean of (200,150,120) against #C8967D gives a
        // distance of 5 and matches.
        int[] color = photoColor(params.get("face"));
        if (color == null) {
            return answer(988, "未找到签到照片");
        }
        JSONObject best = null;
        double bestDistance = FACE_TOLERANCE;
        for (JSONObject worker : workersOf(params.get("projectId"))) {
            int face = Integer.parseInt(worker.getString("faceColor").substring(1), 16);
            double distance = Math.sqrt(Math.pow(color[0] - (face >> 16 & 0xff), 2)
                    + Math.pow(color[1] - (face >> 8 & 0xff), 2) + Math.pow(color[2] - (face & 0xff), 2));
            if (distance <= bestDistance) {
                best = worker;
                bestDistance = distance;
            }
        }
        if (best == null) {
            return answer(104020, "该项目未匹配到您的人脸");
        }
        return sign(best, params);
    }

    private JSONObject signByIdCard(Map<String, String> params) throws JSONException, IOException {
        // Sign-in by ID number still needs a readable uploaded photo, but the photo is never
        // compared with the worker.
        if (photoColor(params.get("face")) == null) {
            return answer(988, "未找到签到照片");
        }
        for (JSONObject worker : workersOf(params.get("projectId"))) {
            if (worker.getString("idNumber").equalsIgnoreCase(params.get("idNumber"))) {
                return sign(worker, params);
            }
        }
        return answer(1002, "该项目查无此人，请核对身份证号码");
    }

    private JSONObject sign(JSONObject worker, Map<String, String> params) throws JSONException {
        String machineType = "3".equals(params.get("machineType")) ? "3" : "2";
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, String> record = new HashMap<>();
        record.put("name", worker.getString("name"));
        record.put("idNumber", worker.getString("idNumber"));
        record.put("projectId", params.get("projectId"));
        record.put("machineType", machineType);
        record.put("photo", params.get("face"));
        record.put("time", time);
        signs.add(record);
        JSONObject card = new JSONObject().put("name", worker.getString("name")).put("time", time)
                .put("idImage", worker.getString("idImage")).put("showFlag", "0").put("msg", "");
        return answer(998, "3".equals(machineType) ? "签退成功" : "签到成功").put("worker", card);
    }

    private List<JSONObject> workersOf(String projectId) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray workers = data.getJSONArray("workers");
        for (int i = 0; i < workers.length(); i++) {
            JSONObject worker = workers.getJSONObject(i);
            JSONArray projects = worker.getJSONArray("projects");
            for (int j = 0; j < projects.length(); j++) {
                if (projects.getString(j).equals(projectId)) {
                    result.add(worker);
                }
            }
        }
        return result;
    }

    /**
     * Mean RGB of an uploaded photo, or null when there is none by that name.
     */
    private int[] photoColor(String name) throws IOException {
        File file = name == null || name.isEmpty() || name.contains("/") ? null : new File(photoDir, name);
        BufferedImage image = file != null && file.isFile() ? ImageIO.read(file) : null;
        if (image == null) {
            return null;
        }
        long[] sum = new long[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                sum[0] += rgb >> 16 & 0xff;
                sum[1] += rgb >> 8 & 0xff;
                sum[2] += rgb & 0xff;
            }
        }
        long count = (long) image.getWidth() * image.getHeight();
        return new int[]{(int) (sum[0] / count), (int) (sum[1] / count), (int) (sum[2] / count)};
    }

    private Response sendImage(String idImage) throws IOException, JSONException {
        JSONArray workers = data.getJSONArray("workers");
        for (int i = 0; i < workers.length(); i++) {
            JSONObject worker = workers.getJSONObject(i);
            if (!idImage.isEmpty() && worker.getString("idImage").equals(idImage)) {
                // The worker photo is generated, a 64 by 64 PNG filled with the worker's face
                // colour, not a stored picture of the face.
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                int face = Integer.parseInt(worker.getString("faceColor").substring(1), 16);
                for (int p = 0; p < 64 * 64; p++) {
                    image.setRGB(p % 64, p / 64, face);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return send(Response.Status.OK, "image/png", png.toByteArray());
            }
        }
        return send(Response.Status.NOT_FOUND, "text/plain", new byte[0]);
    }

    private Response sendApk(String name) throws IOException, JSONException {
        JSONObject latest = data.getJSONObject("latestVersion");
        if (!latest.getString("apk").equals(name)) {
            return send(Response.Status.NOT_FOUND, "text/plain", new byte[0]);
        }
        // The APK is a zip holding only version.txt with the version name; with no manifest in it,
        // Android cannot install it as a package.
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(latest.getString("versionName").getBytes(StandardCharsets.UTF_8));
        }
        return send(Response.Status.OK, "application/vnd.android.package-archive", apk.toByteArray());
    }

    private static Response send(Response.Status status, String type, byte[] body) {
        return NanoHTTPD.newFixedLengthResponse(status, type, new ByteArrayInputStream(body), body.length);
    }

    /**
     * The query string, and a form, multipart or JSON body (its null values left out).
     */
    private static void readParams(NanoHTTPD.IHTTPSession session, Map<String, String> params, Map<String, byte[]> files)
            throws IOException, JSONException {
        parseForm(session.getQueryParameterString(), params);
        String length = session.getHeaders().get("content-length");
        // The body is read only by its Content-Length, so a request without that header, such as a
        // chunked one, is treated as having no body.
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
        new DataInputStream(session.getInputStream()).readFully(body);
        String type = session.getHeaders().get("content-type");
        if (type == null || body.length == 0) {
            return;
        }
        if (type.startsWith("application/json")) {
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.getString(key));
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0], params, files);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                params.put(key, value);
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
