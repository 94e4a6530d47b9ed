/*
 * Shows an employer a paged list of resumes, filtered by the job categories they have posted. On
 * creation, getCategory loads those categories and setTitle builds one tab per category. It then
 * runs a chain, getHead then getBanner then getResumes, so that page 0 of mDataList is a head map,
 * then a banner map, then resume rows. The filters live in mCondition: tab, salary, experience,
 * education and search key. Paging lives in mPager. Any filter change sets the page back to 0 and
 * reloads. Pulling up loads the next page. Every activity started for a result uses request code
 * 0, and onActivityResult acts on the result code. Two popups are also handled: a feedback form,
 * and an ad image that arrives by broadcast.
 */
package com.valtavo.hc.zhipin.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.ConditionListAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.WebViewAct;
import com.valtavo.hc.zhipin.act.boss.BossJDEditAct;
import com.valtavo.hc.zhipin.act.boss.BossJdEmptyHintAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeDetailAct;
import com.valtavo.hc.zhipin.adapter.BossHomeAdapter;
import com.valtavo.hc.zhipin.dialog.PromptDialog;
import com.valtavo.hc.zhipin.entity.Condition;
import com.valtavo.hc.zhipin.entity.Pager;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.DensityUtils;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.ConditionView;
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
 * Acts as the listener for the list, its pull-to-refresh, the swipe refresh, the search view, the
 * loading error view and the adapter's text banner, so all of those callbacks meet in this one
 * object.
 */
@SuppressLint("InflateParams")
public class BossHomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, LoadingView.OnErrorReloadListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, BossHomeAdapter.TextBannerOnClickListener {
    // 下拉刷新容器
    private PullToRefreshListView mPullList;
    // 适配器
    private BossHomeAdapter mAdapter;
    /**
     * Shows the loading error state when categories or resumes fail to load; its retry calls
     * reload, which restarts from getCategory.
     */
    private LoadingView mLoading;
    private ListView mListView;
    // 底部显示内容
    private TextView mEmpty, mNoData;
    // 筛选
    private ConditionView mSalary, mExperience, mEducation;
    //右上角
    private ImageView iv_advice;
    // 条件
    private Condition mCondition;
    // 分页
    private Pager mPager;
    /**
     * Set when the category request returns an empty list, and passed to ResumeService.list so the
     * resume query knows there is no category to filter by.
     */
    private boolean isEmpty;
    // 空数据容器
    private LinearLayout mEmptyContainer;
    // 当前页面选中的position
    private int pos;

    /**
     * Swipe refresh wrapper; its UI handler is given the list's upward scroll check in init, and
     * its refresh calls onRefresh.
     */
    private CustomSwipeRefreshLayout mRefreshLayout;    // 下拉刷新控件

    /**
     * Static, so both lists outlive this fragment instance, but init replaces them with new empty
     * lists. mSubCategory holds the current categories; mSubCategoryTemp is a snapshot that
     * refreshCategory compares against to detect a change.
     */
    public static List<Map<String, Object>> mSubCategory, mSubCategoryTemp;
    // 数据集合
    private List<Map<String, Object>> mDataList;
    // 点击的map
    private Map<String, Object> mSelectMap;

    private TabLayout tl_title;

    //headView
    private List<Map<String, Object>> mHeadList;
    //搜索
    private SearchView searchBtn;
    /**
     * User info map; "current_role" and "uid" are read from it, and both must be present or
     * toString throws.
     */
    private Map<String, Object> mUserMap;

    /**
     * Set by goCondition after it shrinks the main layout, so that onResume scales it back exactly
     * once.
     */
    private boolean scaled = false;
    private TextView mBaseTitle;
    /**
     * Mode of the feedback popup's button: true means the next click submits, false (after a
     * successful submit) means the next click closes the popup.
     */
    private boolean isCommit = true;

    /**
     * Row object for the head area: it carries the head list under the key "mHeadList" and is
     * always inserted at index 0 of mDataList on page 0.
     */
    private Map<String, Object> mHead;
    /**
     * Row object inserted at index 1; getBanner swaps in the whole successful response map, and
     * onTextBannerClick reads its "data" list.
     */
    private Map<String, Object> mBanner;
    /**
     * Set by refreshFromCategory; while true, refreshCategory leaves isEmpty alone and skips
     * touristGoRs. getCategory clears it only when the category list is empty.
     */
    private boolean isUpJd;
    /**
     * Progress dialog for feedback submission; created by showDialog and dismissed in both submit
     * callbacks.
     */
    private PromptDialog mDialog;
    /**
     * Preferences file "boosTourist", holding the one-shot "isGoRs" flag and the "goRsId" resume
     * id that touristGoRs consumes.
     */
    private SharedPreferences sharedPreferences;
    private boolean isGoRs;

    /**
     * Page name passed to MobclickAgent, in onPageStart from onResume and in onPageEnd from
     * onPause, so each visible period is paired.
     */
    private String mPageName = "BossHomeFragment";

    /**
     * Root view kept so the broadcast receiver can use it as the anchor for the ad popup.
     */
    private View view;
    /**
     * Parsed from the user info "current_role"; the receiver shows the ad popup only when it
     * equals 2.
     */
    private int currentRole;
    // 广告图弹窗
    private PopupWindow popupWindow;

    /**
     * Receives the "update.home.view" broadcast registered in onCreateView and unregistered in
     * onDestroy, and turns it into the ad image popup.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("update.home.view")) {
                // The "pic" extra is handed unchanged to ImageLoaderUtils in initGuild; a
                // broadcast without extras would make getExtras return null here.
                String pic = intent.getExtras().getString("pic");
                if (currentRole == 2)
                    initGuild(view, pic);
            }
        }

    }

    private MyReceiver receiver;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not applied against
        // the container.
        view = inflater.inflate(R.layout.boss_home, null);
        init(view);
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update.home.view");
        // Registration goes through the fragment's context; onDestroy unregisters the same
        // receiver instance through getContext().
        getContext().registerReceiver(receiver, filter);
        return view;
    }

    /**
     * Builds every collection before the adapter, which is handed mDataList and keeps reading that
     * same list, so later clear/add calls followed by notifyDataSetChanged update the screen.
     * getCategory starts the first load.
     */
    private void init(View view) {
        // All tourist-redirect state is read from and written to this one preferences file.
        sharedPreferences = getActivity().getSharedPreferences("boosTourist", Context.MODE_PRIVATE);
        mCondition = new Condition();
        mPager = new Pager();
        mSubCategory = new ArrayList<>();
        mSubCategoryTemp = new ArrayList<>();
        mDataList = new ArrayList<>();
        mHead = new HashMap<>();
        mBanner = new HashMap<>();
        mHeadList = new ArrayList<Map<String, Object>>();
        tl_title = (TabLayout) view.findViewById(R.id.tl_title);
        tl_title.setVisibility(View.VISIBLE);
        iv_advice = (ImageView) view.findViewById(R.id.iv_advice);
        iv_advice.setVisibility(View.GONE);
        iv_advice.setOnClickListener(this);

        tl_title.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The adapter gets the fragment twice: once as the constructor's third argument and once
        // as the text banner listener, so banner taps come back to onTextBannerClick.
        mAdapter = new BossHomeAdapter(getActivity(), mDataList, this);
        mAdapter.setTextBannerClickLinstener(this);
        mRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        searchBtn = (SearchView) view.findViewById(R.id.main_header_settings);
        mEmpty = (TextView) view.findViewById(R.id.boss_home_empty);
        mNoData = (TextView) view.findViewById(R.id.boss_home_no_data);

        mEmptyContainer = (LinearLayout) view.findViewById(R.id.boss_home_empty_container);
        mEmptyContainer.setOnClickListener(this);

        mLoading = (LoadingView) view.findViewById(R.id.boss_home_loading);
        mSalary = (ConditionView) view.findViewById(R.id.boss_home_salary);
        mExperience = (ConditionView) view.findViewById(R.id.boss_home_experience);
        mEducation = (ConditionView) view.findViewById(R.id.boss_home_education);

        final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        View headView = View.inflate(this.getContext(), R.layout.home_head_layout, null);
        headView.setLayoutParams(layoutParams);

        mPullList = (PullToRefreshListView) view.findViewById(R.id.boss_home_pullList);
        // BOTH mode enables both gestures: pulling down calls onPullDownToRefresh, which goes back
        // to page 0, and pulling up calls onPullUpToRefresh, which fetches the next page.
        mPullList.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = mPullList.getRefreshableView();
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setAdapter(mAdapter);
        // 上下拉刷新监听
        mPullList.setOnRefreshListener(this);
        // 点击监听
        mListView.setOnItemClickListener(this);

        // The swipe layout is given a check of whether the list can still scroll upward,
        // canScrollVertically(-1), instead of checking its own child.
        mRefreshLayout.setUIHandler(() -> mListView.canScrollVertically(-1));
        mSalary.setOnClickListener(this);
        mExperience.setOnClickListener(this);
        mEducation.setOnClickListener(this);

        mEmpty.setOnClickListener(this);

        // Starts collapsed to an icon. Tapping it expands it, and the search-click listener below
        // widens it to MATCH_PARENT; onClose restores WRAP_CONTENT.
        searchBtn.setIconifiedByDefault(true);
        searchBtn.setOnQueryTextListener(this);
        searchBtn.setSubmitButtonEnabled(true);
        searchBtn.setQueryHint("职位/姓名");
        searchBtn.setOnCloseListener(this);

        searchBtn.setOnSearchClickListener(v -> {
            ((RelativeLayout.LayoutParams) searchBtn.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
        });
        /**
         * 获取输入框对象
         */
        SearchView.SearchAutoComplete edit = (SearchView.SearchAutoComplete) searchBtn
                .findViewById(R.id.search_src_text);
        // Typed text is drawn in the hint's colors.
        edit.setTextColor(edit.getHintTextColors());


        mLoading.setOnErrorReloadListener(this);
        mRefreshLayout.setOnRefreshListener(this);

        getCategory();
        mUserMap = UserInfoMapUtils.getInstance().getUserInfo(getActivity());
        // The role must be numeric text; a missing or non-numeric "current_role" throws here and
        // stops init.
        currentRole = Integer.parseInt(mUserMap.get("current_role").toString());
    }

    /**
     * Undoes the scale-down that goCondition applied before opening the filter screen; clearing
     * scaled first keeps later resumes from animating again.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        if (scaled) {
            scaled = false;
            View mainLayout = getActivity().findViewById(R.id.main_layout);
            animViewScaleNormal(mainLayout);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    /**
     * Runs when the fragment is shown again: it rechecks the categories and collapses an open
     * search.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshCategory();
            // On the support SearchView, setIconified(true) with a non-empty query only clears the
            // text, so a second call is needed to actually collapse it. Collapsing fires onClose,
            // which clears the key and reloads.
            if (!searchBtn.isIconified()) {
                searchBtn.setIconified(true);
                if (!searchBtn.isIconified()) {
                    //再点一次
                    searchBtn.setIconified(true);
                }
            }
        }
    }

    // 刷新分类
    private void refreshCategory() {
        // Reloads the categories, but acts only when their toString differs from the snapshot. An
        // unchanged list does nothing, so showing the fragment again does not reset the tabs or
        // the list. A failure is ignored.
        ResumeService.getCategory(new ThreadHandler.OnThreadHandlerListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object obj) {
                Map<String, Object> mMap = (Map<String, Object>) obj;
                if (httpSuccess(mMap)) {
                    mSubCategory.clear();
                    mSubCategory.addAll((List<Map<String, Object>>) mMap.get("data"));
                    if (!mSubCategory.toString().equals(mSubCategoryTemp.toString())) {
                        mSubCategoryTemp.clear();
                        mSubCategoryTemp.addAll(mSubCategory);
                        setTitle();
                        getHead();
                        // After a job has just been posted (isUpJd), the empty flag and the
                        // tourist redirect are left as getCategory set them.
                        if (!isUpJd) {
                            if (mSubCategory.isEmpty()) {
                                isEmpty = true;
                            } else {
                                isEmpty = false;
                                touristGoRs();
                            }
                        }
                    }
                }
            }

            @Override
            public void failure() {
            }

        });
    }

    /**
     * 游客查看简历
     */
    private void touristGoRs() {
        // Consumes a pending request, stored in preferences, to open one resume. The flag and id
        // are reset before the activity starts, so the redirect fires at most once. "-1" is the
        // stored "no id" value.
        isGoRs = sharedPreferences.getBoolean("isGoRs", false);
        if (isGoRs) {
            String goRsId = sharedPreferences.getString("goRsId", "-1");
            if (!"-1".equals(goRsId)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isGoRs", false);
                editor.putString("goRsId", "-1");
                editor.apply();
                Intent intent = new Intent(getActivity(), WorkerResumeDetailAct.class);
                intent.putExtra("type", 77);
                // goRsId must be numeric text, or parseInt throws.
                intent.putExtra("id", Integer.parseInt(goRsId));
                if (mSubCategory.isEmpty()) {
                    intent.putExtra("jdId", "");
                    intent.putExtra("isEmpty", true);
                } else {
                    // The job id sent along is the category of the currently selected tab index
                    // pos.
                    intent.putExtra("jdId", mSubCategory.get(pos).get("id").toString());
                }
                startActivity(intent);
            }
        }
    }

    // 获取分类
    private void getCategory() {
        // Initial and forced category load: both lists are replaced with the response data, tabs
        // are rebuilt, and the head, banner and resume chain runs. On failure the error view is
        // shown, and its reload comes back here.
        ResumeService.getCategory(new ThreadHandler.OnThreadHandlerListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object obj) {
                Map<String, Object> mMap = (Map<String, Object>) obj;
                if (httpSuccess(mMap)) {
                    mSubCategory.clear();
                    mSubCategory.addAll((List<Map<String, Object>>) mMap.get("data"));
                    mSubCategoryTemp.clear();
                    mSubCategoryTemp.addAll((List<Map<String, Object>>) mMap.get("data"));
                    setTitle();
                    getHead();
                    if (mSubCategory.isEmpty()) {
                        isEmpty = true;
                        // With no categories the post-job flag is cleared; with categories it
                        // stays as refreshFromCategory left it.
                        isUpJd = false;
                    } else {
                        isEmpty = false;
                        touristGoRs();
                    }
                }
            }

            @Override
            public void failure() {
                mLoading.loadingDataError();
            }

        });
    }

    // 跳转到分类页提示页面
    private void goEmptyHint() {
        Intent intent = new Intent(getActivity(), BossJdEmptyHintAct.class);
        startActivityForResult(intent, 0);
    }

    // 设置头部筛选分类
    private void setTitle() {
        if (!mSubCategory.isEmpty()) {
            mCondition.setSubCategoryId(Integer.parseInt(mSubCategory.get(0).get("id").toString()));
            mEmptyContainer.setVisibility(View.GONE);
            mAdapter.setCityAndTit("", mSubCategory.get(0).get("name").toString());
            tl_title.removeAllTabs();
            for (int i = 0; i < mSubCategory.size(); i++) {
                tl_title.addTab(tl_title.newTab().setText(mSubCategory.get(i).get("name").toString()));
            }
            // Clearing the old listeners keeps repeated rebuilds from stacking listeners and
            // refreshing once per rebuild.
            tl_title.clearOnTabSelectedListeners();
            tl_title.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // A tab tap stores its index, returns to page 0, filters by that category's
                    // id, and reloads with a prompt; the id value must be an Integer for this
                    // cast.
                    pos = tab.getPosition();
                    mPager.setPagerNum(0);
                    if (!mSubCategory.isEmpty())
                        mCondition.setSubCategoryId((Integer) mSubCategory.get(pos).get("id"));
                    showPrompt(R.string.ing_refresh);
                    refresh();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        } else {
            // With no categories a single "home" tab is shown; the empty container is hidden in
            // both branches.
            mEmptyContainer.setVisibility(View.GONE);
            tl_title.removeAllTabs();
            tl_title.addTab(tl_title.newTab().setText(R.string.home));
        }
    }

    // 获取列表
    private void getResumes() {
        // Every response stops all three progress indicators. mPager's page number counts the
        // pages loaded so far. Example: a first response of 10 rows gives head, banner and 10 rows
        // with page 1, and the next pull-up asks for page 1. An empty first response leaves the
        // page at 0 and shows the no-data text.
        ResumeService.list(mCondition, mPager, isEmpty, new ThreadHandler.OnThreadHandlerListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object obj) {
                dismissPrompt();
                mLoading.setVisibility(View.GONE);
                mPullList.onRefreshComplete();
                mRefreshLayout.setRefreshing(false);
                Map<String, Object> mMap = (Map<String, Object>) obj;
                if (httpSuccess(mMap)) {
                    // The head and banner rows are always the first two, so resume rows start at
                    // the same position whatever the head and banner requests brought.
                    if (mPager.getPagerNum() == 0) {
                        mDataList.clear();
                        mDataList.add(mHead);
                        mDataList.add(mBanner);
                    }
                    List<Map<String, Object>> mList = (List<Map<String, Object>>) mMap.get("data");
                    // An empty page does not move the page number forward, so the next pull-up
                    // asks for the same page again.
                    if (mList.size() > 0) {
                        mPager.setPagerNum(mPager.getPagerNum() + 1);
                        mDataList.addAll(mList);
                    }
                    mAdapter.notifyDataSetChanged();
                    // No-data is shown only when the first page came back empty while categories
                    // exist; the adapter title is then set to the selected tab's name.
                    if (mPager.getPagerNum() == 0 && mList.size() == 0 && mSubCategory.size() != 0) {
                        mNoData.setVisibility(View.VISIBLE);
                        mAdapter.setCityAndTit("", mSubCategory.get(tl_title.getSelectedTabPosition()).get("name").toString());
                    } else
                        mNoData.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure() {
                // On failure, the list keeps what it already showed, and the base class's
                // httpFailure runs after the indicators stop.
                mLoading.loadingDataError();
                dismissPrompt();
                mPullList.onRefreshComplete();
                mRefreshLayout.setRefreshing(false);
                httpFailure();
            }

        });
    }

    /**
     * Fetches the head entries, then always continues to getBanner, on success or failure, so a
     * failed head request never blocks the resume list.
     */
    private void getHead() {
        ResumeService.headList(1, new ThreadHandler.OnThreadHandlerListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object obj) {
                Map<String, Object> mMap = (Map<String, Object>) obj;
                if (httpSuccess(mMap)) {
                    // headOnItemClick indexes into this list, so it is replaced only when the
                    // response succeeds.
                    mHeadList = (List<Map<String, Object>>) mMap.get("data");
                    mHead.put("mHeadList", mHeadList);
                }
                getBanner();
            }

            @Override
            public void failure() {
                getBanner();
            }
        });
    }

    /**
     * Fetches the banner and always goes on to getResumes. On failure, or a non-success response,
     * the previous mBanner is kept, so banner clicks keep using the old data.
     */
    private void getBanner() {
        ResumeService.Banner(1, new ThreadHandler.OnThreadHandlerListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object obj) {
                Map<String, Object> mMap = (Map<String, Object>) obj;
                if (httpSuccess(mMap)) {
                    mBanner = mMap;
                }
                getResumes();
            }

            @Override
            public void failure() {
                getResumes();
            }
        });
    }

    // 跳转到筛选页
    private void goCondition(int type) {
        View mainLayout = getActivity().findViewById(R.id.main_layout);
        // The main layout is shrunk while the filter screen is open; scaled tells onResume to
        // restore it.
        animViewScaleSmall(mainLayout);
        scaled = true;
        Intent intent = new Intent(getActivity(), ConditionListAct.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, 0);
        animActAlphaIn();
    }

    // 刷新界面
    private void refresh() {
        mPager.setPagerNum(0);
        getResumes();
    }

    //发布职位返回
    public void refreshFromCategory() {
        isUpJd = true;
        mPager.setPagerNum(0);
        getCategory();
    }

    /**
     * Every activity here is started with request code 0, and the result code decides the action.
     * Codes 20 to 23 need data with a numeric "id" string; an id of 0 shows the default label for
     * that filter. Code 120 writes the returned favorite_id into mSelectMap, the map last opened,
     * and redraws the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == 20) {// 薪资
                mCondition.setSalaryId(Integer.parseInt(data.getStringExtra("id")));
                if (mCondition.getSalaryId() == 0)
                    mSalary.setText(R.string.default_);
                else
                    mSalary.setText(data.getStringExtra("result"));
                showPrompt(R.string.ing_refresh);
                refresh();
            } else if (resultCode == 21) {// 工作经验
                mCondition.setExperienceId(Integer.parseInt(data.getStringExtra("id")));
                if (mCondition.getExperienceId() == 0)
                    mExperience.setText(R.string.default_);
                else
                    mExperience.setText(data.getStringExtra("result"));
                showPrompt(R.string.ing_refresh);
                refresh();
            } else if (resultCode == 22) {// 学历
                mCondition.setEducationId(Integer.parseInt(data.getStringExtra("id")));
                if (mCondition.getEducationId() == 0)
                    mEducation.setText(R.string.default_);
                else
                    mEducation.setText(data.getStringExtra("result"));
                showPrompt(R.string.ing_refresh);
                refresh();
            } else if (resultCode == 23) {
                mPager.setPagerNum(0);
                // Code 23 changes the category filter directly without changing the selected tab.
                mCondition.setSubCategoryId(Integer.parseInt(data.getStringExtra("id")));
                showPrompt(R.string.ing_refresh);
                refresh();
            } else if (resultCode == 120) {
                mSelectMap.put("favorite_id", data.getIntExtra("favorite_id", 0));
                mAdapter.notifyDataSetChanged();
            } else if (resultCode == 131) {
                ((IMainFragment) getActivity()).goMsg();
            } else if (resultCode == 40)
                getCategory();
            else if (resultCode == 45)
                getCategory();
        }
    }

    /**
     * The pull-to-refresh ListView puts its own header row before the adapter's rows, so positions
     * 0 to 2 are that header, the head row and the banner row. Resume rows start at 3. getItem
     * here already accounts for the header, so position 3 gives mDataList's third element, the
     * first resume.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        mSelectMap = (Map<String, Object>) parent.getAdapter().getItem(position);
        if (position > 2) {
            Intent intent = new Intent(getActivity(), WorkerResumeDetailAct.class);
            intent.putExtra("type", 74);
            intent.putExtra("map", (Serializable) mSelectMap);
            // pos is the selected tab index, which is also what jdId is derived from below.
            intent.putExtra("pos", pos);
            if (mSubCategory.isEmpty()) {
                intent.putExtra("jdId", "");
                intent.putExtra("isEmpty", true);
            } else {
                intent.putExtra("jdId", mSubCategory.get(pos).get("id").toString());
            }
            startActivityForResult(intent, 0);
            animActIn();
        }
    }

    /**
     * Handles taps on head entries by their "show_type" string: 5 opens "href" with ACTION_VIEW, 6
     * opens the first map of the entry's "data" list as a resume, and 7 and 8 open "href" in
     * WebViewAct. Entries without "show_type", or with another value, do nothing.
     */
    @SuppressWarnings("unchecked")
    public void headOnItemClick(int position) {
        if (mHeadList.get(position).containsKey("show_type")) {
            //统计点击
            MobclickAgent.onEvent(getActivity(), "homeBanner_OnItemClick");
            if ("5".equals(mHeadList.get(position).get("show_type").toString())) {
                if (mHeadList.get(position).containsKey("href")) {
                    String href = mHeadList.get(position).get("href").toString();
                    if (!href.isEmpty()&&!href.equals("")) {
                        Uri uri = Uri.parse(href);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                        animActIn();
                    }
                }
            } else if ("6".equals(mHeadList.get(position).get("show_type").toString())) {
                List<Map<String, Object>> list = (List<Map<String, Object>>) mHeadList.get(position).get("data");
                mSelectMap = list.get(0);
                Intent intent = new Intent(getActivity(), WorkerResumeDetailAct.class);
                intent.putExtra("type", 74);
                intent.putExtra("map", (Serializable) mSelectMap);
                intent.putExtra("pos", pos);
                if (mSubCategory.isEmpty()) {
                    intent.putExtra("jdId", "");
                    intent.putExtra("isEmpty", true);
                } else {
                    intent.putExtra("jdId", mSubCategory.get(pos).get("id").toString());
                }
                startActivityForResult(intent, 0);
                animActIn();
            } else if ("7".equals(mHeadList.get(position).get("show_type").toString())) {
                if (mHeadList.get(position).containsKey("href")) {
                    //url里面 指定UID
                    String uid = mUserMap.get("uid").toString();
                    // For type 7 the user's uid is appended as a query parameter. For example,
                    // href "/a" with uid 42 becomes "/a?uid=42". The uid is also put into the map.
                    String href = mHeadList.get(position).get("href").toString() + "?uid=" + uid;
                    Map<String, Object> map;
                    if (!href.isEmpty()) {
                        map = new HashMap<>();
                        map.put("url", href);
                        map.put("uid", uid);
                        map.put("noTitle", true);
                        map.put("isActivity", true);
                        if (mHeadList.get(position).containsKey("share_img")) {
                            map.put("shareUrl", mHeadList.get(position).get("share_img"));
                        }
                        Intent intent = new Intent(getActivity(), WebViewAct.class);
                        intent.putExtra("map", (Serializable) map);
                        startActivity(intent);
                        animActIn();
                    }
                }
            } else if ("8".equals(mHeadList.get(position).get("show_type").toString())) {
                if (mHeadList.get(position).containsKey("href")) {
                    String uid = mUserMap.get("uid").toString();
                    String href = mHeadList.get(position).get("href").toString();
                    Map<String, Object> map;
                    if (!href.isEmpty()) {
                        map = new HashMap<>();
                        map.put("url", href);
                        map.put("uid", uid);
                        map.put("noTitle", false);
                        map.put("isActivity", true);
                        map.put("type", "8");
                        if (mHeadList.get(position).containsKey("share_img")) {
                            map.put("shareUrl", mHeadList.get(position).get("share_img").toString());
                            // When "share_img" is present, "title" and "descp" must also be
                            // present, or toString throws.
                            map.put("title", mHeadList.get(position).get("title").toString());
                            map.put("descp", mHeadList.get(position).get("descp").toString());
                        }
                        Intent intent = new Intent(getActivity(), WebViewAct.class);
                        intent.putExtra("map", (Serializable) map);
                        startActivity(intent);
                        animActIn();
                    }
                }
            }
        }
    }

    /**
     * Opens the filter screens, opens the job editor with type 40 and an empty map, closes the ad
     * popup (iv_cancle is wired in initGuild and uses the popupWindow field), or opens the
     * feedback popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.boss_home_salary:// 薪资待遇
                goCondition(20);
                break;
            case R.id.boss_home_experience:// 工作经验
                goCondition(21);
                break;
            case R.id.boss_home_education:// 学历要求
                goCondition(22);
                break;
            case R.id.boss_home_empty_container:
            case R.id.boss_home_empty:// 去发布职位
                Intent intent = new Intent(getActivity(), BossJDEditAct.class);
                intent.putExtra("type", 40);
                intent.putExtra("map", (Serializable) new HashMap<>());
                startActivityForResult(intent, 0);
                animActIn();
                break;
            case R.id.iv_cancle:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.iv_advice:
                showAdvicePop();
                break;
        }
    }

    /**
     * Opens a feedback popup under the advice icon. Its height is the screen height minus the tab
     * bar and the status bar; for example, 1920, 144 and 72 give 1704. The popup is held in a
     * local variable, so the popupWindow field keeps pointing at the ad popup.
     */
    @SuppressLint("WrongConstant")
    private void showAdvicePop() {
        WindowManager windowManager = getActivity().getWindowManager();
        DisplayMetrics dispalayMetrice = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dispalayMetrice);
        int height = dispalayMetrice.heightPixels;
        PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(height - tl_title.getHeight() - DensityUtils.getStatusBarHeight(getActivity()));
        popupWindow.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.pop_home_advice, null));
        // 设置popWindow的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 设置popWindow的显示和消失动画
        popupWindow.setAnimationStyle(R.style.pop_home);

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Taps outside the popup do not dismiss it; it closes through its own close icon or the
        // acknowledge click.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.showAsDropDown(iv_advice, 0, 0);
        EditText editText = (EditText) popupWindow.getContentView().findViewById(R.id.et_advice);
        Button btn_commit = (Button) popupWindow.getContentView().findViewById(R.id.btn_commit);
        ImageView iv_x = (ImageView) popupWindow.getContentView().findViewById(R.id.iv_x);
        // Reset on each opening, so a new popup always starts in submit mode.
        isCommit = true;
        btn_commit.setOnClickListener(view -> {
            if (isCommit) {
                if (!editText.getText().toString().isEmpty()) {
                    showDialog();
                    UserService.userAdvice(editText.getText().toString(), new ThreadHandler.OnThreadHandlerListener() {
                        @Override
                        public void success(Object obj) {
                            mDialog.dismiss();
                            isCommit = false;
                            editText.setText(R.string.advice_succeed);
                            btn_commit.setText("我知道了");
                        }

                        @Override
                        public void failure() {
                            mDialog.dismiss();
                            ToastUtils.makeText(getActivity(), "failure", true).show();
                        }
                    });
                }
            } else {
                popupWindow.dismiss();
            }

        });
        iv_x.setOnClickListener(view -> {
            popupWindow.dismiss();
        });

    }

    /**
     * A new dialog is built for each submit, and mDialog always points at the latest one so the
     * callbacks dismiss that one.
     */
    private void showDialog() {
        mDialog = new PromptDialog(getActivity(), R.style.prompt_dialog);
        mDialog.setText("正在提交");
        mDialog.show();
    }

    /**
     * Retry from the error view reruns the whole chain, starting from the categories.
     */
    @Override
    public void reload() {
        getCategory();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Unlike pull-down, this keeps the current page number, so it appends the next page after
        // the existing rows.
        getResumes();
    }

    @Override
    public void onRefresh() {
        refresh();
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty query returns false and changes nothing; otherwise the key becomes a filter and
        // the list reloads from page 0.
        if (!TextUtils.isEmpty(query)) {
            searchBtn.clearFocus();
            mCondition.setKey(query);
            showPrompt(R.string.ing_refresh);
            refresh();
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false means typing does not filter the list live; only a submit does.
        return false;
    }

    @Override
    public boolean onClose() {
        ((RelativeLayout.LayoutParams) searchBtn.getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // Clearing the key removes the search filter. Returning false lets SearchView go on to
        // collapse itself.
        mCondition.setKey(null);
        showPrompt(R.string.ing_refresh);
        refresh();
        return false;
    }


    //广告图片布局显示

    public void initGuild(View anchor, String pic) {
        //广告图布局
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_guild_show, null);
        //设置popupwindow
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //允许键盘顶部弹出布局
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        //防止有的键盘盖住底部布局
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //获取焦点
        popupWindow.setFocusable(true);
        //设置popupwindow 背景色
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // A fully transparent background is set for the full-screen ad popup.
        popupWindow.setBackgroundDrawable(dw);
        //设置背景色
        backgroundAlpha(0.5f);
        // The ad popup dims the window to half, and showing it is posted to the layout view so it
        // runs on a later message-queue pass rather than inside the receiver call. Dismissing
        // restores full alpha and drops the image.
        anchor.findViewById(R.id.layout).post(new Runnable() {
            @Override
            public void run() {
                //popupwindow显示在底部
                popupWindow.showAtLocation((View) anchor.findViewById(R.id.layout), Gravity.BOTTOM, 0, 0);
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置背景色
                backgroundAlpha(1f);
                //防止内存泄露
                ((ImageView)view.findViewById(R.id.iv_image)).setImageDrawable(null);
                ((ImageView)view.findViewById(R.id.iv_image)).setImageBitmap(null);
            }
        });

        //取消按钮
        view.findViewById(R.id.iv_cancle).setOnClickListener(BossHomeFragment.this);

        // The broadcast's image is loaded into the popup's image view after the popup has been set
        // up.
        ImageLoaderUtils.getInstance().displayImage(getContext(),pic,(ImageView)view.findViewById(R.id.iv_image));
    }

    //设置背景色
    public void backgroundAlpha(float bgAlpha) {
        // Sets the activity window's alpha: 0.5 while the ad popup is up and 1 on dismiss.
        // FLAG_DIM_BEHIND is added on every call and is never cleared here.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // setAttributes applies the changed alpha. onTextBannerClick, declared at the end of this
        // line, opens the resume behind a text banner entry: it reads "rs_id" from the entry at
        // the clicked index in mBanner's "data", and takes jdId from the selected tab.
        getActivity().getWindow().setAttributes(lp); } @SuppressWarnings("unchecked") @Override
    public void onTextBannerClick(int pos) {
        // The parameter pos shadows the field. For example, clicking banner entry 2 uses the third
        // entry's "rs_id", while the jdId comes from this.pos, the selected tab.
        List<Map<String, Object>> listBanner = (List<Map<String, Object>>) mBanner.get("data");
        int id = Integer.parseInt(listBanner.get(pos).get("rs_id").toString());
        Intent intent = new Intent(getActivity(), WorkerResumeDetailAct.class);
        intent.putExtra("type", 164);
        intent.putExtra("id", id);
        intent.putExtra("pos", pos);
        if (mSubCategory.isEmpty()) {
            intent.putExtra("jdId", "");
            intent.putExtra("isEmpty", true);
        } else {
            intent.putExtra("jdId", mSubCategory.get(this.pos).get("id").toString());
        }
        startActivity(intent);
        animActIn();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreateView; the adapter's ticker is stopped at the same
        // time.
        getContext().unregisterReceiver(receiver);
        mAdapter.stopTicker();
    }
}
