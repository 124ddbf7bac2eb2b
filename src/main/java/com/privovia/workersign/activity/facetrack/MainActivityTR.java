/*
 * Start-up screen for face tracking that asks for camera permission on Android M and later, starts
 * a license preparation task, and lets the user pick tracking flags before opening TrackActivity.
 * The radio group listener writes mTrackConfig and the button click reads it into the intent. If
 * license setup reports failure, both controls are hidden so tracking cannot be started from here.
 */
package com.privovia.workersign.activity.facetrack;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.sensetime.faceapi.CvFaceConfig;
import com.privovia.workersign.R;
import com.privovia.workersign.facetrackutils.AlertError;
import com.privovia.workersign.facetrackutils.Constants;
import com.privovia.workersign.facetrackutils.LicenseResultListener;
import com.privovia.workersign.facetrackutils.PrepareLicenseAyncTask;

public class MainActivityTR extends Activity implements LicenseResultListener {
    /**
     * Stays 0 until a radio button is checked, so tapping the button with no choice sends 0 as the
     * flag value.
     */
    private int mTrackConfig = 0;
    private Button mEnterTrackBtn;
    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintr);

        // Runtime permission calls exist only from API 23; older versions grant permissions at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestAllPermissionsIfNeed();
        }
        // Views are bound before the task starts so onLicenseInitFailed can hide them.
        initViews();
        new PrepareLicenseAyncTask(this, this).execute();
    }

    @Override
    public void onLicenseInitFailed(String message) {
        AlertError.showDialog(this, getString(R.string.error_title), message);
        mEnterTrackBtn.setVisibility(View.GONE);
        mRadioGroup.setVisibility(View.GONE);
    }

    /**
     * The controls stay visible as inflated, so nothing needs to change on success.
     */
    @Override
    public void onLicenseInitSuccess() {

    }

    private void initViews() {
        mEnterTrackBtn = findViewById(R.id.enter_track_btn);
        mRadioGroup = findViewById(R.id.trackconfig_group);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Track configuration flags passed on to TrackActivity
                if (checkedId == R.id.radiobtn_21) {
                    mTrackConfig = CvFaceConfig.CV_DETECT_ENABLE_ALIGN_21;
                } else {
                    // Any other checked id gets two flags OR-ed into one int, two-thread tracking
                    // plus 106-point alignment, while radiobtn_21 gets 21-point alignment alone.
                    mTrackConfig = CvFaceConfig.CV_FACE_TRACKING_TWO_THREAD | CvFaceConfig.CV_DETECT_ENABLE_ALIGN_106;
                }
            }
        });
        mEnterTrackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivityTR.this, TrackActivity.class);
                intent.putExtra(Constants.CONFIG_FLAG_KEY, mTrackConfig);
                startActivity(intent);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestAllPermissionsIfNeed() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial, a hint dialog is shown instead, and no request is made on
            // this launch.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                AlertError.showDialog(this, getResources().getString(R.string.error_title), getResources().getString(R.string.no_camera_perm_hint));
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
            }
        }
    }
}
