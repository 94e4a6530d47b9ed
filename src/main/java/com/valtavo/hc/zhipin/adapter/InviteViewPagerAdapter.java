/*
 * Backs a ViewPager with views the caller builds and keeps for the adapter's whole life.
 * instantiateItem only attaches the view at a position, and destroyItem detaches it. Titles are
 * looked up by the same position, so both lists must match in order and length, with the count
 * taken from the views.
 */
package com.valtavo.hc.zhipin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of InviteListAct: one list view per tab title (全部/未处理/处理中/已结束).
 */
public class InviteViewPagerAdapter extends PagerAdapter {

	private ArrayList<String> mTitles;
	private ArrayList<View> mViews;

	public InviteViewPagerAdapter(ArrayList<String> titles, ArrayList<View> views) {
		this.mTitles = titles;
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, which is what instantiateItem returns.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}
}
