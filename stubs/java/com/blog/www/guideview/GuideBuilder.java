// Stand-in for GuideView's GuideBuilder: collects a guide's target, look and tip components, and makes the Guide.
package com.blog.www.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {
    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    /**
     * Target, corner, padding and the overlay and outside-touch flags are only stored here,
     * because this Guide reads none of them; GuideView uses them to cut out and highlight the
     * target.
     */
    View target;
    int alpha = 255, corner, padding;
    boolean overlayTarget, outsideTouchable;
    OnVisibilityChangedListener listener;
    final List<Component> components = new ArrayList<>();

    public void setTargetView(View target) {
        this.target = target;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setHighTargetCorner(int corner) {
        this.corner = corner;
    }

    public void setHighTargetPadding(int padding) {
        this.padding = padding;
    }

    public void setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
    }

    public void setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
    }

    public void addComponent(Component component) {
        components.add(component);
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}
