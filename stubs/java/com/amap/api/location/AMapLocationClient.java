// Stand-in for AMap's location client (a device): reports the position set by the JVM properties amap.lat/amap.lon.
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

/**
 * Each startLocation reports one fix, on the main thread, at the JVM properties amap.lat / amap.lon (default
 * 39.9087, 116.3975, central Beijing). City code and the "desc" extra come from the nearest entry of the place
 * list that stands in for AMap's servers.
 */
public class AMapLocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private final Runnable fix = () -> {
        double lat = Double.parseDouble(System.getProperty("amap.lat", "39.9087"));
        double lon = Double.parseDouble(System.getProperty("amap.lon", "116.3975"));
        Places.Place p = Places.nearest(new LatLonPoint(lat, lon));
        Bundle extras = new Bundle();
        extras.putString("desc", p.province + (p.province.equals(p.city) ? "" : p.city) + p.district + p.road);
        if (listener != null) {
            listener.onLocationChanged(new AMapLocation(lat, lon, p.cityCode, extras));
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        main.removeCallbacks(fix);
        main.post(fix);
    }

    public void stopLocation() {
        main.removeCallbacks(fix);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
