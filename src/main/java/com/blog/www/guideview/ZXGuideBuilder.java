/*
 * Shows a chain of highlight guides, one target view at a time. Callers queue steps with addList,
 * which appends to three parallel lists that share an index, and then call show. Each step uses
 * the same four-child hint layout: a top text, a top image, a bottom image and a bottom text. The
 * shared field now is the current index, and it advances in the dismiss callback, so each guide
 * starts only after the previous one closes. At least one step must be added before show, because
 * show reads index 0.
 */
package com.blog.www.guideview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ZXGuideBuilder {
    private Activity activity;
    private LinearLayout mView;
    private List<View> viewList = new ArrayList<View>();
    private List<Integer> positionList = new ArrayList<Integer>();
    private List<String> textList = new ArrayList<String>();
    private ImageView guideImageTop, guideImageBottom;
    private TextView guideTextTop, guideTextBottom;

    /**
     * The children are taken by position, so the layout's child order must be top text, top image,
     * bottom image, bottom text. A wrong child type throws a cast error that is only logged, which
     * leaves that field and any later ones null.
     */
    public ZXGuideBuilder(Activity activity, LinearLayout view) {
        this.activity = activity;
        this.mView = view;
        try {
            guideTextTop = (TextView) mView.getChildAt(0);
            guideImageTop = (ImageView) mView.getChildAt(1);
            guideImageBottom = (ImageView) mView.getChildAt(2);
            guideTextBottom = (TextView) mView.getChildAt(3);
        } catch (Exception e) {
            Log.e("zxGuideUtilError", "子控件未找到，请检查是否引入layout");
            e.printStackTrace();
        }
    }

    /**
     * One call adds one step. The view, position code and text stay aligned because all three
     * lists grow together.
     */
    public void addList(View view, int position, String text) {
        viewList.add(view);
        positionList.add(position);
        textList.add(text);
    }

    public void show() {
        // Posting to the first target runs the chain after that view is attached and laid out, so
        // its bounds are measured when it is highlighted.
        viewList.get(0).post(new Runnable() {
            @Override
            public void run() {
                now = 0;
                ShowGuideView(viewList.get(0));
            }
        });
    }

    /**
     * Index of the step on screen. show resets it to 0 and each dismissal moves it forward.
     */
    private int now = 0;

    private void ShowGuideView(View view) {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(view);
        builder.setAlpha(150);
        builder.setHighTargetCorner(20);
        builder.setHighTargetPadding(10);
        builder.setOverlayTarget(false);
        builder.setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                // With three steps, dismissals move now from 0 to 1 to 2, and the dismissal at
                // index 2 ends the chain.
                if (now < viewList.size() - 1) {
                    now++;
                    ShowGuideView(viewList.get(now));
                }
            }
        });
        // For position code 4, the text goes below and the top image shows. Any other code puts
        // the text on top with the bottom image.
        if (positionList.get(now) == 4) {
            guideTextBottom.setVisibility(View.VISIBLE);
            guideTextTop.setVisibility(View.GONE);
            guideImageTop.setVisibility(View.VISIBLE);
            guideImageBottom.setVisibility(View.GONE);
            guideTextBottom.setText(textList.get(now));
        } else {
            guideTextBottom.setVisibility(View.GONE);
            guideTextTop.setVisibility(View.VISIBLE);
            guideImageTop.setVisibility(View.GONE);
            guideImageBottom.setVisibility(View.VISIBLE);
            guideTextTop.setText(textList.get(now));
        }
        // The same hint layout is reused as the component for every step, and it is re-anchored
        // with that step's position code.
        builder.addComponent(new SimpleComponent(mView, positionList.get(now)));
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);

        guide.show(activity);
    }

    private Drawable arrawUp, arrawDown;


}
