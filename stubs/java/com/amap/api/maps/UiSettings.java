// Stand-in for AMap's UiSettings: map controls; the stand-in records the settings.
package com.amap.api.maps;

public class UiSettings {
    boolean myLocationButtonEnabled = true, tiltGesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }
}
