// Stand-in for AMap search's PoiItem: one place found by a POI search (snippet = its street address).
package com.amap.api.services.core;

public class PoiItem {
    private final Places.Place place;

    public PoiItem(Places.Place place) {
        this.place = place;
    }

    public String getTitle() {
        return place.title;
    }

    public String getSnippet() {
        return place.road + place.number;
    }

    public String getProvinceName() {
        return place.province;
    }

    public String getCityName() {
        return place.city;
    }

    public String getAdName() {
        return place.district;
    }

    public LatLonPoint getLatLonPoint() {
        return place.point;
    }
}
