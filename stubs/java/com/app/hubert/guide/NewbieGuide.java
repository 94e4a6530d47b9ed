// Stand-in for NewbieGuide (a first-run guide overlay): shows the guide pages' layouts over the screen.
package com.app.hubert.guide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each page's layout over the activity's content, one page at a time, once the first page's highlighted view
 * is on screen; a tap moves to the next page and the
 * last tap removes the overlay. Unless alwaysShow(true), a label is shown once (remembered in the prefs
 * "newbie_guide").
 */
public class NewbieGuide {
    private final Activity activity;
    private final List<GuidePage> pages = new ArrayList<>();
    private String label = "";
    private boolean alwaysShow;

    private NewbieGuide(Activity activity) {
        this.activity = activity;
    }

    public static NewbieGuide with(Activity activity) {
        return new NewbieGuide(activity);
    }

    public NewbieGuide setLabel(String label) {
        this.label = label;
        return this;
    }

    public NewbieGuide alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public NewbieGuide addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public void show() {
        SharedPreferences prefs = activity.getSharedPreferences("newbie_guide", Activity.MODE_PRIVATE);
        if (pages.isEmpty() || (!alwaysShow && prefs.getBoolean(label, false))) {
            return;
        }
        prefs.edit().putBoolean(label, true).apply();
        final List<View> shown = pages.get(0).highLights;
        if (!shown.isEmpty() && !shown.get(0).isShown()) {
            // The page points at a view that is not on screen yet (e.g. a hidden tab): wait until it is.
            shown.get(0).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (shown.get(0).isShown()) {
                        shown.get(0).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        overlay();
                    }
                }
            });
        } else {
            overlay();
        }
    }

    private void overlay() {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.argb(150, 0, 0, 0));
        overlay.setClickable(true);
        final int[] index = {0};
        LayoutInflater.from(activity).inflate(pages.get(0).layoutRes, overlay, true);
        overlay.setOnClickListener(v -> {
            overlay.removeAllViews();
            if (++index[0] < pages.size()) {
                LayoutInflater.from(activity).inflate(pages.get(index[0]).layoutRes, overlay, true);
            } else {
                content.removeView(overlay);
            }
        });
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
