/*
 * Provides the two tabs of a company page, an overview and its open jobs. Both fragments are built
 * from the same company data map. Page titles come from a fixed two-entry array in the same order
 * as the positions.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valtavo.hc.zhipin.fragment.BaseFragment;
import com.valtavo.hc.zhipin.fragment.WorkerFirmFragmentDes;
import com.valtavo.hc.zhipin.fragment.WorkerFirmFragmentOffice;

import java.util.HashMap;
import java.util.Map;

public class WorkerFirmFragmentAdapter extends FragmentPagerAdapter {

    private String[] tabTitle = new String[]{"公司概况", "热招职位"};
    private Map<String, Object> map = new HashMap<>();
    private Context context;

    public WorkerFirmFragmentAdapter(FragmentManager fm, Context context, Map<String, Object> map) {
        super(fm);
        this.context = context;
        this.map = map;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is only called for positions 0 and 1 because getCount is 2. The null default is
        // not reached by the pager.
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = WorkerFirmFragmentDes.newInstance(map);
                break;
            case 1:
                fragment = WorkerFirmFragmentOffice.newInstance(map,0);
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must equal the length of tabTitle, since getPageTitle indexes that array directly.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitle[position];
    }

}
