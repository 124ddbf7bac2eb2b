/*
 * Drives SilentLivenessActivity and LivenessActivity under Robolectric against the attendance
 * server stub, checking which sign requests reach server.signs and what each screen does next.
 * silent() builds the silent screen from projectIntent. signsIn feeds one frame at a time through
 * the cameraProxy field until the sign count rises, then checks the new record's name and the
 * worker card. The last test takes SilentLiveWorkerAttendImpl from the attendImpl field and calls
 * it directly, to reach each failure branch of the sign answer.
 */
package com.privovia.workersign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.privovia.workersign.activity.sign.NoMatchingActivity;
import com.privovia.workersign.activity.silent.LivenessActivity;
import com.privovia.workersign.activity.silent.SilentLivenessActivity;
import com.privovia.workersign.global.GlobalContants;
import com.privovia.workersign.impl.silentlivenessimpl.SilentLiveWorkerAttendImpl;
import com.privovia.workersign.stubs.AttendanceServer;
import com.privovia.workersign.utils.SDCardUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * Sign-in through SilentLivenessActivity and LivenessActivity, joined to
 * SilentLiveWorkerAttendImpl and the liveness SDKs, and the sign answer's branches.
 */
public class LivenessScreensTest extends AppTestSupport {

    private SilentLivenessActivity silent() {
        return Robolectric.buildActivity(SilentLivenessActivity.class, projectIntent(SilentLivenessActivity.class)).setup().get();
    }

    /**
     * The count is taken before feeding so a second sign in the same test is checked on its own
     * record. For example, after one sign, before is 1 and signs.get(1) is read.
     */
    private void signsIn(Activity screen, int face, String name) {
        int before = server.signs.size();
        waitUntil("the sign", () -> {
            feed(screen, "cameraProxy", face, 1);
            return server.signs.size() > before;
        });
        assertEquals(name, server.signs.get(before).get("name"));
        waitUntil("the worker card", () -> name.equals(workerCardName()));
    }

    @Test
    public void silentLivenessSignsInThenDetectsAgain() {
        SilentLivenessActivity screen = silent();
        signsIn(screen, ZHANGSAN_FACE, "张三");
        // A plain sign-in sends machineType 2.
        assertEquals("2", server.signs.get(0).get("machineType"));
        assertEquals("P1001", server.signs.get(0).get("projectId"));
        // The worker card clears after 3 s, and a second sign must then work, which shows
        // detection started again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(workerCardName());
        signsIn(screen, ZHANGSAN_FACE, "张三");
    }

    @Test
    public void signOutRadioSendsMachineType3() {
        SilentLivenessActivity screen = silent();
        screen.findViewById(R.id.rb_attendOut).performClick();
        signsIn(screen, ZHANGSAN_FACE, "张三");
        // Choosing the sign-out radio button changes machineType to 3.
        assertEquals("3", server.signs.get(0).get("machineType"));
    }

    @Test
    public void unknownFaceOpensNoMatchingActivity() {
        SilentLivenessActivity screen = silent();
        // Four frames of an unknown face. The started intent must carry machineType 2 and a photo
        // path that exists on disk, and no sign is sent.
        feed(screen, "cameraProxy", UNKNOWN_FACE, 4);
        waitUntil("NoMatchingActivity", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NoMatchingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P1001", next.getStringExtra("projectId"));
        assertEquals("2", next.getStringExtra("machineType"));
        assertTrue(SDCardUtils.isFileExists(next.getStringExtra("photoImageUrl")));
        assertTrue(server.signs.isEmpty());
    }

    @Test
    public void darkCameraSignsNobodyIn() {
        SilentLivenessActivity screen = silent();
        // Six dark frames and 1.5 s of waiting must produce neither a sign nor a started activity.
        feed(screen, "cameraProxy", DARK, 6);
        idleFor(1500);
        assertTrue(server.signs.isEmpty());
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void changeProjectSignsIntoThePickedProject() throws Exception {
        // Removing projectAdress from the second project checks that a project without an address
        // can still be picked. The title then shows that project's name.
        server.data.getJSONArray("projects").getJSONObject(1).remove("projectAdress");
        SilentLivenessActivity screen = silent();
        screen.findViewById(R.id.tv_changepro).performClick();
        waitUntil("the project dialog", () -> !dialogRows().isEmpty());
        clickRow(1);
        assertEquals("科技园三号楼", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        signsIn(screen, LISI_FACE, "李四");
        assertEquals("P1002", server.signs.get(0).get("projectId"));
    }

    @Test
    public void failedPhotoUploadShowsTheNetworkMessageThenDetectsAgain() throws Exception {
        SilentLivenessActivity screen = silent();
        // With the stub stopped, the photo upload fails. Frames are fed until the network toast
        // shows.
        server.stop();
        waitUntil("the network message", () -> {
            feed(screen, "cameraProxy", ZHANGSAN_FACE, 1);
            return ShadowToast.showedToast("网络异常，请检查网络");
        });
        // A fresh stub is started from the same data file, and its origin is set again because the
        // new server may listen elsewhere.
        server = AttendanceServer.start(new File("stubs/attendance-data.json"));
        GlobalContants.setServer(server.origin());
        // Detection resumes only after a 3 s delay, so the looper is run through that time first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        signsIn(screen, ZHANGSAN_FACE, "张三");
    }

    @Test
    public void photoChangeSwitchesToTheBackCamera() {
        SilentLivenessActivity screen = silent();
        // The screen opens camera 0, and btn_photochange moves it to camera 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        screen.findViewById(R.id.btn_photochange).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void actionLivenessSignsInThenScansAgain() {
        LivenessActivity screen = Robolectric.buildActivity(LivenessActivity.class, projectIntent(LivenessActivity.class)).setup().get();
        // LivenessActivity titles itself with the name of the project passed in the intent.
        assertEquals("滨江花园一期", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        signsIn(screen, ZHANGSAN_FACE, "张三");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(workerCardName());
        signsIn(screen, ZHANGSAN_FACE, "张三");
    }

    @Test
    public void signAnswerWithoutMatchOrNetworkShowsTheMessage() {
        SilentLivenessActivity screen = silent();
        SilentLiveWorkerAttendImpl impl = ReflectionHelpers.getField(screen, "attendImpl");
        // A missing photo draws the server's own message. A path under /elsewhere gives an answer
        // that is not JSON, which shows the network message. A stopped server shows that message
        // too.
        impl.upDataSignPhotoBitmap("photo_missing.jpg", "P1001");
        waitUntil("the server's message", () -> ShadowToast.showedToast("未找到签到照片"));
        GlobalContants.setServer(server.origin() + "/elsewhere");
        impl.upDataSignPhotoBitmap("photo_missing.jpg", "P1001");
        waitUntil("the network message for an answer that is no JSON", () -> ShadowToast.showedToast("网络异常，请检查网络"));
        // The toast history is cleared so the third wait cannot pass on the toast from the second
        // call.
        ShadowToast.reset();
        server.stop();
        impl.upDataSignPhotoBitmap("photo_missing.jpg", "P1001");
        waitUntil("the network message", () -> ShadowToast.showedToast("网络异常，请检查网络"));
        assertTrue(server.signs.isEmpty());
    }
}
