// Stand-in for AMap's POI search (AMap's servers), answering from the small place list in Places.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers from the place list (Places). A place matches when every word of the keyword occurs in its name or
 * address, it is in the query's city (name or city code; empty = any) and, with a bound, lies within its radius
 * (nearest first when the bound asks for it). Page pageNum (from 0) of pageSize places reaches the listener on
 * the main thread with code 1000.
 */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword, category, city;
        int pageSize = 20, pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.category = category;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;
        final boolean nearestFirst;

        public SearchBound(LatLonPoint center, int radius, boolean nearestFirst) {
            this.center = center;
            this.radius = radius;
            this.nearestFirst = nearestFirst;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        List<Places.Place> from = bound != null && bound.nearestFirst ? Places.byDistance(bound.center) : Places.all();
        String[] words = query.keyword.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<PoiItem> hits = new ArrayList<>();
        for (Places.Place p : from) {
            String text = (p.title + p.province + p.city + p.district + p.township + p.road + p.number)
                    .toLowerCase(Locale.ROOT);
            boolean ok = query.city.isEmpty() || query.city.equals(p.city) || query.city.equals(p.cityCode);
            for (String w : words) {
                ok &= text.contains(w);
            }
            if (ok && (bound == null || Places.distance(bound.center, p.point) <= bound.radius)) {
                hits.add(new PoiItem(p));
            }
        }
        int start = Math.min(hits.size(), query.pageNum * query.pageSize);
        final PoiResult result = new PoiResult(query,
                new ArrayList<>(hits.subList(start, Math.min(hits.size(), start + query.pageSize))));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, 1000);
            }
        });
    }
}
