// Stand-in for ConvenientBanner: a simple image banner built on the support ViewPager.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.bigkoo.convenientbanner.holder.Holder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple banner on a support ViewPager - one page per data item made by the caller's Holder, dot indicators,
 * page clicks, optional auto-turning and manual paging.
 */
public class ConvenientBanner<T> extends RelativeLayout {
    public interface HolderCreator<T> {
        Holder<T> createHolder();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public enum PageIndicatorAlign {
        /**
         * Only right alignment exists here, while ConvenientBanner's enum also offers left and
         * centre-horizontal alignment.
         */
        ALIGN_PARENT_RIGHT(RelativeLayout.ALIGN_PARENT_RIGHT);

        final int rule;

        PageIndicatorAlign(int rule) {
            this.rule = rule;
        }
    }

    private final Pager pager;
    private final LinearLayout dots;
    private List<T> data = new ArrayList<>();
    private int[] dotRes;
    private OnItemClickListener clickListener;
    private long turnEvery;
    /**
     * Keeps firing while a finger is on the pager, unlike ConvenientBanner, which stops turning on
     * touch-down and starts again on release.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int n = data.size();
            if (n > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % n, true);
            }
            postDelayed(this, turnEvery);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new Pager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        int m = (int) (8 * getResources().getDisplayMetrics().density);
        lp.setMargins(m, m, m, m);
        addView(dots, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots();
            }
        });
    }

    public ConvenientBanner<T> setPages(final HolderCreator<T> creator, List<T> pages) {
        data = pages;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One page per item with no endless loop, unlike ConvenientBanner's looping pager;
                // only auto-turning wraps, through the modulo in the turn runnable, so from the
                // last of 3 pages it goes to (2 + 1) % 3 = 0.
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                Holder<T> holder = creator.createHolder();
                View page = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, data.get(position));
                page.setOnClickListener(v -> {
                    if (clickListener != null) {
                        clickListener.onItemClick(position);
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        showDots();
        return this;
    }

    /** res[0] = dot of the other pages, res[1] = dot of the page shown. */
    public ConvenientBanner<T> setPageIndicator(int[] res) {
        dotRes = res;
        showDots();
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        ((LayoutParams) dots.getLayoutParams()).addRule(align.rule);
        dots.requestLayout();
        return this;
    }

    private void showDots() {
        dots.removeAllViews();
        if (dotRes == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(dotRes[i == pager.getCurrentItem() ? 1 : 0]);
            dot.setPadding(4, 0, 4, 0);
            dots.addView(dot);
        }
    }

    public void setManualPageable(boolean manual) {
        pager.manual = manual;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public ViewPager getViewPager() {
        return pager;
    }

    /** Turns to the next page every turnEvery ms (wrapping round) until the view leaves the window. */
    public ConvenientBanner<T> startTurning(long every) {
        turnEvery = every;
        removeCallbacks(turn);
        postDelayed(turn, every);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    /** Sets how long one page change takes, through the ViewPager's scroller. */
    public void setScrollDuration(final int ms) {
        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            f.set(pager, new Scroller(getContext(), (Interpolator) null) {
                @Override
                public void startScroll(int x, int y, int dx, int dy, int duration) {
                    super.startScroll(x, y, dx, dy, ms);
                }
            });
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    private static class Pager extends ViewPager {
        boolean manual = true;

        Pager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return manual && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return manual && super.onTouchEvent(ev);
        }
    }
}
