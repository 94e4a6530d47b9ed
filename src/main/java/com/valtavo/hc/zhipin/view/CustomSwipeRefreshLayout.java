package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout whose "can the content still scroll up" test is given by the screen, for
 * content (ViewPager, pull-to-refresh wrapper) that cannot answer it itself.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

	private UIHandler mUIHandler;

	public CustomSwipeRefreshLayout(Context context) {
		super(context);
	}

	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUIHandler(UIHandler handler) {
		mUIHandler = handler;
	}

	/**
	 * A pull starts a refresh only while this is false.
	 */
	@Override
	public boolean canChildScrollUp() {
		return mUIHandler != null ? mUIHandler.canScrollVertically() : super.canChildScrollUp();
	}

	public interface UIHandler {
		/** true while the content can still scroll up (is not at its top) */
		boolean canScrollVertically();
	}
}
