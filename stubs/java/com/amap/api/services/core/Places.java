// Part of the AMap stand-in (no AMap class): the place list (places.tsv) standing in for AMap's servers.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The small place list in places.tsv that stands in for AMap's servers, and the lookups they answer from it
 * (nearest place, places by keyword/city/distance).
 */
public final class Places {
    public static final class Place {
        public final String title, province, city, cityCode, district, township, road, number;
        public final LatLonPoint point;

        Place(String[] f) {
            title = f[0];
            point = new LatLonPoint(Double.parseDouble(f[1]), Double.parseDouble(f[2]));
            province = f[3];
            city = f[4];
            cityCode = f[5];
            district = f[6];
            township = f[7];
            road = f[8];
            number = f[9];
        }
    }

    private static List<Place> all;

    public static synchronized List<Place> all() {
        if (all == null) {
            List<Place> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Places.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        list.add(new Place(line.split("\t", -1)));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            all = list;
        }
        return all;
    }

    public static float distance(LatLonPoint a, LatLonPoint b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }

    /** Places sorted by distance from the point, nearest first. */
    public static List<Place> byDistance(final LatLonPoint p) {
        List<Place> list = new ArrayList<>(all());
        Collections.sort(list, Comparator.comparingDouble(x -> distance(p, x.point)));
        return list;
    }

    public static Place nearest(LatLonPoint p) {
        return byDistance(p).get(0);
    }
}
