/*
 * Stand-in for the Baidu location SDK (device location): start() hands the device's last known
 * location, from Android's LocationManager, to the registered listeners; nothing when the device
 * has none or location permission is missing.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Unlike the Baidu SDK, which reports fixes asynchronously and repeats them per scanSpan, this
     * stub delivers at most one last-known fix synchronously inside start() and ignores coorType.
     */
    public void start() {
        started = true;
        Location location = lastKnownLocation();
        if (location == null) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            if (started) {
                listener.onReceiveLocation(new BDLocation(location.getLatitude(), location.getLongitude()));
            }
        }
    }

    public void stop() {
        started = false;
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = option != null && !option.openGps ? null : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
