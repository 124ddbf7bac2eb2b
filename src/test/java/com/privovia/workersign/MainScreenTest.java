/*
 * Checks how MainActivity starts under Robolectric: the project dialog built from the stub server
 * and the device location, the routes to NoProjectActivity and the liveness screen, project
 * search, permission results, and the version check that leads to UpdateService and the package
 * installer. startMain waits until the project dialog has rows, which many tests need before they
 * click or search. updateDialog returns the latest alert only when its title is the update title,
 * so a test can poll for it or assert it is absent. Server data and location are changed before
 * the activity is built, so its first requests see them.
 */
package com.privovia.workersign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.SearchView;

import com.privovia.workersign.activity.sign.NoProjectActivity;
import com.privovia.workersign.activity.silent.SilentLivenessActivity;
import com.privovia.workersign.domain.ProjectInfo;
import com.privovia.workersign.service.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * MainActivity with SignFra, its project dialog, the version check, and
 * NoProjectActivity.
 */
public class MainScreenTest extends AppTestSupport {

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The project list arrives asynchronously, so setup() alone does not leave rows in the
        // dialog.
        waitUntil("the project dialog", () -> !dialogRows().isEmpty());
        return main;
    }

    private static AlertDialog updateDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no alert exists and when the latest alert is some other dialog.
        return dialog != null && "版本更新".contentEquals(shadowOf(dialog).getTitle()) ? dialog : null;
    }

    @Test
    public void startShowsNearbyProjectsOutsideHunan() {
        startMain();
        // Only the two nearby projects are listed. The project that the search test reaches by
        // name does not appear here.
        assertEquals(Arrays.asList("滨江花园一期", "科技园三号楼"), dialogRows());
    }

    @Test
    public void projectWithoutAddressIsListed() throws Exception {
        // A project without projectAdress must still get its row.
        server.data.getJSONArray("projects").getJSONObject(1).remove("projectAdress");
        startMain();
        assertEquals(Arrays.asList("滨江花园一期", "科技园三号楼"), dialogRows());
    }

    @Test
    public void noProjectNearbyOpensNoProjectActivity() {
        // A location far from every project makes the activity open NoProjectActivity and finish
        // itself.
        setLocation(39.9042, 116.4074);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("NoProjectActivity", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(NoProjectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlyHunanProjectsNearbyShowsNoneOfYours() {
        // At this location only the Hunan projects are near, so a toast says none are yours and
        // the dialog stays empty.
        setLocation(27.8300, 113.1300);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the toast", () -> ShadowToast.showedToast("该范围内没有您的工程"));
        assertTrue(dialogRows().isEmpty());
    }

    @Test
    public void serverDownShowsNetworkError() {
        // The stub is stopped before start, so the project request fails with the network toast.
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the toast", () -> ShadowToast.showedToast("网络异常，请检查网络"));
    }

    @Test
    public void changeProjectWithoutFixShowsLocationFailure() {
        // With no last known GPS fix, tapping change-project shows the location failure toast.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_changepro).performClick();
        assertEquals("权限未开启或定位失败", latestToast());
    }

    @Test
    public void searchFindsHunanProjectsWithPlaceNamesStripped() {
        startMain();
        SearchView search = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps the first searchView found across all shown dialogs and ignores later ones.
            search = search != null ? search : dialog.findViewById(R.id.searchView);
        }
        // "岳麓湘江" is not a substring of the full name, so the match shows that place parts of names
        // are dropped before comparing.
        search.setQuery("岳麓湘江", false);
        assertEquals(Collections.singletonList("长沙市岳麓区湘江大桥工程"), dialogRows());
        // Submitting a query made only of a place name shows the nearby list again.
        search.setQuery("长沙市", true);
        assertEquals(Arrays.asList("滨江花园一期", "科技园三号楼"), dialogRows());
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // Installs are allowed, so accepting the update goes straight to the download service
        // without a settings detour.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        startMain();
        waitUntil("the update dialog", () -> updateDialog() != null);
        assertEquals("新增签退提醒，修复已知问题，是否更新？", shadowOf(updateDialog()).getMessage().toString());
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click so the service start is recorded.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // Robolectric records started services without running them, so UpdateService is built and
        // started here by hand.
        Robolectric.buildIntentService(UpdateService.class, service).create().startCommand(0, 1);
        waitUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI under the app's provider authority rather than a file
        // path.
        assertEquals(BuildConfig.AUTHORITIESPROVIDER, install.getData().getAuthority());
        try (java.util.zip.ZipInputStream apk = new java.util.zip.ZipInputStream(
                app.getContentResolver().openInputStream(install.getData()))) {
            // The downloaded file is read back through the resolver. The stub's APK is a zip whose
            // first entry is version.txt.
            assertEquals("version.txt", apk.getNextEntry().getName());
        }
    }

    @Test
    public void leavingTheInstallSettingsWithoutAllowingAsksNoMore() {
        // With installs not allowed, accepting the update requests a permission. A denial (-1)
        // opens the unknown-sources settings.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity main = startMain();
        waitUntil("the update dialog", () -> updateDialog() != null);
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        int toasts = ShadowToast.shownToastCount();
        // Coming back while installs are still disallowed must show no toast, make no new
        // permission request and start no service.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertSame(request, shadowOf(main).getLastRequestedPermission());
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The same RESULT_CANCELED with installs now allowed starts the download, so the outcome
        // depends on the permission and not on the result code.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void currentVersionShowsNoUpdateAndNoNetworkSaysSo() throws Exception {
        // When the server reports 1.1.3, the version this test treats as current, no update dialog
        // appears within 1.5 s.
        server.data.getJSONObject("latestVersion").put("versionName", "1.1.3");
        startMain();
        idleFor(1500);
        assertNull(updateDialog());
        // With no active network, a second MainActivity says it has no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the toast", () -> ShadowToast.showedToast("您还没有联网"));
    }

    @Test
    public void pickingAProjectOpensTheLivenessScreenWithItsExtras() throws Exception {
        // faceProbability.senseTime is set to 101 before start. With that value, picking a row
        // opens SilentLivenessActivity.
        server.data.getJSONObject("faceProbability").put("senseTime", 101);
        MainActivity main = startMain();
        clickRow(0);
        waitUntil("the liveness screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SilentLivenessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P1001", next.getStringExtra("projectId"));
        assertEquals("滨江花园一期", next.getStringExtra("projectName"));
        // projectCoordinate is longitude then latitude, joined by a comma, and baiduLongitude is
        // its first part.
        assertEquals("113.3245,23.1291", next.getStringExtra("projectCoordinate"));
        assertEquals("113.3245", next.getStringExtra("baiduLongitude"));
        // proList carries both listed projects to the next screen.
        assertEquals(2, ((List<ProjectInfo>) next.getSerializableExtra("proList")).size());
        assertTrue(main.isFinishing());
    }

    @Test
    public void deniedCameraPermissionShowsTheError() {
        MainActivity main = startMain();
        // Camera is denied only after start, so the row click is what requests it, and it asks for
        // the camera alone.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        clickRow(0);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        // -1 is PackageManager.PERMISSION_DENIED.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertEquals(app.getString(R.string.txt_error_permission), latestToast());
    }

    @Test
    public void storageGrantedButCameraDeniedShowsTheError() {
        MainActivity main = startMain();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        clickRow(0);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Storage is granted (0) and camera denied (-1). The error toast still shows, and the
        // activity is still open 500 ms later.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
        assertEquals(app.getString(R.string.txt_error_permission), latestToast());
        idleFor(500);
        assertFalse(main.isFinishing());
    }

    @Test
    public void searchAgainReturnsToMainActivity() {
        NoProjectActivity noProject = Robolectric.buildActivity(NoProjectActivity.class).setup().get();
        noProject.findViewById(R.id.tv_searchagain).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(noProject).getNextStartedActivity().getComponent().getClassName());
        assertTrue(noProject.isFinishing());
    }
}
