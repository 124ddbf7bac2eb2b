/*
 * Runs a camera preview through a single-face tracker and turns a detected face into a sign-in for
 * the chosen project. Each frame goes to onPreviewFrame, which tracks the face, draws the box and
 * points on a transparent overlay and updates the fps and pose labels. When a face is present and
 * the isneedscan gate is open, it saves the frame, uploads it on a worker thread, then posts the
 * returned URL and projectId through upDataSignPhotoBitmap. Every outcome of that chain sends
 * handler message 17, which reopens the gate three seconds later. The camera and tracker are
 * created on surfaceCreated or onResume and released in onPause.
 */
package com.privovia.workersign.activity.facetrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.sensetime.faceapi.CvFace;
import com.sensetime.faceapi.CvFaceException;
import com.sensetime.faceapi.CvFaceTrack;
import com.sensetime.faceapi.CvImageFormat;
import com.sensetime.faceapi.CvPointF;
import com.sensetime.faceapi.CvRect;
import com.privovia.workersign.R;
import com.privovia.workersign.activity.sign.NoMatchingActivity;
import com.privovia.workersign.domain.ProjectInfo;
import com.privovia.workersign.facetrackutils.AlertError;
import com.privovia.workersign.facetrackutils.CameraProxy;
import com.privovia.workersign.facetrackutils.Constants;
import com.privovia.workersign.facetrackutils.CvUtils;
import com.privovia.workersign.global.GlobalContants;
import com.privovia.workersign.utils.ImageUtils;
import com.privovia.workersign.utils.JsonUtils;
import com.privovia.workersign.utils.WebOkHttpApi;
import com.privovia.workersign.utils.WebUtil;
import com.privovia.workersign.view.MyLoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the camera's preview callback through CameraProxy.startPreview, so onPreviewFrame
 * receives each frame buffer and must hand it back with addCallbackBuffer.
 */
public class TrackActivity extends Activity implements Camera.PreviewCallback {
    private static final String TAG = "TrackActivity";
    private static final int DEFAULT_CAMERA_FACING = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Built in onResume with a limit of one face and released and nulled in onPause; while null,
     * frames are returned without tracking.
     */
    private CvFaceTrack mTracker = null;
    private int mCameraFacing = DEFAULT_CAMERA_FACING;
    /**
     * Tracker configuration flag passed straight to the CvFaceTrack constructor.
     */
    private int mTrackConfig;
    private CameraProxy mCameraProxy = null;
    /**
     * Scale from a 480×640 coordinate space to the preview surface size, set in surfaceChanged and
     * applied to each overlay canvas.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Lets onResume tell whether a surface exists to preview on; if not, opening the camera is
     * left to surfaceCreated.
     */
    private boolean mSurfaceCreated = false;
    private SurfaceView mPreviewSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mOverlapSurfaceView;

    private TextView mFpsTextView = null;
    private TextView mYawTextView = null;
    private TextView mPitchTextView = null;
    private TextView mRollTextView = null;
    private TextView mEyedistTextView = null;
    private Accelerometer mAccelerometer;
    private BitmapUtils bu;
    /**
     * Timestamps of processed frames; entries before mStartCount are older than one second and
     * only kept until the list is compacted.
     */
    private List<Long> timeCounter = new ArrayList<Long>();
    private int mStartCount = 0;
    /**
     * Gate for uploads: closed as soon as one upload starts and reopened only by reStartScan, so
     * at most one sign-in is in flight.
     */
    private boolean isneedscan = true;// 是否需要扫描
    private boolean hasFace = false;
    private boolean ishanldetime = true;
    private String projectId;
    /**
     * Local path of the last saved frame, later passed to NoMatchingActivity in place of the
     * uploaded URL.
     */
    private String photo;
    /**
     * Seconds since a face was last seen, counted by handler message 18, capped at 10 and reset to
     * 0 on every frame with a face.
     */
    private int hasfacecount = 0;
    /**
     * Projects offered by showContractorList; a pick overwrites projectId and projectName.
     */
    private List<ProjectInfo> proList;
    private String projectName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);

        bu = new BitmapUtils(this);
        bu.configDefaultLoadFailedImage(R.mipmap.portrait_big);

        Intent intent = getIntent();
        // Fails with a NullPointerException if the Intent carries no extras.
        mTrackConfig = intent.getExtras().getInt(Constants.CONFIG_FLAG_KEY);
        projectId = intent.getStringExtra("projectId");
        projectName = intent.getStringExtra("projectName");
        // Unchecked cast; the extra must hold a serializable List of ProjectInfo.
        proList = (List<ProjectInfo>) intent.getSerializableExtra("proList");

        mFpsTextView = findViewById(R.id.fpstext);
        mYawTextView = findViewById(R.id.yaw);
        mPitchTextView = findViewById(R.id.pitch);
        mRollTextView = findViewById(R.id.roll);
        mEyedistTextView = findViewById(R.id.eye_dist);

        mOverlapSurfaceView = findViewById(R.id.surfaceViewOverlap);
        // Keeps the overlay above the camera surface, and the translucent format lets the preview
        // show through the cleared canvas.
        mOverlapSurfaceView.setZOrderOnTop(true);
        mOverlapSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        mPreviewSurfaceView = findViewById(R.id.surfaceViewCamera);
        mSurfaceHolder = mPreviewSurfaceView.getHolder();

        ViewTreeObserver vto = mPreviewSurfaceView.getViewTreeObserver();
        // Waits for the first layout so the views have real sizes, then removes itself so the
        // resize runs once and its own layout change does not retrigger it.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPreviewSurfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                makePreviewAspectFit(mPreviewSurfaceView);
                makePreviewAspectFit(mOverlapSurfaceView);
            }
        });

        // 点击预览切换前后摄像头
        mPreviewSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the front and back camera and reopens the existing proxy on that
                // camera. If preview fails, the proxy is dropped and onResume will create a new one.
                if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                } else {
                    mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
                if (mCameraProxy != null) {
                    if (mCameraProxy.openCamera(mCameraFacing)) {
                        try {
                            mCameraProxy.startPreview(mSurfaceHolder, TrackActivity.this);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mCameraProxy.releaseCamera();
                            mCameraProxy = null;
                        }
                    }
                }
            }
        });

        // Opening the camera here covers first launch, where onResume runs before the surface
        // exists and so skips it.
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceCreated = true;
                if (mCameraProxy == null) {
                    mCameraProxy = new CameraProxy(TrackActivity.this);
                    if (mCameraProxy.openCamera(mCameraFacing)) {
                        try {
                            mCameraProxy.startPreview(mSurfaceHolder, TrackActivity.this);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mCameraProxy.releaseCamera();
                            mCameraProxy = null;
                        }
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Example: a 960×1280 surface gives a scale of 2 on both axes.
                mMatrix.setScale(width / 480f, height / 640f);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceCreated = false;
            }
        });

        mAccelerometer = new Accelerometer(this);

        // Starts the once-per-second no-face tick immediately; message 18 then reschedules itself
        // every 1000 ms until onDestroy.
        handlertime.sendEmptyMessageDelayed(18, 0);
    }

    /**
     * True between onResume and onStop; keeps the no-face toast from showing while the screen is
     * hidden.
     */
    private boolean isathereactivity = true;

    // 17: 重新开始扫描；18: 每秒累加无脸计数
    Handler handlertime = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    reStartScan();
                    break;
                case 18:
                    if (hasfacecount != 10) {
                        hasfacecount++;
                    }
                    handlertime.sendEmptyMessageDelayed(18, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Target of message 17: closes any worker dialog and reopens the upload gate, unless the
     * activity is finishing.
     */
    public void reStartScan() {
        if (TrackActivity.this.isFinishing()) {
            return;
        }
        if (workerDialog != null) {
            workerDialog.dismiss();
        }
        isneedscan = true;
    }

    AlertDialog workerDialog;

    /**
     * Shows who signed in, when, and for which project; the photo comes from the image base URL
     * plus "/" plus idImage, with the placeholder used when idImage is null or empty. The message
     * 17 sent three seconds later both dismisses this dialog and allows the next scan.
     */
    private void showWorkerInfo(String name, String time, String idImage) {

        View mView = LayoutInflater.from(this).inflate(R.layout.toast_show_workerinfo_view, null);

        ImageView workerFaceView = mView.findViewById(R.id.iv_worker_face);
        TextView workerNameView = mView.findViewById(R.id.tv_show_worker_name);
        TextView signTimeView = mView.findViewById(R.id.tv_show_worker_time);
        TextView projectNameView = mView.findViewById(R.id.tv_show_worker_projectname);

        if (idImage == null || "".equals(idImage)) {
            workerFaceView.setImageResource(R.mipmap.portrait_big);
        } else {
            bu.display(workerFaceView, GlobalContants.ALIPY_IMAGE_URL + "/" + idImage);
        }
        workerNameView.setText(name);
        signTimeView.setText(time);
        projectNameView.setText(projectName);

        workerDialog = new AlertDialog.Builder(this).create();

        workerDialog.setView(mView);
        workerDialog.show();
        handlertime.sendEmptyMessageDelayed(17, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isathereactivity = true;
        if (mAccelerometer != null) {
            mAccelerometer.start();
        }

        // Reopens the camera after onPause only if the surface still exists; otherwise
        // surfaceCreated will.
        if (mCameraProxy == null && mSurfaceCreated) {
            mCameraProxy = new CameraProxy(TrackActivity.this);
            if (mCameraProxy.openCamera(mCameraFacing)) {
                try {
                    mCameraProxy.startPreview(mSurfaceHolder, TrackActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                    mCameraProxy.releaseCamera();
                    mCameraProxy = null;
                    // Returning here skips building the tracker; it is built on the next onResume.
                    return;
                }
            }
        }

        if (mTracker == null) {
            try {
                // Any creation error is shown in a dialog and mTracker stays null, so frames keep
                // flowing without tracking.
                mTracker = new CvFaceTrack(null, mTrackConfig);
                mTracker.setMaxFaceLimit(1);
            } catch (CvFaceException e) {
                e.printStackTrace();
                AlertError.showDialog(this,getString(R.string.error_title),e.getMessage());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mAccelerometer != null) {
            mAccelerometer.stop();
        }

        // Both objects are nulled so onResume and surfaceCreated rebuild them; the camera is
        // released even though the surface may survive.
        if (mTracker != null) {
            mTracker.release();
            mTracker = null;
        }

        if (mCameraProxy != null) {
            mCameraProxy.releaseCamera();
            mCameraProxy = null;
        }
    }

    /**
     * Rotates the frame for the tracker, measures fps, draws results on the overlay and, with the
     * gate open, starts the upload chain. Each exit after the null-proxy check returns the buffer
     * with addCallbackBuffer.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mCameraProxy == null) {
            return;
        }

        if (mTracker != null) {
            boolean isFrontCamera = mCameraProxy.isFrontCamera();
            int accOrientation = Accelerometer.getDirection();
            int orientation = mCameraProxy.getOrientation();
            // With a front camera mounted at 90 or 270 degrees, an even device direction is
            // flipped by XOR 2, so 0 and 2 swap, mirroring the sensor.
            if (isFrontCamera && (orientation == 270 || orientation == 90) && (accOrientation & 1) == 0) {
                accOrientation = (accOrientation ^ 2);
            }
            // Adding 4 keeps the sum non-negative before the modulo; otherwise orientation 0 with
            // direction 0 gives -1 % 4 = -1 and an invalid shift. Example: front camera at 270
            // with direction 0 becomes 2, then 6, then (3 + 6 - 1) % 4 = 0, so rotation is 1 << 0
            // = 1.
            accOrientation += 4;
            int rotation = 1 << (((orientation / 90 + accOrientation - 1) % 4));
            long befTime = System.currentTimeMillis();

            CvFace[] faceLists = null;
            try {
                // The frame is read as NV21 with the row stride equal to the width; a tracking
                // error drops just this frame.
                faceLists = mTracker.track(data, CvImageFormat.CV_PIX_FMT_NV21, Constants.PREVIEW_WIDTH, Constants.PREVIEW_HEIGHT, Constants.PREVIEW_WIDTH, rotation);
            } catch (CvFaceException e) {
                mCameraProxy.addCallbackBuffer(data);
                return;
            }
            Log.d(TAG, "track cost time: " + (System.currentTimeMillis() - befTime) + ", preview width is 640");
            long curTime = System.currentTimeMillis();
            timeCounter.add(curTime);
            // Moves the window start past timestamps older than one second, so size minus start is
            // the number of frames in the last second, for example 30 at 30 fps.
            while (mStartCount < timeCounter.size()
                    && timeCounter.get(mStartCount) < curTime - 1000) {
                mStartCount++;
            }
            refreshFpsView(timeCounter.size() - mStartCount);
            // After more than 100 stale entries, the recent ones are copied to a new list and the
            // start index reset, so timeCounter stops growing.
            if (mStartCount > 100) {
                timeCounter = new ArrayList<Long>(timeCounter.subList(mStartCount, timeCounter.size()));
                mStartCount = 0;
            }

            // Returns null while the overlay surface is not ready.
            Canvas canvas = mOverlapSurfaceView.getHolder().lockCanvas();
            // 清空画布; the overlay has no canvas while its surface is not ready
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            if (faceLists != null) {
                hasfacecount = 0;
                // Without a canvas the frame is neither drawn nor uploaded; a later frame will try
                // again.
                if (canvas == null) {
                    mCameraProxy.addCallbackBuffer(data);
                    return;
                }

                // The same matrix instance from getMatrix is applied to every overlay canvas.
                canvas.setMatrix(getMatrix());
                //朝向矫正相关的
                int rotate = mCameraProxy.getRotate();

                for (CvFace f : faceLists) {
                    //大图片中的脸部位置哪个坐标
                    CvRect drawFaceRect;
                    if (rotate == 270) {
                        drawFaceRect = CvUtils.RotateDeg270(f.getFaceRect(), Constants.PREVIEW_WIDTH, Constants.PREVIEW_HEIGHT);
                    } else if (rotate == 90) {
                        drawFaceRect = CvUtils.RotateDeg90(f.getFaceRect(), Constants.PREVIEW_WIDTH, Constants.PREVIEW_HEIGHT);
                    } else {
                        drawFaceRect = f.getFaceRect();
                    }

                    // The points are rotated in place, overwriting the entries of the array this
                    // face returned.
                    CvPointF[] drawPoints = f.getPointsArray();

                    for (int i = 0; i < drawPoints.length; i++) {
                        if (rotate == 270) {
                            drawPoints[i] = CvUtils.RotateDeg270(drawPoints[i], Constants.PREVIEW_WIDTH, Constants.PREVIEW_HEIGHT);
                        } else if (rotate == 90) {
                            drawPoints[i] = CvUtils.RotateDeg90(drawPoints[i], Constants.PREVIEW_WIDTH, Constants.PREVIEW_HEIGHT);
                        }
                    }

                    // Passes height before width, matching the swapped axes of coordinates rotated
                    // by 90 or 270 degrees.
                    CvUtils.drawFaceRect(canvas, drawFaceRect, Constants.PREVIEW_HEIGHT, Constants.PREVIEW_WIDTH, isFrontCamera);
                    CvUtils.drawPoints(canvas, drawPoints, Constants.PREVIEW_HEIGHT, Constants.PREVIEW_WIDTH, isFrontCamera);
                    // One pose refresh per face; with the tracker limited to one face, the labels
                    // show that face.
                    refreshPoseView(f.getYaw(),
                            f.getPitch(),
                            f.getRoll(),
                            f.getEyeDist(), f.getId());
                }
                // isneedscan 判断是否正刷卡
                if (isneedscan) {
                    // The saved image is turned -90 degrees for the front camera and +90 for the
                    // back camera before the path is stored.
                    String photoPath;
                    if (isFrontCamera) {
                        photoPath = ImageUtils.saveImageYUImage2(data, camera, -90);
                    } else {
                        photoPath = ImageUtils.saveImageYUImage2(data, camera, +90);
                    }
                    photo = photoPath;
                    // The upload blocks on the network, so it runs on its own thread and hands the
                    // URL back to the UI thread for the sign-in request.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // 上传照片并取得返回结果
                            String photoImageUrl = uploadImageToYun(photoPath);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty result: the upload failed; scan again in 3 s.
                                    if ("".equals(photoImageUrl)) {
                                        handlertime.sendEmptyMessageDelayed(17, 3000);
                                        Toast.makeText(TrackActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    //刷脸识别部分代码
                                    upDataSignPhotoBitmap(photoImageUrl, projectId);
                                }
                            });
                        }
                    }).start();
                    // Closed right after the thread starts, so later frames in the same scan start
                    // no second upload.
                    isneedscan = false;
                }
            } else {
                if (hasfacecount == 10) {

                    // The no-face count is left at 10 while hidden, so the toast appears on the
                    // first faceless frame after returning.
                    if (isathereactivity) {
                        Toast.makeText(TrackActivity.this, "请对准脸", Toast.LENGTH_SHORT).show();
                        hasfacecount = 0;
                    }
                }
            }
            // Only a canvas obtained from lockCanvas can be posted.
            if (canvas != null) {
                mOverlapSurfaceView.getHolder().unlockCanvasAndPost(canvas);
            }
        }

        mCameraProxy.addCallbackBuffer(data);
    }

    /**
     * 上传照片，返回结果中 entry.result 的值，失败时返回空串
     */
    public String uploadImageToYun(String photoPath) {

        String url = "comm/photo/uploadPhotoSingle/v2";
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> params_wn = new HashMap<String, String>();
        params_wn.put("code", "10013");
        params.put("photo", photoPath);
        try {
            String response = WebUtil.doJsonPostWithImage(this, url, params_wn, params);
            JSONObject jsonObject = new JSONObject(response);
            JSONObject entry = jsonObject.getJSONObject("entry");
            return entry.getString("result");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posts to the UI thread, so it may be called from the preview callback whichever thread that
     * runs on.
     */
    private void refreshFpsView(final int fps) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFpsTextView != null) {
                    mFpsTextView.setText("fps: " + fps);
                }
            }
        });
    }

    /**
     * Also posted to the UI thread; the face id is appended to the eye-distance label.
     */
    private void refreshPoseView(final float yaw, final float pitch, final float roll, final float eyedistance, final int faceId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mYawTextView != null) {
                    mYawTextView.setText("yaw: " + yaw);
                }
                if (mPitchTextView != null) {
                    mPitchTextView.setText("pitch: " + pitch);
                }
                if (mRollTextView != null) {
                    mRollTextView.setText("roll: " + roll);
                }
                if (mEyedistTextView != null) {
                    mEyedistTextView.setText("eyedistance: " + eyedistance + "~~~faceId:" + faceId);
                }
            }
        });
    }

    /**
     * Resizes a view to a 640:480 box from its shorter side. Example: a 1080×1920 portrait view
     * becomes 1080×1440, and a 1920×1080 landscape view becomes 1440×1080.
     */
    private void makePreviewAspectFit(View mPreviewSurfaceView) {
        float previewWidth = mPreviewSurfaceView.getWidth();
        float previewHeight = mPreviewSurfaceView.getHeight();

        ViewGroup.LayoutParams layoutParam = mPreviewSurfaceView.getLayoutParams();
        if (previewWidth > previewHeight) {
            layoutParam.width = (int) (previewHeight * (640f / 480));
            layoutParam.height = (int) previewHeight;
        } else {
            layoutParam.width = (int) previewWidth;
            layoutParam.height = (int) (previewWidth * (640f / 480));
        }
        mPreviewSurfaceView.setLayoutParams(layoutParam);
    }

    /**
     * Returns the shared field itself, so changes made through it affect later frames.
     */
    public Matrix getMatrix() {
        return mMatrix;
    }


    /**
     * Shows a loading dialog, posts the uploaded face URL with projectId in the background, then
     * handles the reply on the UI thread. Each outcome leads to message 17, either directly or
     * through showWorkerInfo, so scanning resumes about three seconds later.
     */
    public void upDataSignPhotoBitmap(final String photoImageUrl, final String projectId) {

        new AsyncTask<Void, Void, String>() {
            private MyLoadingDialog mDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mDialog = new MyLoadingDialog(TrackActivity.this);
                mDialog.setTitle("请稍等");
                mDialog.setMessage("正在压缩图片并提交数据");
                mDialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                String url = "facesign/employees/insertEmployeesFaceSign/v4";
                Map<String, String> map = new HashMap<String, String>();
                map.put("face", photoImageUrl);

                map.put("projectId", projectId);
                return WebOkHttpApi.doJsonPost(url, map);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                mDialog.dismiss();

                System.out.println("上传签名图片：" + result);
                // A null result is treated as a network failure; the string filenotfound999 means
                // the photo could not be found.
                if (result == null) {
                    handlertime.sendEmptyMessageDelayed(17, 3000);
                    Toast.makeText(TrackActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                } else if ("filenotfound999".equals(result)) {
                    handlertime.sendEmptyMessageDelayed(17, 3000);
                    Toast.makeText(TrackActivity.this, "未能找到拍照照片，请确认是否拍照", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int respCode = jsonObject.getInt("respCode");
                        JSONObject entry = jsonObject.getJSONObject("entry");
                        // respMsg is read before respCode is checked, so a reply without it goes
                        // to the JSONException branch and only schedules the restart.
                        String respMsg = entry.getString("respMsg");
                        // Code 998 is a sign-in result whose worker object fills the dialog; a
                        // null worker means no such worker.
                        if (respCode == 998) {
                            // 显示工人信息
                            if (!entry.isNull("worker")) {
                                JSONObject worker = entry.getJSONObject("worker");
                                showWorkerInfo(JsonUtils.getJsonValue(worker, "name", null),
                                        JsonUtils.getJsonValue(worker, "time", null),
                                        JsonUtils.getJsonValue(worker, "idImage", null));

                                // showFlag 为0 不显示，大于0 显示后台返回信息
                                if (Integer.parseInt(JsonUtils.getJsonValue(worker, "showFlag", "0")) > 0) {
                                    Toast.makeText(TrackActivity.this, JsonUtils.getJsonValue(worker, "msg", ""), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                handlertime.sendEmptyMessageDelayed(17, 3000);
                                Toast.makeText(TrackActivity.this, "没有这个工人", Toast.LENGTH_SHORT).show();
                            }

                        } else if (respCode == 104020) {
                            //拿到拍照图片的地址
                            Intent intent = new Intent(TrackActivity.this, NoMatchingActivity.class);
                            intent.putExtra("projectId", projectId);
                            intent.putExtra("photoImageUrl", photo);
                            intent.putExtra("projectName", projectName);
                            startActivity(intent);
                            handlertime.sendEmptyMessageDelayed(17, 3000);
                        } else {
                            handlertime.sendEmptyMessageDelayed(17, 3000);
                            Toast.makeText(TrackActivity.this, respMsg, Toast.LENGTH_SHORT)
                                    .show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        handlertime.sendEmptyMessageDelayed(17, 3000);
                    }
                }
            }

        }.execute();
    }

    /**
     * Offers the project names in list order, so the clicked index points back to the same
     * ProjectInfo; an empty list only shows a toast. The choice applies to the next sign-in
     * request and worker dialog.
     */
    private void showContractorList() {
        if (proList.size() == 0) {
            Toast.makeText(TrackActivity.this, "该范围内没有您的工程", Toast.LENGTH_SHORT).show();
        } else {
            final String[] proNameArray = new String[proList.size()];
            int n = 0;
            for (ProjectInfo info : proList) {
                proNameArray[n] = info.getProjectName();
                n++;
            }
            AlertDialog.Builder projectChooseDialog = new AlertDialog.Builder(TrackActivity.this);
            projectChooseDialog.setTitle("请选择签到项目").setItems(proNameArray,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            projectId = proList.get(which).getProjectId();
                            projectName = proNameArray[which];
                        }
                    });
            projectChooseDialog.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Suppresses the no-face toast until onResume sets the flag again.
        isathereactivity = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the once-per-second tick (18) and any pending restart (17).
        handlertime.removeCallbacksAndMessages(null);
    }

    /**
     * Only the project-change view is handled; any other id does nothing.
     */
    public void myclick(View v) {
        switch (v.getId()) {
            case R.id.tv_changepro:
                showContractorList();
                break;
        }
    }
}
