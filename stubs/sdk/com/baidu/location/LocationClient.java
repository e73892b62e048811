// Stand-in for the Baidu location SDK's LocationClient: there is no device position here, so it reports the
// position set in the system property "baidu.location" ("latitude,longitude[,accuracy metres[,heading]]",
// default: central Hangzhou) to its listeners on the main thread once started, as a device fix would arrive.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String POSITION_SETTING = "baidu.location";
    private static final String DEFAULT_POSITION = "30.274085,120.155070,30,0";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable report = this::report;

    public LocationClient(Context context) {
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        main.post(report);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(report);
    }

    private void report() {
        if (!started) return;
        String[] f = System.getProperty(POSITION_SETTING, DEFAULT_POSITION).split(",");
        double latitude = Double.parseDouble(f[0].trim()), longitude = Double.parseDouble(f[1].trim());
        float radius = f.length > 2 ? Float.parseFloat(f[2].trim()) : 30f;
        float direction = f.length > 3 ? Float.parseFloat(f[3].trim()) : 0f;
        String city = option.isNeedAddress() ? Places.nearestCity(new LatLng(latitude, longitude)).city : null;
        BDLocation location = new BDLocation(latitude, longitude, radius, direction, city);
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(location);
    }
}
