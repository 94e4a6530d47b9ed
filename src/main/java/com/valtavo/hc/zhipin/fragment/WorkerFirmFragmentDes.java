/*
 * Shows a company's introduction and member list from the map passed to newInstance. The map's
 * "bigone" value is parsed as a JSON object: its "intro" string fills a text view, and each
 * element of its "members" array becomes a row in MemberListAdapter. The argument has to be placed
 * by newInstance before onCreate reads it, and initView builds the adapter before initData fills
 * it.
 */
package com.valtavo.hc.zhipin.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.MemberListAdapter;
import com.valtavo.hc.zhipin.view.NOScrollListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerFirmFragmentDes extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final String ARG_MEMBER = "ARG_MEMBER";
    public static final String ARG_INFO = "ARG_INFO";
    private NOScrollListView mListView;
    private MemberListAdapter adapter;
    private ArrayList<Object> list1;
    private TextView tv_info;
    private TextView tv_name;
    private TextView tv_top_manager;
    private List<Object> member = new ArrayList<>();
    private Map<String, Object> map = new HashMap<>();
    private List<Object> memberList;
    private TextView textView;
    private JSONArray jsonArray;
    private String intro;
    private MainAct mainAct;

    /**
     * The map is kept in the arguments Bundle so it is restored when the fragment is recreated. It
     * must be Serializable, or the cast throws ClassCastException.
     */
    public static WorkerFirmFragmentDes newInstance(Map<String, Object> map) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MEMBER, (Serializable) map);
        WorkerFirmFragmentDes pageFragment = new WorkerFirmFragmentDes();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only set when the fragment is built through newInstance.
        map = (Map<String, Object>) getArguments().getSerializable(ARG_MEMBER);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.worker_firm_des_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mainAct = new MainAct();
        tv_top_manager = (TextView) view.findViewById(R.id.tv_top_manager);
        memberList = new ArrayList<>();
        adapter = new MemberListAdapter(getActivity(), memberList);
        // Text view that receives the "intro" string.
        textView = (TextView) view.findViewById(R.id.aaa);
        mListView = (NOScrollListView) view.findViewById(R.id.member_list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        initData();
    }

    private void initData() {
        list1 = new ArrayList<Object>();
       try {
           // Only JSONException is caught here. A missing "bigone" key makes toString() throw
           // NullPointerException instead.
           JSONObject jsonObject = new JSONObject(map.get("bigone").toString());
           jsonArray = jsonObject.getJSONArray("members");
           // "members" is read first, so if "intro" is missing jsonArray is still set and the
           // members are listed, while the intro text stays empty.
           intro = jsonObject.getString("intro");
           textView.setText(intro);

       } catch (JSONException e) {
           e.printStackTrace();
       }
        // jsonArray stays null when parsing failed before "members" was read. k is then 0 and the
        // list is left empty.
        int k = jsonArray == null ? 0 : jsonArray.length();
        for (int i = 0; i < k; i++) {
            try {
                list1.add(jsonArray.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Clearing before adding replaces the contents of the list instance the adapter holds.
        memberList.clear();
        memberList.addAll(list1);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
