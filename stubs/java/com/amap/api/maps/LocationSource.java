// Stand-in for AMap's LocationSource: a source of fixes for the map's own location layer.
package com.amap.api.maps;

public interface LocationSource {
    interface OnLocationChangedListener {
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
