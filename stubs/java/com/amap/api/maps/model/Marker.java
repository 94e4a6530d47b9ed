// Stand-in for AMap's Marker: a copy of its options at addMarker time; changes redraw the map view.
package com.amap.api.maps.model;

import android.view.View;

public class Marker {
    private final View map;
    private final String title;
    private volatile LatLng position;
    private volatile String snippet;

    public Marker(MarkerOptions o, View map) {
        this.map = map;
        title = o.title;
        position = o.position;
        snippet = o.snippet;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.postInvalidate();
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        map.postInvalidate();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
