/*
 * Shows a paged list of firms fetched with JDService.getFirm. Pulling up at the list end loads the
 * next page, while swipe-down or the loading view's error reload clears the list and starts again
 * from page 0. Each successful reply appends its "data" rows to firmList, which the adapter
 * shares, and advances mPager. Tapping a row opens BossCompanyDetailAct with that firm's
 * "userinfo" fields plus its "id". Page start and end are reported to MobclickAgent from onResume
 * and onPause.
 */
package com.valtavo.hc.zhipin.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.boss.BossCompanyDetailAct;
import com.valtavo.hc.zhipin.adapter.FirmListAdapter;
import com.valtavo.hc.zhipin.entity.Pager;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.view.CustomSwipeRefreshLayout;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two refresh sources feed different paths: SwipeRefreshLayout.OnRefreshListener restarts from
 * page 0 through reload, and OnRefreshListener2 appends the next page through onPullUpToRefresh.
 */
public class WorkerFirmFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoadingView.OnErrorReloadListener, SwipeRefreshLayout.OnRefreshListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private TextView mNoData;
    private LoadingView mLoading;
    private PullToRefreshListView mPullList;
    private ListView mListView;
    /**
     * Page number sent with each request. It goes up by one after every successful reply and is
     * set back to 0 by reload.
     */
    private Pager mPager;
    /**
     * The adapter holds this same list instance, so it is cleared and appended in place and then
     * notified, never reassigned.
     */
    private List<Map<String, Object>> firmList;
    private FirmListAdapter adapter;
    private ImageView header_back;
    private TextView Tv_title;
    private CustomSwipeRefreshLayout mRefreshLayout;
    private ArrayList<Object> list1;
    private String mPageName = "WorkerFirmFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.worker_firm, null);
        init(view);
        return view;
    }

    private void init(View view) {
        firmList = new ArrayList<>();
        adapter = new FirmListAdapter(getActivity(), firmList);
        mPager = new Pager();
        mLoading = (LoadingView) view.findViewById(R.id.worker_home_loading);
        mNoData = (TextView) view.findViewById(R.id.worker_home_no_data);
        header_back=(ImageView)view.findViewById(R.id.header_back);
        header_back.setVisibility(View.GONE);
        Tv_title=(TextView) view.findViewById(R.id.header_title);
        Tv_title.setText(com.liu.chat.act.R.string.mingqi);
        mRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        mPullList = (PullToRefreshListView) view.findViewById(R.id.firm_list);
        // PULL_FROM_END lets this widget fire only pull-up refreshes. Pull-down refresh is handled
        // by mRefreshLayout instead.
        mPullList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullList.setOnRefreshListener(this);
        mListView = mPullList.getRefreshableView();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mLoading.setOnErrorReloadListener(this);
        // canScrollVertically(-1) is true while the list is not at its top. The custom layout is
        // given this check as a lambda.
        mRefreshLayout.setUIHandler(() -> mListView.canScrollVertically(-1));
        mRefreshLayout.setOnRefreshListener(this);
        // The first page is requested as soon as the views are wired.
        getList();
    }

    private void getList() {
        // When offline, no request is made. The error state is shown and both spinners are
        // stopped, so a pending pull-up or swipe does not keep spinning.
        if (isNetworkConnected(getContext())) {
            JDService.getFirm(mPager, new ThreadHandler.OnThreadHandlerListener() {
                @Override
                public void success(Object obj) {
                    mLoading.setVisibility(View.GONE);
                    // Both indicators are stopped whichever one started the load.
                    mPullList.onRefreshComplete();
                    mRefreshLayout.setRefreshing(false);
                    Map<String, Object> map = (Map<String, Object>) obj;
                    // If httpSuccess fails, only the spinners stop. The list, the pager and the
                    // no-data label keep their previous state.
                    if (httpSuccess(map)) {
                        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) map.get("data");
                        firmList.addAll(list);
                        adapter.notifyDataSetChanged();
                        // The page only advances on success, so a failed pull-up asks for the same
                        // page again. For example, after pages 0 and 1 have loaded the number is
                        // 2.
                        mPager.setPagerNum(mPager.getPagerNum() + 1);
                        // The label follows the accumulated list, so an empty later page does not
                        // show it once earlier rows exist.
                        if (firmList.size() > 0) {
                            mNoData.setVisibility(View.GONE);
                        } else {
                            mNoData.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void failure() {
                    mLoading.loadingDataError();
                    mPullList.onRefreshComplete();
                    mRefreshLayout.setRefreshing(false);
                    mLoading.loadingDataError();
                }
            });
        } else {
            mLoading.loadingDataError();
            mPullList.onRefreshComplete();
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Rows are offset by one from firmList: list position 1 is read as firmList index 0. The
        // fields are copied into a new map, so adding "id" leaves the firmList entry unchanged.
        map.putAll((Map<String, Object>) firmList.get(position - 1).get("userinfo"));
        map.put("id", firmList.get(position - 1).get("id"));
        Intent intent = new Intent(getActivity(), BossCompanyDetailAct.class);
        intent.putExtra("map", (Serializable) map);
        // 163 is also the type for which WorkerFirmFragmentOffice loads through getFirmList.
        intent.putExtra("type", 163);
        startActivity(intent);
        animActIn();
    }

    @Override
    public void reload() {
        // The page is reset and the list cleared and notified before fetching, so stale rows are
        // not shown while the first page is pending.
        this.mPager.setPagerNum(0);
        this.firmList.clear();
        this.adapter.notifyDataSetChanged();
        this.getList();
    }

    //网络判断
    public static boolean isNetworkConnected(Context context) {
        // Returns false for a null context, for example getContext() on a detached fragment, or
        // when there is no active network. Otherwise it returns whether the active network is
        // available.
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
    public void onRefresh() {
        // A swipe-down replaces the whole list, starting again from the first page.
        this.reload();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Appends the next page using the current pager number.
        this.getList();
    }
}
