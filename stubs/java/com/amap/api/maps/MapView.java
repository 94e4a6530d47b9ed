// Stand-in for AMap's MapView (a map renderer): a plain view drawing the markers' places and the address text.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.Locale;

/**
 * A plain view that draws each marker as a dot placed around the camera centre (Web-Mercator scale for the zoom)
 * and, as text, the first marker's title, address and position.
 */
public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle state) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle out) {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        canvas.drawColor(Color.rgb(232, 236, 240));
        if (map.markers.isEmpty()) {
            return;
        }
        LatLng c = map.camera != null ? map.camera.target : map.markers.get(0).getPosition();
        double zoom = map.camera != null ? map.camera.zoom : 15;
        double metresPerPx = 156543.03392 * Math.cos(Math.toRadians(c.latitude)) / Math.pow(2, zoom) / d;
        paint.setColor(Color.rgb(220, 60, 50));
        for (Marker m : map.markers) {
            LatLng p = m.getPosition();
            float x = getWidth() / 2f + (float) ((p.longitude - c.longitude) * 111320 * Math.cos(Math.toRadians(c.latitude)) / metresPerPx);
            float y = getHeight() / 2f - (float) ((p.latitude - c.latitude) * 110540 / metresPerPx);
            canvas.drawCircle(x, y, 6 * d, paint);
        }
        Marker first = map.markers.get(0);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(13 * d);
        float y = 18 * d;
        for (String line : new String[]{first.getTitle(), first.getSnippet(), String.format(Locale.US, "%.6f, %.6f",
                first.getPosition().latitude, first.getPosition().longitude)}) {
            if (line != null && !line.isEmpty()) {
                canvas.drawText(line, 8 * d, y, paint);
                y += 18 * d;
            }
        }
    }
}
