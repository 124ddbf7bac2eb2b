/*
 * Wraps a Baidu LocationClient that the constructor sets up once for GPS-assisted fixes every 1000
 * ms in bd09ll coordinates with address. The listener registered there forwards each fix to
 * whichever callback is set at that moment, so the callback can be set or replaced before or after
 * startMonitor.
 */
package com.privovia.workersign.utils.baiduUtils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Baidu location, handing each fix to one callback until stopMonitor.
 */
public class LocationUtil {
    private LocationClient mLocationClient;
    private BaiduLocationCallBack mBaiduLocationCallBack;

    public interface BaiduLocationCallBack {
        void doBaiduLocation(BDLocation location);
    }

    public LocationUtil(Context context) {
        // The application context keeps the client from holding on to a screen that may be closed.
        mLocationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Fixes that arrive before a callback is set are dropped.
                if (mBaiduLocationCallBack != null) {
                    mBaiduLocationCallBack.doBaiduLocation(location);
                }
            }
        });
    }

    public void setmBaiduLocationCallBack(BaiduLocationCallBack callBack) {
        mBaiduLocationCallBack = callBack;
    }

    public void startMonitor() {
        mLocationClient.start();
    }

    public void stopMonitor() {
        mLocationClient.stop();
    }
}
