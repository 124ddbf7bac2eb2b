/*
 * Stand-in for the action liveness SDK: the session engine, a plain stand-in. Each NV21 frame is judged by the face
 * convention of com.privovia.workersign.stubs.Faces: a frame showing a face advances the
 * current action (blink, then open mouth) by half; after both actions the session passes
 * (status 2); twenty frames in a row without a face fail it (status 3). The frame's result is
 * returned as JSON for datatype.b; the first frame after a finished session starts a new one.
 */
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

import android.graphics.Rect;

import com.privovia.workersign.stubs.Faces;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class b {
    private static final int[] ACTIONS = {1, 2};
    private static final int NO_FACE_LIMIT = 20;

    private int index;
    private int[] progress = new int[ACTIONS.length];
    private int noFaceFrames;
    private boolean finished = true;
    private final List<c.a> actionImages = new ArrayList<>();
    private final List<c.a> recentImages = new ArrayList<>();

    public synchronized String a(byte[] nv21, int[] imageConfig, int frameId, long capturedTime, int quality, boolean saveImage) {
        if (finished) {
            finished = false;
            index = 0;
            progress = new int[ACTIONS.length];
            noFaceFrames = 0;
            actionImages.clear();
            recentImages.clear();
        }
        int width = imageConfig[0];
        int height = imageConfig[1];
        Rect face = Faces.findFace(nv21, width, height);
        int status = 1;
        boolean changed = false;
        if (face != null) {
            noFaceFrames = 0;
            c.a image = new c.a(Faces.nv21ToArgb(nv21, width, height), width, height);
            recentImages.add(image);
            if (recentImages.size() > 3) {
                recentImages.remove(0);
            }
            progress[index] = Math.min(100, progress[index] + 50);
            if (progress[index] == 100) {
                actionImages.add(image);
                if (index == ACTIONS.length - 1) {
                    status = 2;
                } else {
                    index++;
                    changed = true;
                }
            }
        } else if (++noFaceFrames >= NO_FACE_LIMIT) {
            status = 3;
        }
        finished = status != 1;
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 0);
            json.put("status", status);
            json.put("changed", changed);
            json.put("index", index);
            json.put("actions", new JSONArray(Arrays.asList(ACTIONS[0], ACTIONS[1])));
            JSONArray progressJson = new JSONArray();
            for (int value : progress) {
                progressJson.put(value);
            }
            json.put("progress", progressJson);
            json.put("detail", face == null ? 1 : 0);
            json.put("details", new JSONArray());
            if (face != null) {
                json.put("leftEye", point(face.left + face.width() * 0.3, face.top + face.height() * 0.4));
                json.put("rightEye", point(face.left + face.width() * 0.7, face.top + face.height() * 0.4));
                json.put("mouthCenter", point(face.exactCenterX(), face.top + face.height() * 0.8));
                json.put("chin", point(face.exactCenterX(), face.bottom));
            }
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONArray point(double x, double y) throws JSONException {
        return new JSONArray().put(x).put(y);
    }

    /**
     * The image of each finished action.
     */
    public synchronized c c() {
        return new c(actionImages);
    }

    /**
     * The last count face frames.
     */
    public synchronized c a(int count) {
        return new c(recentImages.subList(Math.max(0, recentImages.size() - count), recentImages.size()));
    }

    /**
     * Packs a passed session. The stand-in packs plain JSON, unencrypted.
     */
    public String a(String token, String clientInfo, String imagesJson, String silenceImagesJson, int version) throws JSONException {
        JSONObject pack = new JSONObject();
        pack.put("version", version);
        pack.put("token", token);
        pack.put("client", new JSONObject(clientInfo));
        pack.put("images", new JSONObject(imagesJson));
        pack.put("silence_images", new JSONObject(silenceImagesJson));
        return pack.toString();
    }

    /**
     * Writes data to dir/name; an empty dir is the working directory.
     */
    public void a(byte[] data, String dir, String name) {
        try (FileOutputStream out = new FileOutputStream(new File(dir.isEmpty() ? "." : dir, name))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
