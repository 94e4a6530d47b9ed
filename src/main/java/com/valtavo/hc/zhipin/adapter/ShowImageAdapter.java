/*
 * Pages through a list of image URLs for full-screen viewing. Each page is a zoomable image loaded
 * by URL, and tapping any page closes the hosting activity. instantiateItem adds the image view
 * itself to the pager and returns it as the page key, so isViewFromObject and destroyItem work on
 * that same view.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.ShowImageAct;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;
import com.valtavo.hc.zhipin.view.PinchImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览
 */
public class ShowImageAdapter extends PagerAdapter  {

    private Context mContext;
    private ShowImageAct mAcitivity;
    private List<String> mUrls = new ArrayList<>();

    public ShowImageAdapter( ShowImageAct activity, List<String> urls){
        mUrls = urls;
        mAcitivity = activity;
        this.mContext = activity ;
    }

    @Override
    public int getCount() {
        // Returns the URL count, or zero for an empty list.
        return mUrls.isEmpty() ? 0 : mUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View convertView = View.inflate(mContext,R.layout.item_show_image,null);
        PinchImageView img = convertView.findViewById(R.id.piv_image);
        ImageLoaderUtils.getInstance().displayImage(mContext,mUrls.get(position) ,img);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mAcitivity.finish();
            }
        });
        // The inflated layout is the image's parent, and a view can only have one parent. The
        // image is detached from that layout before it is added straight into the pager container.
        ViewGroup viewGroup = (ViewGroup) img.getParent();
        if (viewGroup != null){
            viewGroup.removeAllViews();
        }
        container.addView(img);

        return img;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its view only when they are the same object, which holds because
        // instantiateItem returns the added view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View){
            container.removeView((View) object);
        }
    }

}
