// Stand-in for AMap's AMapLocation: one fix (position, city code, a "desc" address extra, error code 0 = OK).
package com.amap.api.location;

import android.os.Bundle;

public class AMapLocation {
    private final double latitude, longitude;
    private final String cityCode;
    private final Bundle extras;

    AMapLocation(double latitude, double longitude, String cityCode, Bundle extras) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.cityCode = cityCode;
        this.extras = extras;
    }

    /**
     * Fixed at 0 here, so every fix reads as a success; AMap's client gives nonzero codes when
     * locating fails.
     */
    public int getErrorCode() {
        return 0;
    }

    public String getErrorInfo() {
        return "success";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public Bundle getExtras() {
        return extras;
    }
}
