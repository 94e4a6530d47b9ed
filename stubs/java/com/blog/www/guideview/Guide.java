// Stand-in for GuideView's Guide (a highlight overlay): a dimmed layer holding the tip views.
package com.blog.www.guideview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dimmed layer over the activity's content holding the components' views; a tap on the layer dismisses it. No
 * cut-out around the target is drawn.
 */
public class Guide {
    private final GuideBuilder b;
    private boolean checkLocInWindow = true;

    Guide(GuideBuilder builder) {
        b = builder;
    }

    public void setShouldCheckLocInWindow(boolean check) {
        checkLocInWindow = check;
    }

    public void show(Activity activity) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(Color.argb(b.alpha, 0, 0, 0));
        for (Component c : b.components) {
            View v = c.getView(LayoutInflater.from(activity));
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            layer.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        layer.setOnClickListener(v -> {
            content.removeView(layer);
            if (b.listener != null) {
                b.listener.onDismiss();
            }
        });
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (b.listener != null) {
            b.listener.onShown();
        }
    }
}
