// Stand-in for SwipeBackActivity: a plain AppCompatActivity with a SwipeBackLayout handle.
package me.imid.swipebacklayout.lib.app;

import android.support.v7.app.AppCompatActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * An AppCompatActivity (the app's screens host support fragments and v7 widgets under an AppCompat theme) with a
 * SwipeBackLayout handle; no swipe gesture and no exit animation.
 */
public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(this, null);
        }
        return swipeBackLayout;
    }

    /** Called after finish(); the stand-in has no swipe-out animation to apply. */
    public void applyExitTransition() {
    }
}
