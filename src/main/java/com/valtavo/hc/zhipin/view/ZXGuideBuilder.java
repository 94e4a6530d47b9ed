/*
 * Shows guide overlays over a series of target views, one after another. addList appends a target,
 * its component position and its hint text to three parallel lists, indexed together by now. show
 * posts to the first target so the chain starts after that view is laid out, and each guide's
 * onDismiss advances now and shows the next guide. The same LinearLayout mView serves as the
 * component of every step, with its text and arrow images switched per step. show needs at least
 * one addList call first.
 */
package com.valtavo.hc.zhipin.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.blog.www.guideview.SimpleComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * ZXGuideBuilder-其实就是单纯的封装而已
 * 建议在布局全部加载完成后再调用
 */

public class ZXGuideBuilder {
    private Activity activity;
    private List<View> viewList = new ArrayList<>();
    private List<Integer> positionList = new ArrayList<>();
    private List<String> textList = new ArrayList<>();
    private LinearLayout mView;
    private int now = 0;
    private Drawable arrawUp;
    private Drawable arrawDown;
    private TextView guideTextTop;
    private ImageView guideImageTop;
    private TextView guideTextBottom;
    private ImageView guideImageBottom;

    public ZXGuideBuilder(Activity activity, LinearLayout view) {
        this.activity = activity;
        this.mView = view;

        // Children are read by index: top text, top image, bottom image, bottom text. A child of
        // the wrong type is caught and logged, leaving the later fields null.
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

    public void addList(View view, int position, String text) {
        viewList.add(view);
        positionList.add(position);
        textList.add(text);
    }

    public void show() {
        // Posting delays the start until the first target's queued work runs, after layout, so its
        // bounds are known.
        viewList.get(0).post(new Runnable() {
            @Override
            public void run() {
                // Resetting now lets a second call to show restart from the first target.
                now = 0;
                ShowGuideView(viewList.get(0));
            }
        });
    }

    private void ShowGuideView(View view) {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(view);
        builder.setAlpha(150);//背景半透明
        builder.setHighTargetCorner(20);//边角圆度
        builder.setHighTargetPadding(0);//内间距
        builder.setOverlayTarget(false);
        builder.setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                // The chain stops after the last target, e.g. with three targets the dismiss at
                // now = 2 shows nothing further.
                if (now < viewList.size() - 1) {
                    now = now + 1;
                    ShowGuideView(viewList.get(now));
                }
            }
        });

        //位置为4时文字显示在下方，否则显示在上方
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

        // The same mView instance goes into every step, carrying the text just set for this
        // position.
        SimpleComponent simpleComponent = new SimpleComponent(mView, positionList.get(now));
        builder.addComponent(simpleComponent);

        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(activity);
    }
}
