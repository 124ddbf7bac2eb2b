/*
 * Hosts the app's single sign-in tab, starts Umeng analytics, asks for storage, camera and
 * location permissions, and takes one Baidu location fix that it publishes in the static
 * locationcheck field for other classes to read. The update flow starts at Updata's dialog. On
 * Android 8.0 and later it passes through checkIsAndroidO, a REQUEST_INSTALL_PACKAGES request and
 * the unknown-sources settings screen, which returns through onActivityResult, and ends in
 * installApk. installApk hands apkUrlO to UpdateService, while the pre-8.0 branch of Updata hands
 * over its own str argument instead.
 */
package com.privovia.workersign;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;
import com.privovia.workersign.fragment.SignFra;
import com.privovia.workersign.global.ConfigureContants;
import com.privovia.workersign.service.UpdateService;
import com.privovia.workersign.utils.AppUtils;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

    /**
     * Request code for the REQUEST_INSTALL_PACKAGES request, matched again in
     * onRequestPermissionsResult.
     */
    private int INSTALL_PACKAGES_REQUESTCODE = 24;
    /**
     * Request code for the unknown-sources settings screen, matched again in onActivityResult.
     */
    private int GET_UNKNOWN_APP_SOURCES = 25;
    /**
     * Static, so the latest fix can be read without a reference to this activity; it stays null
     * until a non-null fix arrives after initBaiduLocation.
     */
    public static BDLocation locationcheck;//定位信息判断

    /**
     * URL that installApk passes to UpdateService; it is empty unless other code assigns it.
     */
    public String apkUrlO = "";
    LocationClient mLocClient;
    public MyLocationListenner myListener;
    /**
     * texts, imageButton and fragmentArray are parallel arrays indexed by tab position; initView
     * loops over texts.length and indexes the other two, so all three need the same length.
     */
    private String[] texts = {"签到"};
    private int[] imageButton = {R.drawable.mainsign};
    private Class[] fragmentArray = {SignFra.class};
    public FragmentTabHost fragmentTabHost;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        // Stored in a shared static field so other classes can read the version name without a
        // Context.
        ConfigureContants.VERSION_NAME = AppUtils.getVersionName(this);

        initView();

        initBaiduLocation();

        checkSelfPermissionOnHome();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 本类的名字。
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 本类的名字。
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    //手动获取权限
    private void checkSelfPermissionOnHome() {
        // Runtime permission checks exist only from API 23; on earlier versions the manifest
        // permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The list stays null when every permission is already granted, and in that case no
            // request is made.
            ArrayList<String> list = null;
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list = new ArrayList<>();
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (null == list) {
                    list = new ArrayList<>();
                }
                list.add(Manifest.permission.CAMERA);
            }

            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (null == list) {
                    list = new ArrayList<>();
                }
                list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (null == list) {
                    list = new ArrayList<>();
                }
                list.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (null != list) {
                String[] permissions = new String[list.size()];
                list.toArray(permissions);
                // Request code 0 is matched in onRequestPermissionsResult, which shows a toast if
                // any permission in this batch is denied.
                requestPermissions(permissions, 0);
            }
        }
    }

    /*
      百度定位sdk
       */
    public void initBaiduLocation() {
        // Cleared first so that a fix from an earlier call can't be read while the new fix is
        // still pending.
        locationcheck = null;
        mLocClient = new LocationClient(this);        //声明LocationClient类
        myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);                                                            //是否打开GPS
        option.setCoorType("bd09ll");                                                  //设置返回值的坐标类型。
        // Asks for a fix every 1000 ms, but the listener stops the client after the first non-null
        // fix, so in practice one fix is kept.
        option.setScanSpan(1000);                                                       //设置发起定位请求的间隔，单位毫秒
        option.setIsNeedAddress(true);                                                 //设置发起请求时，是否需要地址信息。
        mLocClient.setLocOption(option);                   //设置定位参数
        mLocClient.start();                             //启动定位SDK
    }

    public class MyLocationListenner implements BDLocationListener {

        //收到有效定位后保存结果并停止定位
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            locationcheck=location;
            // Null deliveries return early and leave the client running, so it keeps retrying at
            // the scan interval until a real fix arrives.
            mLocClient.stop();
        }
    }

    protected void showToastMsgShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToastMsgLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void initView() {
        fragmentTabHost = findViewById(android.R.id.tabhost);
        fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.maincontent);

        // Adds one tab per label, and the label text doubles as the tab tag; with the current
        // arrays this gives a single tab hosting SignFra.
        for (int i = 0; i < texts.length; i++) {
            TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(texts[i]).setIndicator(getView(i));
            fragmentTabHost.addTab(tabSpec, fragmentArray[i], null);

        }
    }

    private View getView(int position) {
        // Inflated with no parent because the view only serves as a tab indicator.
        View view = View.inflate(this, R.layout.tab_content, null);
        ImageView imageView = view.findViewById(R.id.tab_imageview);
        TextView textView = view.findViewById(R.id.tab_textview);
        imageView.setImageResource(imageButton[position]);
        textView.setText(texts[position]);
        return view;
    }

    /**
     * content becomes the dialog message followed by a confirmation question; str is used only on
     * the pre-8.0 branch.
     */
    public void Updata(final String str, String content) {
        new AlertDialog.Builder(this).setTitle("版本更新").setMessage(content + "，是否更新？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // From 8.0 on, sideloaded installs need the per-app install permission, so this
                // branch goes through checkIsAndroidO, which ends in installApk using apkUrlO.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  //判断是否是 Android 8.0 以上
                    checkIsAndroidO();  //检查允许安装外来应用的权限
                } else {    //Android 8.0 以下
                    UpdateService.startServiceWithIntent(MainActivity.this, str);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (0 == requestCode) {
            // OR-ing every result means one denial is enough for the toast; an empty result array,
            // as from an interrupted request, leaves denied false and shows nothing.
            boolean denied = false;
            for (int result : grantResults) {
                denied |= result != PackageManager.PERMISSION_GRANTED;
            }
            if (denied) {
                Toast.makeText(this, R.string.txt_error_permission, Toast.LENGTH_SHORT).show();
            }
        }

        // On denial or an empty result, this opens the system screen for unknown sources; its
        // result comes back in onActivityResult under GET_UNKNOWN_APP_SOURCES.
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {//用户拒绝安装
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
            }
        }
    }

    /**
     * Android 8.0 以上安装流程
     * 1.检查允许安装外来应用的权限（在 Mainfest.xml 中需要加入 REQUEST_INSTALL_PACKAGES 权限）
     * 2.检查权限，做相应处理
     */
    private void checkIsAndroidO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Reflects the per-app install-unknown-apps setting, which the user can only change in
            // system settings.
            if (getPackageManager().canRequestPackageInstalls()) {          //用户是否允许安装外来应用
                installApk();
            } else {
                showToastMsgShort("需修改示例考勤安装权限，选择允许安装应用");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
                //然后会走onRequestPermissionsResult()
            }
        } else {
            installApk();
        }
    }

    /**
     * 开始安装apk
     */
    public void installApk() {
        UpdateService.startServiceWithIntent(this, apkUrlO);
    }

    /**
     * 获取权限的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 用户在设置中未允许安装时不再重复申请
        if (requestCode == GET_UNKNOWN_APP_SOURCES && getPackageManager().canRequestPackageInstalls()) {
            checkIsAndroidO();
        }
    }

}
