package com.privovia.workersign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.privovia.workersign.activity.silent.SilentLivenessActivity;
import com.privovia.workersign.facetrackutils.CameraProxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class SilentLivenessSignTest extends AppTestSupport {

    static Intent projectIntent(Class<?> screen) {
        return new Intent(RuntimeEnvironmentHolder.app(), screen)
                .putExtra("projectId", "P1001").putExtra("projectName", "滨江花园一期")
                .putExtra("projectCoordinate", "113.3245,23.1291")
                .putExtra("baiduLongitude", "113.3245").putExtra("baiduLatitude", "23.1291");
    }

    static void feed(Object screen, int color, int frames) {
        CameraProxy proxy = ReflectionHelpers.getField(screen, "cameraProxy");
        Camera camera = proxy.getCamera();
        for (int i = 0; i < frames; i++) {
            shadowOf(camera).invokePreviewCallback(nv21(color));
        }
    }

    @Test
    public void registeredFaceSignsTheWorkerIn() {
        ActivityController<SilentLivenessActivity> controller =
                Robolectric.buildActivity(SilentLivenessActivity.class, projectIntent(SilentLivenessActivity.class)).setup();
        feed(controller.get(), ZHANGSAN_FACE, 3);
        waitUntil("the sign", () -> !server.signs.isEmpty());
        assertEquals("张三", server.signs.get(0).get("name"));
        assertEquals("2", server.signs.get(0).get("machineType"));
        waitUntil("the worker card", () -> {
            Dialog card = ShadowDialog.getLatestDialog();
            TextView name = card == null ? null : card.findViewById(R.id.tv_show_worker_name);
            return name != null && "张三".contentEquals(name.getText());
        });
    }
}
