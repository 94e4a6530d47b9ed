/*
 * Shows the messages left on job postings as one pull-to-refresh list, with each posting's header
 * row followed by its messages. init builds the adapter over mData2, wires the views and calls
 * getList. getList calls JDService.leaveMeassage; on success it resets a "num" counter in the "LY"
 * preferences and flattens the response into mData2. Pulling down clears the lists and fetches
 * again, and the error view's reload also fetches again. share and addPage read posting details
 * from mJobData by ViewPager page, and addDots adds a page indicator dot.
 */
package com.valtavo.hc.zhipin.act.boss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.ShareAct;
import com.valtavo.hc.zhipin.act.ShowImageAct;
import com.valtavo.hc.zhipin.adapter.BossLeaveMessageListViewAdapter2;
import com.valtavo.hc.zhipin.entity.Share;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeaveMeassageActivity extends BaseAct implements LoadingView.OnErrorReloadListener,
        AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private ImageView iv_share;
    private ImageView iv_avatar;
    /**
     * Per-posting maps read by addPage and share, indexed by ViewPager page.
     */
    private List<Map<String, Object>> mJobData;
    private Map<String, Object> userMap;
    /**
     * Raw response array, where each element holds a "jdInfo" map and a "gtInfo" list.
     */
    private List<Map<String, Object>> mData;
    private TextView tv_title;
    private TextView tv_category_and_city;
    private TextView tv_salary;

    private ImageView iv_back;
    private LinearLayout ll_empty;
    private LinearLayout ll_context;
    private LoadingView mLoading;
    private StringBuffer mSb;

    private List<View> pagerList;

    private BossLeaveMessageListViewAdapter2 mListViewAdapter2;
    /**
     * Flattened rows the adapter displays, with postings and their messages interleaved.
     */
    private List<Map<String, Object>> mData2;
    /**
     * Message lists, where index i belongs to mData element i; onRefresh clears it together with
     * mData2 so the indexes stay aligned.
     */
    private List<List<Map<String, Object>>> data2;

    private PullToRefreshListView mPullList;

    private ListView mListView;

    private SharedPreferences sharedPreferences;

    private LinearLayout ll_dots;

    private List<ImageView> dotsList;

    private ViewPager mViewPager;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_meassage);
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

        data2 = new ArrayList<List<Map<String, Object>>>();
        mData2 = new ArrayList<Map<String, Object>>();
        mSb = new StringBuffer();
        // Private preferences file whose "num" value getList resets after each successful fetch.
        sp = getSharedPreferences("LY", Context.MODE_PRIVATE);
        mListViewAdapter2 = new BossLeaveMessageListViewAdapter2(mData2, this);
        mLoading = (LoadingView) findViewById(R.id.load_view);
        mLoading.setOnErrorReloadListener(this);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        ll_context = (LinearLayout) findViewById(R.id.ll_context);
        ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        tv_title = (TextView) findViewById(R.id.header_title);
        tv_title.setText("职位留言");
        iv_back = (ImageView) findViewById(R.id.header_back);
        iv_back.setOnClickListener(this);
        mPullList = (PullToRefreshListView) findViewById(R.id.public_list_pullList);
        mPullList.setOnRefreshListener(this);
        // Only a pull down from the top triggers onRefresh.
        mPullList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView = mPullList.getRefreshableView();
        mListView.setAdapter(mListViewAdapter2);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnItemClickListener(this);

        getList();
    }

    private void listener() {
    }

    @SuppressWarnings("unchecked")
    private void getList() {
        JDService.leaveMeassage(new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                // Called in both callbacks so the pull indicator stops whether the fetch succeeds
                // or fails.
                mPullList.onRefreshComplete();
                mLoading.setVisibility(View.GONE);

                Map<String, Object> result = (Map<String, Object>) obj;
                if (httpSuccess(result)) {
                    mData = (List<Map<String, Object>>) result.get("data");

                    SharedPreferences.Editor edit = sp.edit();
                    // The counter is set to 0 on every successful fetch; commit writes it
                    // synchronously.
                    edit.putInt("num", 0);
                    edit.commit();

                    // Example: two postings with 2 and 1 messages give mData2 = [jd0, m0a, m0b,
                    // jd1, m1a], which is five rows.
                    for (int i = 0; i < mData.size(); i++) {
                        mData2.add((Map<String, Object>) mData.get(i).get("jdInfo"));
                        data2.add((List<Map<String, Object>>) mData.get(i).get("gtInfo"));

                        for (int j = 0; j < data2.get(i).size(); j++) {
                            mData2.add(data2.get(i).get(j));
                        }
                    }

                    // A non-empty result refreshes the adapter and returns early; an empty one
                    // hides the content, shows the empty layout and toasts "暂无留言！".
                    if (mData.size() > 0) {
                        mListViewAdapter2.refresh(mData2);
                        return;
                    }
                    ll_context.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    ToastUtils.makeText(LeaveMeassageActivity.this, "暂无留言！", true).show();
                }
            }

            @Override
            public void failure() {
                mPullList.onRefreshComplete();
                mLoading.loadingDataError();
            }
        });

    }

    /**
     * The dot for page 0 starts focused and the others unfocused; each dot gets a 3dp margin on
     * the left and right.
     */
    private void addDots(int position) {
        ImageView iv = new ImageView(this);
        if (position == 0) {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_page_indicator_focused));
        } else {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_page_indicator));
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dip2px(this, 3), 0, dip2px(this, 3), 0);
        ll_dots.addView(iv, params);
        dotsList.add(iv);
    }

    /**
     * 动态的加载布局 ，主要存放页面数据
     * 
     */
    @SuppressLint("InflateParams")
    private void addPage(int position) {
        View mView = getLayoutInflater().inflate(R.layout.boss_viewpager_leave_meassage, null);
        // This reassigns the tv_title field to the page's title view, so afterwards it no longer
        // points at the header title.
        tv_title = (TextView) mView.findViewById(R.id.tv_title);
        tv_category_and_city = (TextView) mView.findViewById(R.id.tv_category_and_city);
        tv_salary = (TextView) mView.findViewById(R.id.tv_salary);
        tv_title.setText(mJobData.get(position).get("title").toString());
        // Salary is prefixed with "￥ ", and category and city are joined as "category | city".
        tv_salary.setText("￥ " + mJobData.get(position).get("salary").toString());
        tv_category_and_city.setText(mJobData.get(position).get("category").toString() + " | "
                + mJobData.get(position).get("city").toString());

        pagerList.add(mView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void finish() {
        super.finish();
        animActOut();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_share:
            share();
            break;
        case R.id.iv_avatar:
            Intent intent = new Intent(this, ShowImageAct.class);
            intent.putExtra("type", 1);
            // 传递头像链接
            intent.putExtra("image_url", userMap.get("avatar").toString());
            startActivity(intent);
            animActAlphaIn();
            break;
        case R.id.header_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void reload() {
        getList();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // getList only appends, so the lists are emptied first; otherwise each refresh would
        // duplicate every row.
        if (mData != null) {
            mData.clear();
        }
        mData2.clear();
        data2.clear();
        getList();
    }

    /**
     * 分享属性设置
     */
    @SuppressWarnings("unchecked")
    private void share() {
        Share share = new Share();

        // 设置分享到朋友圈
        share.setCircle(true);
        // The share describes the posting on the ViewPager's current page.
        int pos = mViewPager.getCurrentItem();
        Map<String, Object> userMap = (Map<String, Object>) mJobData.get(pos).get("user");
        Map<String, Object> cpMap = (Map<String, Object>) mJobData.get(pos).get("cp");
        // 设置分享内容标题
        mSb.setLength(0);
        // With sub_name S, name N and title T, the title reads "SN，正在寻找T岗位".
        mSb.append(cpMap.get("sub_name").toString()).append(userMap.get("name").toString()).append("，正在寻找")
                .append(mJobData.get(pos).get("title").toString()).append("岗位");
        share.setTitle(mSb.toString());

        // 设置分享内容简介
        mSb.setLength(0);
        mSb.append("我是").append(cpMap.get("sub_name").toString()).append(userMap.get("name")).append("，邀请你加入")
                .append("\n求自荐、求转发");
        share.setDescription(mSb.toString());

        // 设置分享内容链接
        mSb.setLength(0);
        // The link is the base URL plus the posting id, so id 7 gives ".../share/jd?id=7".
        mSb.append("https://api.jobshare.example/v1/").append("share/jd?id=")
                .append(mJobData.get(pos).get("id").toString());
        share.setUrl(mSb.toString());

        // 设置分享图标
        share.setImageUrl(userMap.get("avatar").toString());

        // 启动分享activity
        Intent intent = new Intent(this, ShareAct.class);
        intent.putExtra("share", share);
        startActivity(intent);
        animActPushUp();
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round: 3dp at density 2.0 gives 6.5, which becomes 6, and
        // at density 1.5 gives 5.0, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

}
