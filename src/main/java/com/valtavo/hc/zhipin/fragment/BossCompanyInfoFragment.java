/*
 * Shows a company's introduction and address from a map passed in the arguments, and makes the
 * address open a map screen when the data holds a coordinate pair that is not (0, 0). newInstance
 * stores the map and type, onCreate reads them back, and onCreateView inflates the layout and
 * fills it in initView. The type selects which of two data shapes initView reads: a nested "cp"
 * map or flat keys on the top-level map.
 */
package com.valtavo.hc.zhipin.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.worker.AddressActivity;

import java.io.Serializable;
import java.util.Map;

public class BossCompanyInfoFragment extends BaseFragment {

    public static final String ARG_USER = "ARG_USER";

    private static final String ARG_TYPE = "ARG_TYPE";

    private Map<String, Object> mData;

    private TextView mIntro;

    private TextView mCompanyAddress;

    private int type;

    /**
     * type is kept in the field and in the arguments, so a fragment recreated by the system
     * keeps it.
     */
    public static BossCompanyInfoFragment newInstance(Map<String, Object> map, int type) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, (Serializable) map);
        BossCompanyInfoFragment pageFragment = new BossCompanyInfoFragment();
        pageFragment.setArguments(args);
        pageFragment.setType(type);
        return pageFragment;
    }

    public int getType() {
        return type;
    }

    /**
     * The arguments are written only when they already exist. newInstance calls this after
     * setArguments so that the type is saved; called before setArguments, the type would live only
     * in the field.
     */
    public void setType(int type) {
        this.type = type;
        if (getArguments() != null) {
            getArguments().putInt(ARG_TYPE, type);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast: the stored value must be the map that newInstance put in.
        mData = (Map<String, Object>) getArguments()
                .getSerializable(ARG_USER);
        // Falls back to the current field value when the arguments hold no type.
        type = getArguments().getInt(ARG_TYPE, type);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boss_company_info, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mIntro = (TextView) view.findViewById(R.id.public_job_company_intro);
        mCompanyAddress = (TextView) view.findViewById(R.id.public_job_company_address);
        // types 160 and 163 carry the company fields flattened with a "cp_" prefix
        if (getType() != 160 && type != 163) {
            // Requires a "cp" entry that holds a map with "intr" and "address" entries; a missing
            // entry throws NullPointerException on toString.
            Map<String, Object> cpMap = (Map<String, Object>) mData.get("cp");
            mIntro.setText(cpMap.get("intr").toString());
            mCompanyAddress.setText("" + cpMap.get("address").toString());
            if (cpMap.containsKey("lat") && cpMap.containsKey("lon")) {
                final LatLng cp_latlon = new LatLng(Double.parseDouble(cpMap.get("lat").toString()), Double.parseDouble(cpMap.get("lon").toString()));
                // A coordinate of (0, 0) counts as unset, so the address stays plain text. Only
                // one axis needs to be nonzero: latitude 0 with longitude 12.5 still gets a click
                // handler.
                if (cp_latlon.latitude != 0 || cp_latlon.longitude != 0) {
                    mCompanyAddress.setClickable(true);
                    mCompanyAddress.setOnClickListener((v) -> {
                        startActivity(AddressActivity.createIntent(getActivity(), cp_latlon.latitude, cp_latlon.longitude, cpMap.get("address").toString()));
                        // Runs after startActivity so that the slide-in transition applies to the
                        // map screen just launched.
                        animActIn();
                    });
                }
            }
        } else {
            mIntro.setText(mData.get("cp_intr").toString());
            mCompanyAddress.setText(mData.get("cp_address").toString());
            // Same steps as the branch above, but the keys are read directly from the top-level
            // map.
            if (mData.containsKey("cp_lat") && mData.containsKey("cp_lon")) {
                final LatLng cp_latlon = new LatLng(Double.parseDouble(mData.get("cp_lat").toString()), Double.parseDouble(mData.get("cp_lon").toString()));
                if (cp_latlon.latitude != 0 || cp_latlon.longitude != 0) {
                    mCompanyAddress.setClickable(true);
                    mCompanyAddress.setOnClickListener((v) -> {
                        startActivity(AddressActivity.createIntent(getActivity(), cp_latlon.latitude, cp_latlon.longitude, mData.get("cp_address").toString()));
                        animActIn();
                    });
                }
            }
        }
    }
}
