/*
 * Lists the job postings released by one user, taken from the "uid" entry of a map passed in the
 * arguments, and opens a posting's detail screen on tap. initView builds an empty list and its
 * adapter, then init asks JDService for the postings. The callback appends them to the list that
 * the adapter shares. After a failure, the loading view's reload hook runs init again.
 * Pull-to-refresh is off, so only these requests fill the list.
 */
package com.valtavo.hc.zhipin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.boss.BossJDDetailAct;
import com.valtavo.hc.zhipin.adapter.WorkerHomeAdapter2;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BossCompanyJdListFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoadingView.OnErrorReloadListener {

    public static final String ARG_USER = "ARG_USER";

    private Map<String, Object> mData;

    /**
     * This same instance is given to the adapter, so adding to it and then calling
     * notifyDataSetChanged is how results appear; replacing it would detach the adapter.
     */
    private List<Map<String, Object>> mDataList;

    private WorkerHomeAdapter2 mAdapter;

    private TextView mNoData;

    private LoadingView mLoading;

    private ListView mListView;

    private PullToRefreshListView mPullList;

    public static BossCompanyJdListFragment newInstance(Map<String, Object> map) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, (Serializable) map);
        BossCompanyJdListFragment pageFragment = new BossCompanyJdListFragment();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (Map<String, Object>) getArguments()
                .getSerializable(ARG_USER);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boss_company_jd_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mDataList = new ArrayList<>();
        mAdapter = new WorkerHomeAdapter2(getContext(), mDataList);

        mNoData = (TextView) view.findViewById(R.id.worker_home_no_data);
        mLoading = (LoadingView) view.findViewById(R.id.firm_office_loading);
        mPullList = (PullToRefreshListView) view.findViewById(R.id.firm_office_list);
        // With pull gestures disabled, the widget serves only as a container for the list.
        mPullList.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView = mPullList.getRefreshableView();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mLoading.setOnErrorReloadListener(this);
        init();
    }

    private void init() {
        // With no "uid" no request is made, and the loading view stays as it is.
        if (mData.containsKey("uid")) {
            JDService.getReleaseHotOffice(mData.get("uid"), new ThreadHandler.OnThreadHandlerListener() {
                @Override
                public void success(Object obj) {
                    // Both callbacks dismiss the base class's prompt dialog and handle the loading
                    // view before looking at the result.
                    dismissPrompt();
                    mLoading.setVisibility(View.GONE);
                    Map<String, Object> map = (Map<String, Object>) obj;
                    if (httpSuccess(map)) {
                        List<Map<String, Object>> mList = (List<Map<String, Object>>) map.get("data");
                        // Results are appended to whatever the list already holds. The no-data
                        // label is shown only when the response is empty and nothing was loaded
                        // before; a non-empty response leaves the label as it was.
                        if (mList.size() > 0) {
                            mDataList.addAll(mList);
                        } else {
                            if (mDataList.size() > 0) {
                                mNoData.setVisibility(View.GONE);
                            } else {
                                mNoData.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Also runs when httpSuccess rejects the response, which redraws the unchanged
                    // list.
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void failure() {
                    dismissPrompt();
                    mLoading.loadingDataError();
                    // httpFailure shows the timeout toast only while the fragment still has an
                    // activity.
                    httpFailure();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // 得到选中的列表项
        Map<String, Object> mSelectMap = (Map<String, Object>) adapterView.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), BossJDDetailAct.class);
        intent.putExtra("map", (Serializable) mSelectMap);
        intent.putExtra("type", 44);
        // The posting map goes as a Serializable extra along with type 44, and the slide-in
        // transition follows the launch.
        startActivityForResult(intent, 0);
        animActIn();
    }

    @Override
    public void reload() {
        init();
    }
}
