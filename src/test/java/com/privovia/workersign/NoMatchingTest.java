/*
 * Tests NoMatchingActivity, where a worker whose face did not match signs in with an ID card
 * number. build() writes a 480 by 640 JPEG into the external cache and passes its path,
 * coordinates and machineType 3 in the intent. screen() sets the activity up and can wait until
 * its photoImage field becomes non-empty after the photo upload. submit types an ID number and
 * clicks submit. Outcomes are read from server.signs, toasts, isFinishing and whether the photo
 * file still exists.
 */
package com.privovia.workersign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovia.workersign.activity.sign.NoMatchingActivity;
import com.privovia.workersign.view.TitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sign-in by ID card on NoMatchingActivity.
 */
public class NoMatchingTest extends AppTestSupport {
    /**
     * The same path is used by every build, so each build overwrites the photo left by the one
     * before.
     */
    private File photo;

    private ActivityController<NoMatchingActivity> build() throws IOException {
        photo = new File(app.getExternalCacheDir(), "nomatch.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            // The top byte is set to 0xff so the fill colour taken from UNKNOWN_FACE is fully
            // opaque.
            bitmap.eraseColor(0xff000000 | UNKNOWN_FACE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Robolectric.buildActivity(NoMatchingActivity.class,
                projectIntent(NoMatchingActivity.class).putExtra("photoImageUrl", photo.getAbsolutePath())
                        .putExtra("longitude", "113.3245").putExtra("latitude", "23.1291").putExtra("machineType", "3"));
    }

    private NoMatchingActivity screen(boolean waitForUpload) throws IOException {
        NoMatchingActivity screen = build().setup().get();
        // Tests that stop at input checks or navigation skip the wait.
        if (waitForUpload) {
            waitUntil("the photo upload", () -> {
                String uploaded = ReflectionHelpers.getField(screen, "photoImage");
                return uploaded != null && !uploaded.isEmpty();
            });
        }
        return screen;
    }

    private void submit(NoMatchingActivity screen, String idNumber) {
        ((EditText) screen.findViewById(R.id.et_idnum)).setText(idNumber);
        screen.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void idNumberOfTheProjectsWorkerSignsIn() throws IOException {
        NoMatchingActivity screen = screen(true);
        submit(screen, "440106199001011235");
        waitUntil("the sign", () -> screen.isFinishing());
        assertEquals("张三", server.signs.get(0).get("name"));
        assertEquals("3", server.signs.get(0).get("machineType"));
        assertEquals("张三", workerCardName());
        // A successful sign deletes the photo file.
        assertFalse(photo.exists());
    }

    @Test
    public void idNumberSubmittedBeforeThePhotoUploadEndedSignsInWithThePhoto() throws IOException {
        // The activity is resumed without waiting for the photo upload, so the ID is submitted
        // while the upload may still be running, and the sign must still arrive.
        NoMatchingActivity screen = build().create().start().resume().get();
        submit(screen, "440106199001011235");
        waitUntil("the sign", () -> screen.isFinishing());
        assertEquals("张三", server.signs.get(0).get("name"));
    }

    @Test
    public void emptyOrMalformedIdShowsWhyAndSendsNothing() throws IOException {
        NoMatchingActivity screen = screen(false);
        // A blank entry and a number that differs from the accepted one only in its last digit
        // (…1234 against …1235) each show their own toast, and neither is sent.
        submit(screen, "  ");
        assertEquals("请输入身份证号码", latestToast());
        submit(screen, "440106199001011234");
        assertEquals("身份证格式不合格", latestToast());
        idleFor(500);
        assertTrue(server.signs.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void idNumberOutsideTheProjectShowsTheMessageAndStays() throws IOException {
        NoMatchingActivity screen = screen(true);
        // A well-formed number that does not belong to the project shows the server's message. The
        // screen stays open and keeps the photo.
        submit(screen, "440305199211203459");
        waitUntil("the answer", () -> "该项目查无此人，请核对身份证号码".equals(latestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(photo.exists());
    }

    @Test
    public void titleBarReplacesItsSideViews() throws IOException {
        NoMatchingActivity screen = screen(false);
        TitleBar bar = (TitleBar) screen.findViewById(R.id.left_view).getParent();
        // Two views are set on each side, and the second replaces the first and detaches it from
        // the bar.
        View[] views = {new TextView(screen), new TextView(screen), new ImageView(screen), new ImageView(screen)};
        bar.setLeftView(views[0]);
        bar.setLeftView(views[1]);
        bar.setRightView(views[2]);
        bar.setRightView(views[3]);
        assertNull(views[0].getParent());
        assertSame(views[1], bar.getLeftView());
        assertNull(views[2].getParent());
        assertSame(views[3], bar.getRightView());
    }

    @Test
    public void retakeAndBackDeleteThePhotoAndClose() throws IOException {
        NoMatchingActivity retake = screen(false);
        retake.findViewById(R.id.tv_againtake).performClick();
        assertTrue(retake.isFinishing());
        assertFalse(photo.exists());
        // Building again rewrites the photo, so the second check is not left over from the first.
        NoMatchingActivity back = screen(false);
        back.findViewById(R.id.left_view).performClick();
        assertTrue(back.isFinishing());
        assertFalse(photo.exists());
    }
}
