// Stand-in for AMap's reverse geocoding (AMap's servers), answering from the small place list in Places.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers from the place list (Places). The nearest place gives province, city, district and township; its road,
 * door number and building name are given only when it lies within the query's radius.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public GeocodeSearch(Context context) {
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        if (query == null || query.point == null) {
            throw new AMapException("no point to look up");
        }
        Places.Place p = Places.nearest(query.point);
        boolean near = Places.distance(query.point, p.point) <= query.radius;
        List<RegeocodeRoad> roads = near && !p.road.isEmpty()
                ? Collections.singletonList(new RegeocodeRoad(p.road)) : new ArrayList<>();
        StreetNumber number = near && !p.number.isEmpty() ? new StreetNumber(p.number) : null;
        return new RegeocodeAddress(p.province, p.city, p.district, p.township, near ? p.title : null, roads, number);
    }
}
