/*
 * Runs a face-attendance screen. After a liveness check hands over a photo path, the code shrinks
 * the photo, uploads it, and posts the returned image URL to a sign-in endpoint along with the
 * chosen project, coordinates and in/out choice, then acts on the response code. init reads the
 * starting project and coordinates from the host activity's intent. A location fix either just
 * refreshes the coordinates or also fetches nearby projects into a searchable picker dialog whose
 * adapter writes the selection back into shared fields. Error paths and the worker popup post
 * message 17 to handlertime, which closes the popup and restarts detection through the host
 * activity chosen by livenessType.
 */
package com.privovia.workersign.impl.silentlivenessimpl;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.privovia.workersign.R;
import com.privovia.workersign.activity.sign.NoMatchingActivity;
import com.privovia.workersign.activity.sign.NoProjectActivity;
import com.privovia.workersign.activity.silent.LivenessActivity;
import com.privovia.workersign.activity.silent.SilentLivenessActivity;
import com.privovia.workersign.activity.silent.util.DensityUtil;
import com.privovia.workersign.activity.silent.util.ToastUtil;
import com.privovia.workersign.domain.ProjectInfo;
import com.privovia.workersign.global.GlobalContants;
import com.privovia.workersign.utils.JsonUtils;
import com.privovia.workersign.utils.SDCardUtils;
import com.privovia.workersign.utils.WebOkHttpApi;
import com.privovia.workersign.utils.WebUtil;
import com.privovia.workersign.utils.baiduUtils.LocationUtil;
import com.privovia.workersign.view.MyLoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SilentLiveWorkerAttendImpl implements ISilentLiveNessImpl, SearchView.OnQueryTextListener {
    private Context context;
    /**
     * 1 means the context is a SilentLivenessActivity and 2 a LivenessActivity. Every restart and
     * the camera hook cast on this value, so any other value makes restarts do nothing.
     */
    private int livenessType = 1;
    /**
     * Set to "2" by the in button and "3" by the out button, and sent unchanged to the sign
     * endpoint and to NoMatchingActivity. The default "2" makes init check the in button.
     */
    private String machineType ="2";
    private String projectId;
    private String projectCoordinate;
    /**
     * Local path of the latest captured photo, kept for the 104020 branch, which hands
     * NoMatchingActivity the local file rather than the uploaded URL.
     */
    private String photo="";

    /**
     * Strings taken first from the intent and overwritten by any later location fix. They are read
     * when the sign request runs, not when the photo is taken.
     */
    private String baiduLongitude;
    private String baiduLatitude;
    private String projectName;
    private TextView tv_title;

    /**
     * proList holds only projects whose address lacks 湖南省 and is what the picker shows by default.
     * allList holds every fetched project and is what searches scan. Both are cleared at the start
     * of each nearby-project response.
     */
    private List<ProjectInfo> proList = new ArrayList<>();
    private List<ProjectInfo> allList = new ArrayList<>();
    /**
     * Reused for every query. After a search the adapter holds this same list by reference, so
     * clearing it also empties what the adapter shows until upDate runs again.
     */
    public List<ProjectInfo> searchList = new ArrayList<>();
    /**
     * Place names stripped from project search names and from queries, so matching works on the
     * distinctive part of a name rather than its location prefix. The long forms are removed
     * before the short ones.
     */
    public String longString = "湖南省,长沙市,芙蓉区,天心区,岳麓区,开福区,雨花区,望城区,长沙县,浏阳市,宁乡市,株洲市,荷塘区,芦淞区,石峰区,天元区,渌口区,攸县,茶陵县,炎陵县,醴陵市,湘潭市,雨湖区,岳塘区,湘潭县,湘乡市,韶山市,衡阳市,珠晖区,雁峰区,石鼓区,蒸湘区,南岳区,衡阳县,衡南县,衡山县,衡东县,祁东县,耒阳市,常宁市,邵阳市,双清区,大祥区,北塔区,新邵县,邵阳县,隆回县,洞口县,绥宁县,新宁县,城步苗族自治县,武冈市,邵东市,岳阳市,岳阳楼区,云溪区,君山区,岳阳县,华容县,湘阴县,平江县,汨罗市,临湘市,常德市,武陵区,鼎城区,安乡县,汉寿县,澧县,临澧县,桃源县,石门县,津市市,张家界市,永定区,武陵源区,慈利县,桑植县,益阳市,资阳区,赫山区,南县,桃江县,安化县,沅江市,郴州市,北湖区,苏仙区,桂阳县,宜章县,永兴县,嘉禾县,临武县,汝城县,桂东县,安仁县,资兴市,永州市,零陵区,冷水滩区,祁阳县,东安县,双牌县,道县,江永县,宁远县,蓝山县,新田县,江华瑶族自治县,怀化市,鹤城区,中方县,沅陵县,辰溪县,溆浦县,会同县,麻阳苗族自治县,新晃侗族自治县,芷江侗族自治县,靖州苗族侗族自治县,通道侗族自治县,洪江市,娄底市,娄星区,双峰县,新化县,冷水江市,涟源市,湘西土家族苗族自治州,吉首市,泸溪县,凤凰县,花垣县,保靖县,古丈县,永顺县,龙山县";
    /**
     * Arrays.asList gives a fixed-size list backed by the split array, which is enough because the
     * lists are only iterated.
     */
    public List<String> longList = Arrays.asList(longString.split(","));
    public String shortString = "湖南,长沙,芙蓉,天心,岳麓,开福,雨花,望城,浏阳,宁乡,株洲,荷塘,芦淞,石峰,天元,渌口,茶陵,炎陵,醴陵,湘潭,雨湖,岳塘,湘潭,湘乡,韶山,衡阳,珠晖,雁峰,石鼓,蒸湘,南岳,衡阳,衡南,衡山,衡东,祁东,耒阳,常宁,邵阳,双清,大祥,北塔,新邵,邵阳,隆回,洞口,绥宁,新宁,城步,武冈,邵东,岳阳,岳阳楼,云溪,君山,岳阳,华容,湘阴,平江,汨罗,临湘,常德,武陵,鼎城,安乡,汉寿,澧县,临澧,桃源,石门,津市,张家,永定,武陵,慈利,桑植,益阳,资阳,赫山,南县,桃江,安化,沅江,郴州,北湖,苏仙,桂阳,宜章,永兴,嘉禾,临武,汝城,桂东,安仁,资兴,永州,零陵,冷水,祁阳,东安,双牌,道县,江永,宁远,蓝山,新田,江华,怀化,鹤城,中方,沅陵,辰溪,溆浦,会同,麻阳,新晃,芷江,靖州,通道,洪江,娄底,娄星,双峰,新化,冷水,涟源,吉首,泸溪,凤凰,花垣,保靖,古丈,永顺,龙山";
    public List<String> shortList = Arrays.asList(shortString.split(","));

    public RecyclerView recyclerView;
    /**
     * The project picker. Item clicks dismiss it, and cancelling it restarts detection.
     */
    public AlertDialog alertDialog;
    /**
     * Holds the most recently created location helper; each callback works on its own local copy
     * instead.
     */
    private LocationUtil locationUtils;
    public ChooseProjectAdapter adapter;
    /**
     * The worker popup. Each showWorkerInfo call replaces it, so message 17 dismisses only the
     * latest one.
     */
    private AlertDialog workerDialog;
    public SilentLiveWorkerAttendImpl(Context context,int livenessType) {
        this.context = context;
        this.livenessType = livenessType;
    }

    // 百度定位
    public void initBaiduLocation(){
        // Each callback stops its own monitor, not a newer one.
        final LocationUtil locationUtils = new LocationUtil(context);
        // Only the field is overwritten; an earlier helper keeps running until its own callback
        // stops it.
        this.locationUtils = locationUtils;
        locationUtils.setmBaiduLocationCallBack(new LocationUtil.BaiduLocationCallBack() {
            @Override
            public void doBaiduLocation(BDLocation location) {
                // A null fix is ignored and the monitor is not stopped, so only a non-null fix
                // ends this callback's work.
                if (location == null) return;
                // Concatenation turns the double into text, for example 112.9388 becomes
                // "112.9388".
                baiduLongitude = location.getLongitude()+"";
                baiduLatitude = location.getLatitude()+"";
                //获取附近工程
                queryScopeProject(location.getLongitude(),location.getLatitude());
                locationUtils.stopMonitor();
            }
        });
        locationUtils.startMonitor();
    }
    /**
     * Same flow as initBaiduLocation but only refreshes the coordinates. onDetectOver uses it so
     * that the sign request carries a fresh fix if one arrives before the request reads the
     * fields.
     */
    public void initBaiduLocationPOI(){
        final LocationUtil locationUtils = new LocationUtil(context);
        this.locationUtils = locationUtils;
        locationUtils.setmBaiduLocationCallBack(new LocationUtil.BaiduLocationCallBack() {
            @Override
            public void doBaiduLocation(BDLocation location) {
                if (location == null) return;
                baiduLongitude = location.getLongitude()+"";
                baiduLatitude = location.getLatitude()+"";
                locationUtils.stopMonitor();

            }
        });
        locationUtils.startMonitor();
    }
    @Override
    public void init() {
        // Requires the context to be an Activity. Any missing extra leaves its field null.
        Intent intent = ((Activity) context).getIntent();
        projectId = intent.getStringExtra("projectId");
        projectName = intent.getStringExtra("projectName");
        baiduLongitude = intent.getStringExtra("baiduLongitude");
        baiduLatitude = intent.getStringExtra("baiduLatitude");
        projectCoordinate = intent.getStringExtra("projectCoordinate");
        tv_title = ((Activity) context).findViewById(R.id.tv_title);
        tv_title.setText(projectName);


        ((Activity) context).findViewById(R.id.btn_photochange).setOnClickListener(null);
        if (livenessType == 1) {
            ((Activity) context).findViewById(R.id.btn_photochange).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SilentLivenessActivity) context).changeCamera();

                }
            });
        }

        ((Activity) context).findViewById(R.id.tv_changepro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initBaiduLocation();
            }
        });





        //考勤
        RadioButton btnIn = ((Activity) context).findViewById(R.id.rb_attendIn);
        RadioButton btnOut = ((Activity) context).findViewById(R.id.rb_attendOut);
        // This runs before the click listeners are attached, so checking a button here does not
        // change machineType.
        if (machineType.equals("3")) {
            btnOut.setChecked(true);
        } else {
            btnIn.setChecked(true);
        }
        // Only clicks update machineType; the checked state itself is never read again.
        btnIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                machineType = "2";
            }
        });
        btnOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                machineType = "3";
            }
        });
    }

    /**
     * 计算bitmap的inSampleSize压缩
     */
    public int getSampleSize(int srcWidth,int srcHeight,int dstWidth,int dstHeight){
        int widthInSampleSize = 1;
        int heightInSampleSize = 1;
        // Each halving doubles the factor. For a 1440x1920 source and a 360x480 target, the width
        // halves twice (1440→720→360) and the height halves twice (1920→960→480), so both give 4.
        // Sources already within bounds give 1, no subsampling.
        while (srcWidth > dstWidth){
            srcWidth /= 2 ;
            widthInSampleSize*=2;
        }
        while (srcHeight > dstHeight){
            srcHeight /= 2;
            heightInSampleSize *=2;
        }
        // The larger factor is used so both dimensions fit. For 1000x3000 into 360x480, width
        // gives 4 (1000→500→250) and height gives 8 (3000→1500→750→375), so the result is 8.
        // Results are always powers of two.
        return widthInSampleSize > heightInSampleSize ? widthInSampleSize : heightInSampleSize;
    }
    /**
     * 图片压缩
     */
    public File bitmapCompress(File srcFile, String output, int maxwidth, int maxHeight){
        // A missing source throws; an empty output path returns null without reading the file.
        if (srcFile == null || !srcFile.exists()){
            throw new RuntimeException("图片文件不存在");
        }
        if (TextUtils.isEmpty(output)){
            return null;
        }
        // The last extension is replaced with .jpg, so "/a/photo.png" becomes "/a/photo.jpg" and
        // "photo" becomes "photo.jpg". A source already ending in .jpg is therefore overwritten in
        // place.
        if (output.contains(".")){
            output = output.substring(0, output.lastIndexOf("."));
            output += ".jpg";
        }else {
            output += ".jpg";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels, so the
        // sample size can be picked before the full decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);

        options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, maxwidth, maxHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The image is written as quality-60 JPEG bytes in memory. The bitmap can be recycled
        // right after, because only these bytes are written to disk.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);

        bitmap.recycle();
        File tarFile = new File(output);
        FileOutputStream fileOutputStream = null;
        try {
            // Write errors are only logged and the target File is returned anyway, so the caller
            // can't tell from the result whether the write succeeded.
            if (!tarFile.exists()){
                tarFile.createNewFile();
            }
            fileOutputStream = new FileOutputStream(tarFile);
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closing sits in its own try so the streams are still closed when the write failed.
        try {
            if (fileOutputStream != null){
                fileOutputStream.close();
            }
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tarFile;

    }
    @Override
    public void onDetectOver(String photoImageUrl) {
        // 开始百度定位获取经纬度
        initBaiduLocationPOI();
        bitmapCompress(new File(photoImageUrl), photoImageUrl, 360, 480);
        photo=photoImageUrl;
        // The network call runs off the UI thread, and its results come back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadImageToYun(photoImageUrl);
            }
        }).start();

    }
    /**
     * Runs on a background thread. On success it passes the returned URL to upDataSignPhotoBitmap
     * on the UI thread, where that method's AsyncTask must be started.
     */
    public void uploadImageToYun(final String photoPath) {

        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> fileSources = new HashMap<String, String>();
        params.put("code", "10013");
        fileSources.put("photo", photoPath);
        // On an IOException or JSONException the network message shows and message 17 restarts
        // detection.
        try {
            String jsonData = WebUtil.doJsonPostWithImage(context,"comm/photo/uploadPhotoSingle/v2", params, fileSources);
            // The reply must hold entry.result as a string; anything else throws JSONException and
            // takes the network-error path.
            final String imageUrl = new JSONObject(jsonData).getJSONObject("entry").getString("result");
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upDataSignPhotoBitmap(imageUrl, projectId);
                }
            });

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // handlertime is null after contextDestroy; then no toast is shown and no
                    // restart is scheduled.
                    if (handlertime != null) {
                        handlertime.sendEmptyMessageDelayed(17, 3000);
                        ToastUtil.show(context, "网络异常，请检查网络");
                    }
                }
            });
        }
    }
    //定时关闭提示并重新开始检测的handler
    Handler handlertime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 17) {
                // The dismissal is skipped once the activity is finishing; the restart still runs.
                if (workerDialog != null && context != null && !((Activity) context).isFinishing()) {
                    workerDialog.dismiss();
                }
                if (livenessType == 1) {
                    ((SilentLivenessActivity) context).reBegin(null);
                }
                if (livenessType == 2) {
                    ((LivenessActivity) context).reScan();
                }
            }
        }
    };
    public void upDataSignPhotoBitmap(final String photoImageUrl, final String projectId) {

        // A loading dialog shows before the request and is dismissed after it, unless the activity
        // is gone by then.
        new AsyncTask<Void, Void, String>() {
            private MyLoadingDialog mDialog;

            protected void onPreExecute() {
                super.onPreExecute();
                mDialog = new MyLoadingDialog(context);
                mDialog.setTitle("请稍等");
                mDialog.setMessage("请稍后");
                mDialog.show();
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Values are read when the task runs, so the coordinates are whichever the intent
                // or the latest fix left in the fields.
                Map<String, String> params = new HashMap<String, String>();
                params.put("face", photoImageUrl);    //图片地址
                params.put("projectId", projectId);                        //项目id
                params.put("longitude", baiduLongitude);        //经度
                params.put("latitude", baiduLatitude);          //纬度
                params.put("machineType", machineType);
                params.put("projectCoordinate", projectCoordinate);
                return WebOkHttpApi.doJsonPost("facesign/employees/insertEmployeesFaceSign/v4", params);
            }

            @Override
            protected void onPostExecute(String jsonData) {
                super.onPostExecute(jsonData);
                // These early returns skip both the dialog dismissal and all response handling
                // when the activity is gone.
                if (context == null) {
                    return;
                }
                if (((Activity) context).isFinishing()) {
                    return;
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                if (jsonData == null) {
                    // This compares against a literal marker string returned in place of JSON when
                    // the photo file is missing. Any other non-JSON reply ends in the
                    // JSONException catch, which shows the network message and restarts too.
                    handlertime.sendEmptyMessageDelayed(17, 3000);
                    ToastUtil.show(context, "网络异常，请检查网络");

                } else if ("filenotfound999".equals(jsonData)) {
                    handlertime.sendEmptyMessageDelayed(17, 3000);
                    ToastUtil.show(context, "未能找到拍照照片，请确认是否拍照");
                } else {
                    try {
                        // respCode and entry.respMsg are required even on success; if either is
                        // missing, JSONException leads to the network message and a restart.
                        JSONObject json = new JSONObject(jsonData);
                        int respCode = json.getInt("respCode");
                        JSONObject entry = json.getJSONObject("entry");
                        String respMsg = entry.getString("respMsg");
                        // With a worker, the popup schedules its own restart; without one, the
                        // restart is scheduled directly. In both cases the local photo is then
                        // deleted.
                        if (respCode == 998) {
                            if (!entry.isNull("worker")) {
                                JSONObject worker = entry.getJSONObject("worker");
                                String name = JsonUtils.getJsonValue(worker, "name", null);
                                String time = JsonUtils.getJsonValue(worker, "time", null);
                                String idImage = JsonUtils.getJsonValue(worker, "idImage", null);
                                showWorkerInfo(name, time, idImage);
                                // showFlag defaults to "0" when absent; only a positive value
                                // shows the worker msg as a toast.
                                int showFlag = Integer.parseInt(JsonUtils.getJsonValue(worker, "showFlag", "0"));
                                if (showFlag > 0) {
                                    Toast.makeText(context, JsonUtils.getJsonValue(worker, "msg", ""), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                handlertime.sendEmptyMessageDelayed(17, 3000);
                            }
                            // 上传成功刪除文件
                            SDCardUtils.deleteFile(photoImageUrl);
                        } else if (respCode == 104020) {
                            Intent intent = new Intent(context, NoMatchingActivity.class);
                            intent.putExtra("projectId", projectId);
                            intent.putExtra("photoImageUrl", photo);
                            intent.putExtra("projectName", projectName);
                            intent.putExtra("latitude", baiduLatitude);
                            intent.putExtra("longitude", baiduLongitude);
                            intent.putExtra("projectCoordinate", projectCoordinate);
                            intent.putExtra("machineType", machineType);
                            ((Activity) context).startActivity(intent);
                            if (livenessType == 1) {
                                ((SilentLivenessActivity) context).reBegin(null);
                            }
                            if (livenessType == 2) {
                                ((LivenessActivity) context).reScan();
                            }
                        } else {
                            // Any other code shows respMsg, deletes the photo and restarts after 3
                            // seconds.
                            handlertime.sendEmptyMessageDelayed(17, 3000);
                            Toast.makeText(context, respMsg, Toast.LENGTH_SHORT).show();
                            // 失败 释放失败图片
                            SDCardUtils.deleteFile(photoImageUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handlertime.sendEmptyMessageDelayed(17, 3000);
                        ToastUtil.show(context, "网络异常，请检查网络");
                    }
                }

            }
        }.execute();

    }
    /**
     * 获取附近工程列表
     *
     * @param baiduLongitude     经度
     * @param baiduLatitude    纬度
     */
    private void queryScopeProject(final double baiduLongitude, final double baiduLatitude) {

        // Receives the fix as doubles and sends them as strings in the query parameters.
        new AsyncTask<Void, Void, String>() {
            private MyLoadingDialog mDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mDialog = new MyLoadingDialog(context);
                mDialog.setTitle("请稍等");
                mDialog.setMessage("正在搜索附近项目工程");
                mDialog.show();
            }

            protected String doInBackground(Void... params) {
                Map<String, String> urlParams = new HashMap<String, String>();

                urlParams.put("baiduLongitude", "" + baiduLongitude);
                urlParams.put("baiduLatitude", "" + baiduLatitude);
                try {
                    // Any of the three caught exceptions yields null, which onPostExecute reports
                    // as a network error.
                    return WebUtil.doGet("subproject/project/queryScopeProjectV2", urlParams);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NetworkErrorException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String jsonData) {
                super.onPostExecute(jsonData);
                System.out.println("工程" + jsonData);
                // Clearing before parsing means a failed or error response leaves both lists
                // empty.
                proList.clear();
                allList.clear();
                if (jsonData == null) {
                    Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonData);
                        String code = jsonObj.getString("respCode");

                        JSONObject entry = jsonObj.getJSONObject("entry");

                        // respCode is compared as a string. "1" fills the lists, "2000" replaces
                        // this screen with NoProjectActivity and finishes it, and any other code
                        // toasts entry.respMsg.
                        if ("1".equals(code)) {
                            JSONArray arr = entry.getJSONArray("result");
                            int size = arr.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                ProjectInfo project = new ProjectInfo();
                                project.setProjectName(JsonUtils.getJsonValue(obj, "projectName", null));//赋值工程名字
                                project.setSearchName(JsonUtils.getJsonValue(obj, "projectName", null));//赋值搜索查询用的工程名字
                                project.setProjectId(JsonUtils.getJsonValue(obj, "projectId", null));//赋值工程id
                                // The address defaults to "", so the contains checks below never
                                // receive null.
                                project.setProjectAdress(JsonUtils.getJsonValue(obj, "projectAdress", ""));//赋值工程地址
                                project.setProjectCoordinate(JsonUtils.getJsonValue(obj, "projectCoordinate", null));
                                    // Projects with 湖南省 in the address stay out of the default
                                    // list but remain searchable through allList.
                                    if (!project.getProjectAdress().contains("湖南省")) {
                                        proList.add(project);
                                    }
                                allList.add(project);
                            }

                            // Only those projects get stripped search names. For example
                            // "长沙市岳麓区某某工程" loses "长沙市" and "岳麓区" and becomes "某某工程". The short
                            // forms can also cut matching characters out of a project's own name.
                            for (ProjectInfo info : allList) {
                                if (info.getProjectAdress().contains("湖南省")) {
                                    for (String s : longList) {
                                        info.setSearchName(info.getSearchName().replace(s, ""));
                                    }
                                    for (String s : shortList) {
                                        info.setSearchName(info.getSearchName().replace(s, ""));
                                    }
                                }
                            }

                            showContractorList();

                        } else if("2000".equals(code)) {
                            ((Activity) context).startActivity(new Intent(context, NoProjectActivity.class));
                            ((Activity) context).finish();
                        }else{
                            Toast.makeText(context, entry.getString("respMsg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Reached on every path, including JSON errors and the "2000" branch.
                mDialog.dismiss();

            }
        }.execute();

    }

    /**
     * 显示附近工程列表
     */
    private void showContractorList() {
        // If every nearby project has a Hunan address, allList has entries but proList is empty,
        // so only the toast appears.
        if (proList.size() != 0) {
            alertDialog = new AlertDialog.Builder(context).create();
            View view = View.inflate(context, R.layout.choose_project_dialog, null);
            SearchView searchView = view.findViewById(R.id.searchView);

            // Finds the platform's internal search text view by resource name. The cast below
            // requires that view's parent to be a LinearLayout.
            TextView textView = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(layoutParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setHintTextColor(Color.parseColor("#7B7B7B"));



            // This class receives the query callbacks, which filter through the adapter created
            // below.
            searchView.setOnQueryTextListener(this);
            searchView.clearFocus();

            recyclerView = view.findViewById(R.id.recyclerView);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            // The adapter starts on proList itself, not a copy.
            adapter = new ChooseProjectAdapter(proList);
            recyclerView.setAdapter(adapter);

            // Cancelling (for example with back) restarts detection. Closing through an item click
            // uses dismiss, which does not trigger this listener; the adapter restarts detection
            // itself.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (livenessType == 1) {
                        ((SilentLivenessActivity) context).reBegin(null);
                    }
                    if (livenessType == 2) {
                        ((LivenessActivity) context).reScan();
                    }
                }
            });

            alertDialog.setView(view);
            alertDialog.setCancelable(true);
            alertDialog.show();
            // The size is applied after show, with 280x400 dp converted to pixels.
            alertDialog.getWindow().setLayout(DensityUtil.dip2px(context, 280), DensityUtil.dip2px(context, 400));

        } else {
            Toast.makeText(context, "该范围内没有您的工程", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void handlerStartActivityForResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query is stripped of place names first. A query such as "长沙" becomes empty and shows
        // the default list again. "某某" matches every allList entry whose search name contains it,
        // Hunan projects included. Returning false leaves the SearchView's default handling in
        // place.
        searchList.clear();
        String target = query;
        for (String s : longList) {
            target = target.replace(s, "");
        }
        for (String s : shortList) {
            target = target.replace(s, "");
        }
        if (!TextUtils.isEmpty(target)) {
            for (ProjectInfo info : allList) {
                if (info.getSearchName().contains(target)) {
                    searchList.add(info);
                }
            }
            adapter.upDate(searchList);
        } else {
            adapter.upDate(proList);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Same filtering as onQueryTextSubmit, run on every text change.
        searchList.clear();
        String newQuery = newText;
        for (String s : longList) {
            newQuery = newQuery.replace(s, "");
        }
        for (String s : shortList) {
            newQuery = newQuery.replace(s, "");
        }
        if (!TextUtils.isEmpty(newQuery)) {
            for (ProjectInfo info : allList) {
                if (info.getSearchName().contains(newQuery)) {
                    searchList.add(info);
                }
            }
            adapter.upDate(searchList);
        } else {
            adapter.upDate(proList);
        }
        return false;
    }

    class ChooseProjectAdapter extends RecyclerView.Adapter<ChooseProjectAdapter.MyHolder> {

        /**
         * Whichever list was last passed in, held by reference, so later changes to that list show
         * up on the next notify.
         */
        List<ProjectInfo> dataList = new ArrayList<>();

        public ChooseProjectAdapter(List<ProjectInfo> dataList) {
            this.dataList = dataList;
        }

        public void upDate(List<ProjectInfo> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_project_item, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, final int position) {
            holder.projectName.setText(dataList.get(position).getProjectName());
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click handler was bound with this position, so it reads whichever list
                    // dataList points to at click time. The selection is copied into the outer
                    // fields the next sign request uses, then detection restarts and the picker
                    // closes.
                    projectId = dataList.get(position).getProjectId();
                    projectCoordinate = dataList.get(position).getProjectCoordinate();
                    projectName = dataList.get(position).getProjectName();
                    tv_title.setText(projectName);
                    if (livenessType == 1) {
                        ((SilentLivenessActivity) context).reBegin(null);
                    }
                    if (livenessType == 2) {
                        ((LivenessActivity) context).reScan();
                    }
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            // The null guard keeps a null list from crashing the RecyclerView.
            return dataList == null ? 0 : dataList.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {
            public LinearLayout item;
            public TextView projectName;

            public MyHolder(View itemView) {
                super(itemView);
                item = itemView.findViewById(R.id.item);
                projectName = itemView.findViewById(R.id.projectName);
            }
        }
    }
    /**
     * Builds the worker popup. An empty or null idImage shows the default portrait; otherwise
     * Glide loads the base URL joined to idImage with "/".
     */
    private void showWorkerInfo(String name, String time, String idImage) {
        //toast ui
        View toastview = LayoutInflater.from(context).inflate(R.layout.toast_show_workerinfo_view,null);
        ImageView iv_worker_face = toastview.findViewById(R.id.iv_worker_face);
        TextView tv_show_worker_name = toastview.findViewById(R.id.tv_show_worker_name);
        TextView tv_show_worker_time = toastview.findViewById(R.id.tv_show_worker_time);
        TextView tv_show_worker_projectname = toastview.findViewById(R.id.tv_show_worker_projectname);
        if (idImage == null || "".equals(idImage)) { // 没有图片加载默认图片
            iv_worker_face.setImageResource(R.mipmap.portrait_big);
        } else { // 有图片加载图片
            Glide.with(context).load(GlobalContants.ALIPY_IMAGE_URL + "/" + idImage).into(iv_worker_face);
        }
        tv_show_worker_name.setText(name);
        tv_show_worker_time.setText(time);
        tv_show_worker_projectname.setText(projectName);
        // 自定义toast
        workerDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
        workerDialog.setView(toastview);
        // A ColorDrawable with no color is transparent, so only the inflated view is visible.
        workerDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        workerDialog.show();
        handlertime.sendEmptyMessageDelayed(17, 3000); // 3秒钟后关闭

    }
    @Override
    public void contextResume() {
    }


    @Override
    public void contextFinish() {

    }

    @Override
    public void contextDestroy() {
        // Drops pending messages, including scheduled restarts, and nulls the handler;
        // uploadImageToYun checks for null before using it.
        if (handlertime != null) {
            handlertime.removeCallbacksAndMessages(null);
            handlertime = null;
        }
    }
}
