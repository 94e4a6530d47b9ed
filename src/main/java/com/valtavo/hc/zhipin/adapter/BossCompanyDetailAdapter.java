/*
 * Shows a company detail screen as two tab pages. getCount and getPageTitle both read the tabTitle
 * array. getItem builds the fragment for each page and hands every page the same map and type that
 * the constructor received.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valtavo.hc.zhipin.fragment.BaseFragment;
import com.valtavo.hc.zhipin.fragment.BossCompanyInfoFragment;
import com.valtavo.hc.zhipin.fragment.WorkerFirmFragmentOffice;

import java.util.HashMap;
import java.util.Map;

public class BossCompanyDetailAdapter extends FragmentPagerAdapter {
    /**
     * The array length sets the page count, and its order must match the cases in getItem: index 0
     * is the info page and index 1 is the jobs page.
     */
    private String[] tabTitle = {"公司概况","热招职位"};
    private Context context;
    private Map<String, Object> map = new HashMap<String, Object>();
    private int type = 0;

    public BossCompanyDetailAdapter(FragmentManager fm, Context context,
                                    Map<String, Object> map, int type) {
        super(fm);
        this.context = context;
        this.map = map;
        this.type = type;
    }

    @Override
    public Fragment getItem(int i) {
        BaseFragment fragment = null;
        // Only positions 0 and 1 map to a fragment. Any other position leaves the result null.
        switch (i) {
            case 0:
                fragment = BossCompanyInfoFragment.newInstance(map, type);
                break;
            case 1:
                fragment = WorkerFirmFragmentOffice.newInstance(map, type);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabTitle.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitle[position];
    }
}
