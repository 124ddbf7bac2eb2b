/*
 * Base of the app's Robolectric tests. Before each test it starts AttendanceServer from the data
 * file, points GlobalContants at it, grants camera, storage and location permissions, sets a last
 * known GPS fix and registers a front and a back camera; after each test it stops the server. The
 * static helpers drive screens from the test thread: waitUntil and idleFor pump the main looper
 * while background threads run, feed pushes solid-colour NV21 frames through a screen's camera,
 * and dialogRows, clickRow, workerCardName and latestToast read or tap what is showing.
 */
package com.privovia.workersign;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privovia.workersign.domain.ProjectInfo;
import com.privovia.workersign.facetrackutils.CameraProxy;
import com.privovia.workersign.global.GlobalContants;
import com.privovia.workersign.stubs.AttendanceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app as its users run it: the attendance server stand-in on 127.0.0.1, location, camera and
 * permissions granted, the device at the first project of the data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * Solid RGB colours packed as 0xRRGGBB, for nv21 and feed.
     */
    protected static final int ZHANGSAN_FACE = 0xE0A080;
    protected static final int LISI_FACE = 0x80C0E0;
    protected static final int UNKNOWN_FACE = 0xF0F0F0;
    protected static final int DARK = 0x101010;

    protected AttendanceServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        // The path is relative, so tests must run with the module directory as the working
        // directory.
        server = AttendanceServer.start(new File("stubs/attendance-data.json"));
        // Every app address now points at this server's origin, before any activity is built.
        GlobalContants.setServer(server.origin());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The same point as projectCoordinate in projectIntent, given latitude first here, while
        // the intent lists longitude first.
        setLocation(23.1291, 113.3245);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(1, back);
    }

    @After
    public void stopHost() {
        // @After runs even when the test fails, so the server is always stopped.
        server.stop();
    }

    protected void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Replaces the last known GPS fix, so a test can move the device between steps.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Runs the main looper until the condition holds, while network work goes on in its threads.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // A 20-second limit in wall-clock time, because server replies are produced on real
        // threads.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idling runs main-thread work that background threads have posted; the condition is
            // checked only after that.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep lets background threads progress between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws AssertionError, ending the test with the name of what never happened.
        fail("timed out waiting for " + what);
    }

    /**
     * A liveness or track screen's intent for the first project of the data file.
     */
    protected Intent projectIntent(Class<?> screen) {
        // Two projects go in the list, and the first one matches the projectId and projectName
        // extras.
        ArrayList<ProjectInfo> projects = new ArrayList<>();
        for (String[] p : new String[][]{{"P1001", "滨江花园一期"}, {"P1002", "科技园三号楼"}}) {
            ProjectInfo info = new ProjectInfo();
            info.setProjectId(p[0]);
            info.setProjectName(p[1]);
            projects.add(info);
        }
        return new Intent(app, screen).putExtra("projectId", "P1001").putExtra("projectName", "滨江花园一期")
                .putExtra("projectCoordinate", "113.3245,23.1291").putExtra("proList", projects)
                .putExtra("baiduLongitude", "113.3245").putExtra("baiduLatitude", "23.1291");
    }

    /**
     * Hands frames of one colour to the open camera of a screen, through its preview callback.
     */
    public static void feed(Object screen, String proxyField, int color, int frames) {
        // The proxy is read from the screen's field by name, such as cameraProxy in
        // LivenessCameraActivity; that field is null while the screen is paused.
        Camera camera = ((CameraProxy) ReflectionHelpers.getField(screen, proxyField)).getCamera();
        for (int i = 0; i < frames; i++) {
            // Each call runs the screen's preview callback with a newly built frame.
            shadowOf(camera).invokePreviewCallback(nv21(color));
        }
    }

    /**
     * The worker name on the worker card that shows now, or null.
     */
    public static String workerCardName() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a showing dialog that contains the worker-name view counts, and the first such
            // dialog wins.
            TextView name = dialog.isShowing() ? dialog.findViewById(R.id.tv_show_worker_name) : null;
            if (name != null) {
                return name.getText().toString();
            }
        }
        return null;
    }

    /**
     * Runs the main looper for a while, for work that should show nothing.
     */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // This goes through waitUntil, so the looper keeps running; a value of millis above 20000
        // fails with a timeout.
        waitUntil("the time to pass", () -> System.currentTimeMillis() >= end);
    }

    public static String latestToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /**
     * The rows of the project dialog that shows now.
     */
    public static List<String> dialogRows() {
        List<String> rows = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Hidden dialogs and dialogs without the list are skipped.
            RecyclerView list = dialog.findViewById(R.id.recyclerView);
            if (list == null || !dialog.isShowing()) {
                continue;
            }
            // RecyclerView creates its row views only during layout, so the list is measured and
            // laid out at 800x2000 first; rows that fall outside that height are not returned.
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Each row must contain a projectName TextView; rows are read in child order.
                rows.add(((TextView) ((ViewGroup) list.getChildAt(i)).findViewById(R.id.projectName)).getText().toString());
            }
        }
        return rows;
    }

    /**
     * Taps row index of the project dialog that shows now.
     */
    public static void clickRow(int index) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            RecyclerView list = dialog.findViewById(R.id.recyclerView);
            if (list != null && dialog.isShowing()) {
                // getChildAt finds rows only after a layout, such as the one dialogRows performs;
                // the tap runs the row item's click listener.
                list.getChildAt(index).findViewById(R.id.item).performClick();
                return;
            }
        }
        fail("no project dialog");
    }

    /**
     * A 640x480 NV21 preview frame of one colour.
     */
    public static byte[] nv21(int rgb) {
        int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
        // Full-range BT.601 conversion: white 0xFFFFFF gives Y 255 and U, V 128; values above 127
        // become negative bytes but keep the unsigned bits NV21 expects.
        byte y = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
        byte u = (byte) Math.round(128 - 0.169 * r - 0.331 * g + 0.5 * b);
        byte v = (byte) Math.round(128 + 0.5 * r - 0.419 * g - 0.081 * b);
        // An NV21 frame holds width*height luma bytes plus half that again for chroma: 640*480*3/2
        // = 460800.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // After the Y plane, chroma alternates V then U, the NV21 order, so even offsets get
            // V.
            frame[i] = i < 640 * 480 ? y : ((i - 640 * 480) % 2 == 0 ? v : u);
        }
        return frame;
    }
}
