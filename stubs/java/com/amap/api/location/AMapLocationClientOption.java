// Stand-in for AMap's AMapLocationClientOption: the location client's settings, only recorded.
package com.amap.api.location;

/**
 * The location client's settings, recorded (the stand-in reports one fix per start, with the address extras,
 * whatever the mode).
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private AMapLocationMode locationMode;
    private boolean needAddress;

    public void setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
