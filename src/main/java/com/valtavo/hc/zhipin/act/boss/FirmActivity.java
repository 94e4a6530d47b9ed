/*
 * Shows a list of company entries fetched from the server, with a back button in the header and
 * per-row actions. onCreate sets the layout and analytics, then init wires the views and calls
 * getList. getList checks connectivity and requests JDService.getFirm. On success it copies the
 * returned JSON array into list1 and firmList, refreshes the adapter and takes the title and
 * address from the first entry. Row clicks and the edit button send an entry's JSON text to
 * WorkerFirmAct under key "bigone", and the share button builds a Share from firmList's first
 * entry. A failed request or no network puts the LoadingView into its error state, whose reload
 * calls getList again.
 */
package com.valtavo.hc.zhipin.act.boss;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.ShareAct;
import com.valtavo.hc.zhipin.act.worker.WorkerFirmAct;
import com.valtavo.hc.zhipin.adapter.FirmListAdapter;
import com.valtavo.hc.zhipin.entity.Pager;
import com.valtavo.hc.zhipin.entity.Share;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmActivity extends BaseAct implements AdapterView.OnItemClickListener,
        LoadingView.OnErrorReloadListener, View.OnClickListener, FirmListAdapter.InnerItemOnClickListener {
    private PullToRefreshListView mPullList;// 下拉刷新listView
    private ListView mListView;// 列表具体对象
    private FirmListAdapter adapter;// 列表适配器
    private List<Object> firmList;// 数据链表
    private LoadingView mLoading;// LoadingView
    private TextView mNoData;// 无数据视图
    private ImageView header_back;
    private TextView Tv_title;
    /**
     * Reused text buffer for the share fields; share() resets it with setLength(0) before building
     * each piece.
     */
    private StringBuffer mSb;
    /**
     * Taken from the first entry in getList and read by share(); stays null until a successful
     * response with at least one entry.
     */
    private String address;
    /**
     * Raw JSON entries appended on every successful response; row clicks and the edit button index
     * into this list.
     */
    private ArrayList<Object> list1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worker_firm);
        // Umeng analytics with duration tracking; the onResume and onPause calls below pair with
        // it for session timing.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(true);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {

        mSb = new StringBuffer();
        list1 = new ArrayList<Object>();
        firmList = new ArrayList<Object>();
        adapter.setOnInnerItemOnClickListener(this);
        header_back = (ImageView) findViewById(R.id.header_back);
        header_back.setOnClickListener(this);
        Tv_title = (TextView) findViewById(R.id.header_title);
        mNoData = (TextView) findViewById(R.id.worker_home_no_data);
        mPullList = (PullToRefreshListView) findViewById(R.id.firm_list);
        // Pull gestures are disabled, so the list changes only when getList runs again through
        // reload.
        mPullList.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView = mPullList.getRefreshableView();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mLoading = (LoadingView) findViewById(R.id.worker_home_loading);
        mLoading.setOnErrorReloadListener(this);
        getList();
    }

    private void getList() {
        // Without an active network no request is sent and the error view shows at once.
        if (isNetworkConnected(FirmActivity.this)) {
            Pager pager = new Pager();
            JDService.getFirm(pager, new ThreadHandler.OnThreadHandlerListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void success(Object obj) {
                    // The loading view is hidden on every success callback, even when httpSuccess
                    // rejects the result.
                    mLoading.setVisibility(View.GONE);

                    Map<String, Object> result = (Map<String, Object>) obj;
                    if (httpSuccess(result)) {
                        // The response nests twice: the outer "data" is a map whose own "data"
                        // entry holds the company array, which is parsed from its string form.
                        Map<String, Object> data = (Map<String, Object>) result.get("data");

                        try {
                            JSONArray array = new JSONArray(data.get("data").toString());
                            for (int i = 0, k = array.length(); i < k; i++) {
                                list1.add(array.get(i));
                            }
                            // firmList is cleared and refilled from list1, so after each response
                            // it holds exactly what list1 holds.
                            firmList.clear();
                            firmList.addAll(list1);

                            if (firmList.size() > 0) {
                                mNoData.setVisibility(View.GONE);
                            } else {
                                mNoData.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                            // With no entries the no-data view stays visible and the title and
                            // address are left unchanged.
                            if (firmList.isEmpty()) {
                                return;
                            }

                            JSONObject jstring = (JSONObject) firmList.get(0);

                            try {
                                address = jstring.getString("address");
                                // Only an entry whose "me" value equals the string "1" gets the
                                // mingqi_me title; any other value gets mingqi_other.
                                if (jstring.get("me").equals("1"))
                                    Tv_title.setText(R.string.mingqi_me);
                                else
                                    Tv_title.setText(R.string.mingqi_other);

                            } catch (JSONException e1) {
                                // A missing "address" or "me" key is only logged, and the list
                                // stays on screen.
                                e1.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void failure() {
                    mLoading.loadingDataError();
                }
            });
        } else {
            mLoading.loadingDataError();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The row position is offset by one from list1, so row position 1 opens list1.get(0).
        map.put("bigone", list1.get(position - 1).toString());
        startActivity(new Intent(this, WorkerFirmAct.class).putExtra("firm", (Serializable) map));
        animActIn();
    }

    @Override
    public void reload() {
        getList();
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise returns
     * whether the active network is available.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        finish();
        animActOut();
    }

    @Override
    public void finish() {
        // Overridden so every path that closes the screen plays the exit animation.
        super.finish();
        animActOut();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void itemClick(View v) {
        // Clicks on the buttons inside adapter rows arrive here; the edit button always opens the
        // first entry, using the same "bigone" extra as a row click.
        switch (v.getId()) {
        case R.id.btn_go_edit:
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("bigone", list1.get(0).toString());
            startActivity(new Intent(this, WorkerFirmAct.class).putExtra("firm", (Serializable) map1));
            animActIn();
            break;
        case R.id.btn_share:
            MobclickAgent.onEvent(this, "Share_FirmActivity");
            share();
            break;
        }
    }

    /**
     * 分享属性设置
     */
    private void share() {
        Share share = new Share();

        // 设置分享到朋友圈
        share.setCircle(true);

        // 设置分享内容简介
        mSb.setLength(0);
        // The description is the stored address followed by a fixed request line.
        mSb.append(address).append("\n求自荐，求转发");
        share.setDescription(mSb.toString());

        // Title, link and icon all come from the first entry, even though the share button sits
        // inside a row.
        JSONObject jsonObject = (JSONObject) firmList.get(0);
        try {
            // 设置分享内容标题
            mSb.setLength(0);
            mSb.append(jsonObject.get("title").toString());
            share.setTitle(mSb.toString());

            // 设置分享内容链接
            mSb.setLength(0);
            // The link is the base URL plus the entry's id, so id 42 gives
            // ".../share/prise?priseId=42".
            mSb.append("https://api.jobshare.example/v1/").append("share/prise?priseId=")
                    .append(jsonObject.get("id").toString());
            share.setUrl(mSb.toString());

            // 设置分享图标
            share.setImageUrl(jsonObject.get("icon").toString());
        } catch (JSONException e) {
            // A missing field skips only the fields after it; ShareAct is still started with
            // whatever was set.
            e.printStackTrace();
        }

        // 启动分享activity
        Intent intent = new Intent(this, ShareAct.class);
        intent.putExtra("share", share);
        startActivity(intent);
        animActPushUp();
    }
}
