/*
 * Exercises the face-track screens under Robolectric: the licence check of MainActivityTR, and the
 * frame loop, sign upload and camera controls of TrackActivity, all against the attendance server
 * stub that AppTestSupport holds in server. Each TrackActivity test starts with track(), which
 * builds the activity and waits for its camera before any frame is fed. Frames are pushed through
 * feed with a face constant and a count. Results are read back from server.signs, the screen's
 * text views, toasts and started intents. The controller field is kept so a test can drive the
 * later lifecycle of the same activity.
 */
package com.privovia.workersign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceView;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privovia.workersign.activity.facetrack.MainActivityTR;
import com.privovia.workersign.activity.facetrack.TrackActivity;
import com.privovia.workersign.activity.sign.NoMatchingActivity;
import com.privovia.workersign.facetrackutils.ProgressDialogUtil;
import com.privovia.workersign.global.GlobalContants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The licence check of MainActivityTR, and face-track sign-in through TrackActivity.
 */
public class FaceTrackTest extends AppTestSupport {

    /**
     * Replaced on every call to track(); only the test that destroys the activity reads it back.
     */
    private ActivityController<TrackActivity> controller;

    private TrackActivity track() {
        // setup() runs create, start and resume, and the track_config extra of 256 is passed to
        // the activity unchanged.
        controller = Robolectric.buildActivity(TrackActivity.class,
                projectIntent(TrackActivity.class).putExtra("track_config", 256)).setup();
        TrackActivity screen = controller.get();
        // The camera may not be ready when setup() returns, so tests wait until mCameraProxy is
        // non-null before feeding frames through that field.
        waitUntil("the camera", () -> ReflectionHelpers.getField(screen, "mCameraProxy") != null);
        return screen;
    }

    /**
     * The id must name a TextView in the screen's layout, or the cast fails.
     */
    private static String text(TrackActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutLicenceTheControlsStayHidden() {
        MainActivityTR screen = Robolectric.buildActivity(MainActivityTR.class).setup().get();
        // With no licence file the check hides enter_track_btn, and the test polls for that
        // because the check does not finish within setup().
        waitUntil("the licence check", () -> screen.findViewById(R.id.enter_track_btn).getVisibility() == View.GONE);
        assertEquals(View.GONE, screen.findViewById(R.id.trackconfig_group).getVisibility());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_licensefile_hint), shadowOf(error).getMessage().toString());
        // The dialog is shown twice and dismissed once, and the first dialog must be closed
        // afterwards, so dismiss also reaches the dialog from the earlier show.
        ProgressDialogUtil progress = new ProgressDialogUtil();
        progress.show(screen, app.getString(R.string.license_initing));
        Dialog first = ShadowDialog.getLatestDialog();
        progress.show(screen, app.getString(R.string.license_initing));
        progress.dismiss();
        assertFalse(first.isShowing());
    }

    @Test
    public void trackedFaceIsDrawnAndSignedIn() {
        TrackActivity screen = track();
        // One frame is fed per poll until a sign reaches the stub, because detection may need
        // several frames before it uploads.
        waitUntil("the sign", () -> {
            feed(screen, "mCameraProxy", ZHANGSAN_FACE, 1);
            return !server.signs.isEmpty();
        });
        assertEquals("张三", server.signs.get(0).get("name"));
        assertEquals("P1001", server.signs.get(0).get("projectId"));
        assertTrue(text(screen, R.id.fpstext).startsWith("fps: "));
        // faceId:1 is the id of the only face tracked in this run.
        assertTrue(text(screen, R.id.eye_dist).endsWith("faceId:1"));
        waitUntil("the worker card", () -> "张三".equals(workerCardName()));
    }

    @Test
    public void fpsCountsTheLastSecondAfterOldTimesAreDropped() {
        TrackActivity screen = track();
        // 102 dark frames, then a 1100 ms wait, then 2 more. Times older than one second are
        // dropped, so the label shows 2, not 104.
        feed(screen, "mCameraProxy", DARK, 102);
        idleFor(1100);
        feed(screen, "mCameraProxy", DARK, 2);
        assertEquals("fps: 2", text(screen, R.id.fpstext));
    }

    @Test
    public void frameWithoutOverlayCanvasIsSkippedAndScanningGoesOn() {
        TrackActivity screen = track();
        SurfaceView overlay = screen.findViewById(R.id.surfaceViewOverlap);
        // Clearing the holder's bitmap leaves the overlay with no canvas for the next three
        // frames. It is put back so later frames can draw and the sign can still go through.
        Bitmap surface = ReflectionHelpers.getField(overlay.getHolder(), "bitmap");
        ReflectionHelpers.setField(overlay.getHolder(), "bitmap", null);
        feed(screen, "mCameraProxy", ZHANGSAN_FACE, 3);
        ReflectionHelpers.setField(overlay.getHolder(), "bitmap", surface);
        waitUntil("the sign", () -> {
            feed(screen, "mCameraProxy", ZHANGSAN_FACE, 1);
            return !server.signs.isEmpty();
        });
    }

    @Test
    public void signAnswerThatIsNoJsonScansAgainAndDestroyEndsTheTicks() {
        TrackActivity screen = track();
        // Scanning is switched off by hand so the test can see the non-JSON answer turn it back
        // on.
        ReflectionHelpers.setField(screen, "isneedscan", false);
        // Pointing the client at a path under /elsewhere makes the sign answer something other
        // than JSON.
        GlobalContants.setServer(server.origin() + "/elsewhere");
        screen.upDataSignPhotoBitmap("photo_missing.jpg", "P1001");
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("the answer", () -> !loading.isShowing());
        // Scanning is only re-enabled after a delay, so the main looper is run 3 s before the flag
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ReflectionHelpers.<Boolean>getField(screen, "isneedscan"));
        // After destroy, the tick handler must hold no message with what 18.
        Handler ticks = ReflectionHelpers.getField(screen, "handlertime");
        controller.pause().stop().destroy();
        assertFalse(ticks.hasMessages(18));
    }

    @Test
    public void unknownFaceOpensNoMatchingActivity() {
        TrackActivity screen = track();
        // A single frame of an unknown face is enough to leave for NoMatchingActivity with the
        // current project.
        feed(screen, "mCameraProxy", UNKNOWN_FACE, 1);
        waitUntil("NoMatchingActivity", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NoMatchingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P1001", next.getStringExtra("projectId"));
    }

    @Test
    public void changeProjectPicksFromTheList() {
        TrackActivity screen = track();
        screen.findViewById(R.id.tv_changepro).performClick();
        // Position 1 in the project list is the second project, P1002, which the sign request then
        // carries.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        waitUntil("the sign", () -> {
            feed(screen, "mCameraProxy", LISI_FACE, 1);
            return !server.signs.isEmpty();
        });
        assertEquals("P1002", server.signs.get(0).get("projectId"));
    }

    @Test
    public void tenSecondsWithoutFaceAsksToFaceTheCamera() {
        TrackActivity screen = track();
        // Ten seconds of idle time with no face, then one dark frame, brings up the prompt to face
        // the camera and sends no sign.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        feed(screen, "mCameraProxy", DARK, 1);
        assertEquals("请对准脸", latestToast());
        assertTrue(server.signs.isEmpty());
    }

    @Test
    public void tappingThePreviewSwitchesCamera() {
        TrackActivity screen = track();
        // A tap on the preview switches to the camera with id 1.
        screen.findViewById(R.id.surfaceViewCamera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }
}
