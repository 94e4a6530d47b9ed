/*
 * Shows the job seeker's home list: a header entry with recommended items, a banner entry, then
 * pages of job postings filtered by salary, experience, education and a search key. Loading runs
 * as a callback chain: getHead fetches the header, then calls getBanner, which calls getJDList. On
 * page 0, getJDList rebuilds mDataList with the header and banner maps in front of the jobs.
 * Filter, city and title pickers are all started with request code 0 and answered in
 * onActivityResult by result code; city and title picks edit mDataMap and are saved through
 * update. Two broadcast receivers, registered in onCreateView and unregistered in onDestroy, show
 * a guide popup or leave tourist mode.
 */
package com.valtavo.hc.zhipin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.CategoryAct;
import com.valtavo.hc.zhipin.act.CityAct;
import com.valtavo.hc.zhipin.act.ConditionListAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.WebViewAct;
import com.valtavo.hc.zhipin.act.boss.BossJDDetailAct;
import com.valtavo.hc.zhipin.act.worker.GroupSendMessageAct;
import com.valtavo.hc.zhipin.act.worker.WorkerFirmAct;
import com.valtavo.hc.zhipin.act.worker.WorkerFirmOfficeAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeEditStepAct;
import com.valtavo.hc.zhipin.adapter.WorkerHomeAdapter;
import com.valtavo.hc.zhipin.dialog.PromptDialog;
import com.valtavo.hc.zhipin.entity.Condition;
import com.valtavo.hc.zhipin.entity.Pager;
import com.valtavo.hc.zhipin.entity.Tag;
import com.liu.chat.json.BaseJson;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;
import com.valtavo.hc.zhipin.util.JsonUtils;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.ConditionView;
import com.valtavo.hc.zhipin.view.CustomSwipeRefreshLayout;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liu.chat.entity.User;
import com.liu.chat.service.IMClientService;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 职位列表fragment
 **/
@SuppressWarnings("ALL")
public class WorkerHomeFragment extends BaseFragment implements Serializable, View.OnClickListener, AdapterView.OnItemClickListener, LoadingView.OnErrorReloadListener, PullToRefreshBase.OnRefreshListener2<ListView>, SwipeRefreshLayout.OnRefreshListener,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private TextView mBaseTitle; // 顶部标题
    private ImageView iv_city, iv_pen;
    private TextView mCity; // 城市名称
    private TextView mEmpty; // 完善职位信息
    private TextView mNoData; // 暂无数据
    private LinearLayout mEmptyContainer; // 空布局容器

    private LoadingView mLoading; // 加载中

    private ConditionView mSalary; // 筛选（薪资）
    private ConditionView mExperience; // 筛选（工作经验）
    private ConditionView mEducation; // 筛选（学历）

    private SearchView searchBtn;

    private CustomSwipeRefreshLayout mRefreshLayout; // 加载更多容器
    private PullToRefreshListView mPullList; // 数据加载容器
    private ListView mListView; // 数据显示界面
    private WorkerHomeAdapter mAdapter; // 适配器

    /**
     * After a page-0 load, index 0 holds mHead and index 1 holds mBanner; job maps from each page
     * are appended after them.
     */
    private List<Map<String, Object>> mDataList; // 数据源
    /**
     * Resume data from getInfo; city and title picks are written into it, and update sends only a
     * whitelisted subset of its keys.
     */
    private Map<String, Object> mDataMap; // 当前所选数据
    private List<Map<String, Object>> mTags; // 简历所选技能

    /**
     * Set by the last list or header click; result code 120 writes a new favorite id into this
     * map.
     */
    private Map<String, Object> mSelectMap; // 当前点击JD信息

    private Map<String, Object> mUserMap; // 用户信息
    /**
     * Holds the header list under the key "mHeadList"; its size stays 0 until a header response is
     * parsed, which makes refresh and reload fetch the header again.
     */
    private Map<String, Object> mHead; // 存头
    private List<Map<String, Object>> mHeadList;
    /**
     * Job maps of the most recently loaded page; this is what the first-visit send screen
     * receives.
     */
    private List<Map<String, Object>> mJdList;
    /**
     * Raw JSON elements of the header data, index-aligned with mHeadList, read only when isJson is
     * true.
     */
    private List<Object> list;

    private String mPagerName = "WorkerHomeFragment";

    private Condition mCondition; // 条件

    /**
     * Page number of the next page to request; reset to 0 for a fresh load and advanced only when
     * a page returns items.
     */
    private Pager mPager; // 分页
    private boolean isTourist; // 是否为游客

    private int rsId; // 简历id
    private int currentRole; // 当前角色

    /**
     * Set when a filter picker shrinks the main layout, so onResume knows to scale it back.
     */
    private boolean scaled; // 缩放状态
    /**
     * Read from the "workHome" preferences with default false; when true, the first non-empty load
     * opens the group send screen.
     */
    private boolean isFirst; // 是否是第一次进入

    private View view;

    private PopupWindow popupWindow;

    private PromptDialog mDialog;
    private BaseJson basejson;
    /**
     * Becomes true when the header data arrived as JSON text rather than as a parsed list;
     * headOnItemClick then reads list instead of mHeadList's nested data.
     */
    private boolean isJson;

    private MyReceiver receiver;
    private TouristReceiver mTouristReceiver;

    private SharedPreferences sharedPreferences;

    /**
     * The whole banner response map, not only its data; empty until a banner request succeeds.
     */
    private Map<String, Object> mBanner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // init runs before the receivers are registered because their handlers use the view, the
        // condition and the user fields it sets.
        view = inflater.inflate(R.layout.worker_home, null);
        init(view);

        receiver = new MyReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("update.home.view");
        registerAppReceiver(receiver, intentFilter1);

        mTouristReceiver = new TouristReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("update.home.view.isTourist");
        registerAppReceiver(mTouristReceiver, intentFilter2);
        return view;
    }

    private void registerAppReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        // From API 33 a runtime receiver must declare whether other apps may send to it;
        // RECEIVER_NOT_EXPORTED limits both actions to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            getContext().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPagerName);
        // getConditionList shrinks the main layout before opening a picker; on return the normal
        // scale is restored once and the flag cleared.
        if (scaled) {
            scaled = false;
            View paramView = getActivity().findViewById(R.id.main_layout);
            animViewScaleNormal(paramView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPagerName);
    }

    private void init(View view) {
        sharedPreferences = getActivity().getSharedPreferences("workHome", Context.MODE_PRIVATE);
        isFirst = sharedPreferences.getBoolean("isFirst", false);

        mDataMap = new HashMap<>();
        mCondition = new Condition();
        mPager = new Pager();
        mDataList = new ArrayList<>();
        mHeadList = new ArrayList<>();
        mHead = new HashMap<>();
        mBanner = new HashMap<>();
        list = new ArrayList<>();
        basejson = new BaseJson();
        // The adapter wraps mDataList itself, so later changes to that list show after
        // notifyDataSetChanged.
        mAdapter = new WorkerHomeAdapter(getActivity(), mDataList, this);

        mRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        iv_advice = (ImageView) view.findViewById(R.id.iv_advice);
        iv_advice.setVisibility(View.GONE);
        iv_advice.setOnClickListener(this);
        mCity = (TextView) view.findViewById(R.id.tv_city);
        mCity.setOnClickListener(this);
        iv_city = (ImageView) view.findViewById(R.id.iv_city);
        iv_city.setOnClickListener(this);
        iv_pen = (ImageView) view.findViewById(R.id.iv_pen);
        iv_pen.setOnClickListener(this);

        mBaseTitle = (TextView) view.findViewById(R.id.main_header_title);
        mBaseTitle.setOnClickListener(this);
        searchBtn = (SearchView) view.findViewById(R.id.main_header_settings);
        mEmpty = (TextView) view.findViewById(R.id.worker_home_empty);
        mNoData = (TextView) view.findViewById(R.id.worker_home_no_data);
        mEmptyContainer = (LinearLayout) view.findViewById(R.id.worker_home_empty_container);
        mLoading = (LoadingView) view.findViewById(R.id.worker_home_loading);

        mSalary = (ConditionView) view.findViewById(R.id.worker_home_salary);
        mExperience = (ConditionView) view.findViewById(R.id.worker_home_experience);
        mEducation = (ConditionView) view.findViewById(R.id.worker_home_education);

        mPullList = (PullToRefreshListView) view.findViewById(R.id.worker_home_pullList);
        // Only pull-from-end is enabled, so this list fires onPullUpToRefresh for paging; a
        // pull-down refresh comes from mRefreshLayout's onRefresh instead.
        mPullList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        mListView = mPullList.getRefreshableView();
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setAdapter(mAdapter);
        mPullList.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);

        // Gives the custom refresh layout a check of whether the list can still scroll upward
        // (canScrollVertically(-1)).
        mRefreshLayout.setUIHandler(() -> mListView.canScrollVertically(-1));

        mSalary.setOnClickListener(this);
        mExperience.setOnClickListener(this);
        mEducation.setOnClickListener(this);

        searchBtn.setIconifiedByDefault(true);
        searchBtn.setOnQueryTextListener(this);
        searchBtn.setSubmitButtonEnabled(true);
        searchBtn.setQueryHint("职位/公司/姓名");
        searchBtn.setOnCloseListener(this);
        // Expanding the search field widens it to the full row; onClose puts the width back to
        // wrap_content.
        searchBtn.setOnSearchClickListener(view1 -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchBtn.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        });
        SearchView.SearchAutoComplete edit = (SearchView.SearchAutoComplete) searchBtn.findViewById(com.app.hubert.guide.R.id.search_src_text);
        // The typed text takes the hint's colors.
        edit.setTextColor(edit.getHintTextColors());

        mEmpty.setOnClickListener(this);
        mLoading.setOnErrorReloadListener(this);
        mRefreshLayout.setOnRefreshListener(this);

        mUserMap = UserInfoMapUtils.getInstance().getUserInfo(getActivity());
        // Both ids must be present and numeric in the stored user info; a missing or non-numeric
        // value throws here and the screen is not set up.
        rsId = Integer.parseInt(mUserMap.get("resume_id").toString());
        currentRole = Integer.parseInt(mUserMap.get("current_role").toString()); // 当前角色
        if (mUserMap.containsKey("isTourist")) {
            isTourist = (boolean) mUserMap.get("isTourist"); // 游客
        }

        // A resume id of 0 means there is no resume to load; both branches keep the empty
        // container hidden.
        if (rsId == 0) {
            mEmptyContainer.setVisibility(View.GONE);
        } else {
            mEmptyContainer.setVisibility(View.GONE);
            getInfo(rsId);
        }

        // Tourists see a fixed title and the pen icon, which opens resume editing instead of the
        // title picker, and no search key is applied.
        if (isTourist) {
            mBaseTitle.setText("游客");
            iv_pen.setVisibility(View.VISIBLE);
            mCondition.setKey(null);
        }
        // Starts the header, banner, job list chain that fills the first page.
        getHead();
    }

    private void getJDList() {
        // Fetches one page for the current condition and page number, with the tourist flag passed
        // along. Both callbacks dismiss the prompt and stop both refresh indicators, so any caller
        // that showed a prompt relies on this call ending it.
        JDService.list(isTourist, mCondition, mPager, new ThreadHandler.OnThreadHandlerListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object obj) {
                dismissPrompt();
                mLoading.setVisibility(View.GONE);
                mPullList.onRefreshComplete();
                mRefreshLayout.setRefreshing(false);
                Map<String, Object> map = (Map<String, Object>) obj;

                if (httpSuccess(map)) {
                    mJdList = (List<Map<String, Object>>) map.get("data");
                    // A page-0 response replaces the list: the header and banner maps are put back
                    // at indices 0 and 1 before the new jobs, and later pages append after them.
                    if (mPager.getPagerNum() == 0) {
                        mDataList.clear();
                        mDataList.add(mHead);
                        mDataList.add(mBanner);
                    }
                    List<Map<String, Object>> mList = (List<Map<String, Object>>) map.get("data");
                    // An empty page leaves the page number unchanged, so the next pull-up asks for
                    // the same page again.
                    if (mList.size() > 0) {
                        mPager.setPagerNum(mPager.getPagerNum() + 1);
                        mDataList.addAll(mList);
                    }
                    try {
                        // The cast to IMainFragment throws if the host activity does not implement
                        // it; the exception is caught so the list still redraws.
                        mAdapter.setLocation(getActivity() != null ? ((IMainFragment) getActivity()).getPosition() : null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAdapter.notifyDataSetChanged();
                    // This is checked after the increment, so page number 0 here means the first
                    // page came back empty.
                    if (mPager.getPagerNum() == 0 && mList.size() == 0) {
                        mNoData.setVisibility(View.VISIBLE);
                    } else {
                        mNoData.setVisibility(View.GONE);
                        // Runs only while the stored flag is true; the flag is written back as
                        // false before the screen opens, so later loads skip this.
                        if (isFirst) {
                            // The 500 ms timer only delays opening the send screen; onTick does
                            // nothing because the interval equals the whole duration.
                            CountDownTimer mCountDownTimer = new CountDownTimer(500, 500) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {

                                    isFirst = false;
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putBoolean("isFirst", isFirst);
                                    edit.apply();
                                    Intent i = new Intent(getActivity(), GroupSendMessageAct.class);
                                    i.putExtra("map", (Serializable) mJdList);
                                    i.putExtra("type", 44);
                                    startActivityForResult(i, 0);
                                    getActivity().overridePendingTransition(R.anim.slide_in_bottom_to_top, 0);
                                }
                            };
                            mCountDownTimer.start();
                        }

                    }
                }
            }

            @Override
            public void failure() {
                dismissPrompt();
                mPullList.onRefreshComplete();
                mRefreshLayout.setRefreshing(false);
                // Shows the loading view's error state, whose reload action calls reload.
                mLoading.loadingDataError();
                httpFailure();
            }
        });
    }

    // 获取首页7个职位推荐列表以及广告
    @SuppressWarnings("unchecked")
    private void getHead() {
        // Requests the header items with argument 2. getBanner is called first in both callbacks,
        // so the banner and then the job list load whether or not this response succeeds.
        JDService.headList(2, new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                Map<String, Object> map = (Map<String, Object>) obj;
                getBanner();
                // Map.toString renders each entry as key=value. When data is a JSON string it
                // prints as data=[{"…, while a parsed list of maps prints as data=[{key=… with no
                // quote. For example, a data string [{"show_type":"1"}] matches, but a List
                // holding {show_type=1} does not.
                String jsonPrefix = "data=[{\"";

                if (httpSuccess(map)) {
                    String mString = map.toString();
                    if (mString.contains(jsonPrefix) == true) {
                        isJson = true;
                        try {
                            // In the JSON case mHeadList is parsed from the text, and list
                            // receives the raw array elements in the same order.
                            mHeadList = JsonUtils.getJsonList(map.get("data").toString());
                            mHead.put("mHeadList", mHeadList);
                            try {
                                // The raw JSON elements are kept in list in the same order as
                                // mHeadList, because headOnItemClick reads list by the same
                                // position for show types 3 and 4. list is cleared here before
                                // each refill.
                                JSONArray jsonarry = new JSONArray(map.get("data").toString());
                                list.clear();
                                int k = jsonarry.length();
                                for (int i = 0; i < k; i++) {
                                    list.add(jsonarry.get(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Otherwise the data value is used directly as the list of maps, and
                            // mHead holds that same list.
                            mHeadList = (List<Map<String, Object>>) map.get("data");
                            mHead.put("mHeadList", mHeadList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void failure() {
                getBanner();
            }
        });
    }

    // 获取广告列表
    @SuppressWarnings("unchecked")
    private void getBanner() {
        // Requests the banner with argument 2; both callbacks continue to getJDList, so the list
        // loads even when the banner fails.
        JDService.Banner(2, new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                Map<String, Object> map = (Map<String, Object>) obj;

                // The job list is started here whatever the response holds, and on failure.
                // mBanner keeps its earlier value when the response is not a success.
                if (httpSuccess(map)) {
                    mBanner = map;
                }
                getJDList();
            }

            @Override
            public void failure() {
                getJDList();
            }
        });
    }

    /**
     * Restarts from page 0. While the header or the banner is still empty, the full chain runs and
     * fetches both before the list; otherwise only the list is fetched and the cached header and
     * banner are kept. For example, after a failed banner request mBanner stays empty, so each
     * refresh tries it again.
     */
    public void refresh() {
        mPager.setPagerNum(0);
        if (mHead.size() == 0 || mBanner.size() == 0) {
            getHead();
        } else {
            getJDList();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible with the search field open, the field is collapsed;
        // setIconified is called a second time if the first call left it open.
        if (!hidden && !searchBtn.isIconified()) {
            searchBtn.setIconified(true);
            if (!searchBtn.isIconified()) {
                searchBtn.setIconified(true);
            }
        }
    }

    /*
     * 获取简历的基本信息
     *
     */

    private void getInfo(int id) {
        // Loads the resume by id. On success the response must carry title and city: the title
        // labels the header, the tags are kept for update, and both title and city go to the
        // adapter.
        ResumeService.getResumeInfoById(id, new ThreadHandler.OnThreadHandlerListener() {

            @Override
            public void success(Object obj) {

                Map<String, Object> map = (Map<String, Object>) obj;

                if (httpSuccess(map)) {

                    mDataMap = (Map<String, Object>) map.get("data");
                    iv_city.setVisibility(View.VISIBLE);
                    iv_pen.setVisibility(View.VISIBLE);
                    mBaseTitle.setText(mDataMap.get("title").toString());
                    mTags = (List<Map<String, Object>>) mDataMap.get("tag_user");
                    mAdapter.setCityAndTit(mDataMap.get("city").toString(), mDataMap.get("title").toString());
                }
            }

            @Override
            public void failure() {
                // A failed resume request shows the loading view's error state.
                mLoading.loadingDataError();
            }
        });
    }

    /*
     * 更新简历信息
     *
     */
    private void update() {
        // Without a loaded resume there is no id to save to.
        if (!mDataMap.containsKey("id")) {
            return;
        }
        showPrompt(R.string.ing_save);
        // Tags, when loaded, are sent as one string in the tag_user column. The flag set below
        // stays in mDataMap and is not among mColumns.
        if (mTags != null) {
            mDataMap.put("tag_user", getSelectResult(mTags));
        }
        mDataMap.put("isBackFromTag", true);

        // update sends only these keys, and only those already present in mDataMap.
        String[] mColumns = {"id",
                "category_id",
                "sub_category_id",
                "title",
                "work_state",
                "work_year_id",
                "province_id",
                "city_id",
                "salary_id",
                "self_summary",
                "tag_user"};

        // Keys outside the list, such as the city or category names and the isBackFromTag flag,
        // stay local and are not sent.
        final Map<String, Object> map = checkUpdateInfo(mDataMap, mColumns);
        ResumeService.update(map, new ThreadHandler.OnThreadHandlerListener() {

            @Override
            public void success(Object obj) {
                dismissPrompt();
                Map<String, Object> map = (Map<String, Object>) obj;
                if (httpSuccess(map)) {
                    // On success the list reloads from page 0, the cached user is written again,
                    // and the adapter gets the new city and title.
                    refresh();
                    setCacheUser();
                    mAdapter.setCityAndTit(mDataMap.get("city").toString(), mDataMap.get("title").toString());
                }
            }

            @Override
            public void failure() {
                dismissPrompt();
                httpFailure();
            }
        });
    }

    private void setCacheUser() {
        // avatar and name must be present in mUserMap. They are copied to the chat client's
        // current user when one exists, and then the whole map is written back under user_info.
        String avatar = mUserMap.get("avatar").toString();
        String name = mUserMap.get("name").toString();
        User user = IMClientService.getInstance().getUser();
        if (user != null) {
            user.setAvatar(avatar);
            user.setName(name);
        }
        SharedPreferencesUtils.write(mUserMap, getActivity(), "user_info");
    }

    private void getCityInfo(int type, String content) {
        Intent intent = new Intent(getActivity(), CityAct.class);
        intent.putExtra("type", type);
        intent.putExtra("content", content);
        // Every screen started here uses request code 0; onActivityResult tells them apart by
        // result code, and type 86 matches the city result code handled there.
        startActivityForResult(intent, 0);
    }

    private void getCategoryInfo(int type, String content) {
        Intent intent = new Intent(getActivity(), CategoryAct.class);
        intent.putExtra("type", type);
        intent.putExtra("content", content);
        // Type 89 pairs with the title result code handled in onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * Copies the entries of dataMap whose keys appear in columns, with their values unchanged;
     * columns missing from dataMap are simply absent. For example {id=5, title=A, city=B} with
     * columns {id, title} yields {id=5, title=A}. The nested loop costs keys times columns.
     */
    protected Map<String, Object> checkUpdateInfo(Map<String, Object> dataMap, String[] columns) {
        Map<String, Object> map = new HashMap<>();
        for (String key : dataMap.keySet()) {
            for (int i = 0; i < columns.length; i++) {
                if (TextUtils.equals(key, columns[i])) {
                    map.put(key, dataMap.get(key));
                    break;
                }
            }
        }
        return map;
    }

    /**
     * Builds a bracketed, comma-separated string of Tag.toString values made from each map's id
     * and name, both of which must be non-null. Two tags give [t1,t2], where t1 and t2 are the Tag
     * strings, and an empty list gives [].
     */
    protected String getSelectResult(List<Map<String, Object>> dataList) {
        StringBuffer sb = new StringBuffer();
        sb.append("["); // 开始
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> map = dataList.get(i);
            Tag tag = new Tag();

            tag.setId(map.get("id").toString());
            tag.setName(map.get("name").toString());
            sb.append(tag.toString()).append(",");
        }

        int len = sb.length();
        // A length of 1 means only the opening bracket was written; otherwise the last character,
        // the trailing comma, is cut before closing.
        if (len > 1) {
            String str = sb.substring(0, len - 1);
            sb.setLength(0);
            sb.append(str).append("]");
        } else {
            sb.append("]");
        }

        return sb.toString();
    }

    /* ------------------------------------------------筛选----------------------------------------- */
    /**
     * 获取筛选列表数据
     */
    private void getConditionList(int type) {
        // Shrinks the main layout and marks scaled so that onResume restores it. The type 110, 111
        // or 112 comes back as the result code that selects which filter to set.
        View paramView = getActivity().findViewById(R.id.main_layout);
        animViewScaleSmall(paramView);
        scaled = true;
        Intent intent = new Intent(getActivity(), ConditionListAct.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All screens here are started with request code 0, so the result code decides the branch.
        if (requestCode == 0) {
            if (resultCode == 110) { // 获取薪资列表
                // The picker returns its id as a string; id 0 means no filter and shows the
                // default label. Each filter change shows a prompt and reloads from page 0, and
                // the list callbacks dismiss the prompt.
                mCondition.setSalaryId(Integer.parseInt(data.getStringExtra("id")));
                if (mCondition.getSalaryId() == 0) {
                    mSalary.setText(R.string.default_);
                } else {
                    mSalary.setText(data.getStringExtra("result"));
                }
                showPrompt(R.string.ing_refresh);
                refresh();
            } else if (resultCode == 111) { // 获取工作经验列表
                mCondition.setExperienceId(Integer.parseInt(data.getStringExtra("id")));
                if (mCondition.getExperienceId() == 0) {

                    mExperience.setText(R.string.default_);
                } else {
                    mExperience.setText(data.getStringExtra("result"));
                }
                showPrompt(R.string.ing_refresh);
                refresh();
            } else if (resultCode == 112) { // 获取学历列表
                mCondition.setEducationId(Integer.parseInt(data.getStringExtra("id")));
                if (mCondition.getEducationId() == 0) {
                    mEducation.setText(R.string.default_);
                } else {
                    mEducation.setText(data.getStringExtra("result"));
                }
                showPrompt(R.string.ing_refresh);
                refresh();
            } else if (resultCode == 120) { // 更新收藏状态
                int favoriteId = data.getIntExtra("favorite_id", 0);
                // Writes the returned favorite id into the last selected map and redraws the list.
                mSelectMap.put("favorite_id", favoriteId);
                mAdapter.notifyDataSetChanged();
            } else if (resultCode == 131) { // 跳转到消息
                ((IMainFragment) getActivity()).goMsg();
            } else if (resultCode == 80) { // 完善简历信息
                // Result 80 from resume editing fetches the list at the current page number, then
                // asks the host activity to refresh its education data.
                getJDList();
                ((IMainFragment) getActivity()).refreshHighEdu();
            } else if (resultCode == 89) { // 修改标题
                // A title pick stores the parent and child category ids and names plus the title;
                // update sends only the ids and the title.
                mDataMap.put("category_id", data.getStringExtra("pId"));
                mDataMap.put("category", data.getStringExtra("pName"));
                mDataMap.put("sub_category_id", data.getStringExtra("cId"));
                mDataMap.put("sub_category", data.getStringExtra("cName"));
                mDataMap.put("title", data.getStringExtra("result"));
                StringBuffer txt = new StringBuffer();
                txt.append(mDataMap.get("title"));
                mBaseTitle.setText(txt.toString());
                update();
            } else if (resultCode == 86) {
                // A city pick stores the province and city ids and the city name; update sends the
                // ids, and its success callback passes the name to the adapter.
                mDataMap.put("province_id", data.getStringExtra("pId"));
                mDataMap.put("city_id", data.getStringExtra("cId"));
                mDataMap.put("city", data.getStringExtra("cName"));
                update();
            }
        }
    }

    /**
     * Hidden in init; its clicks reach onClick, where no case matches its id.
     */
    private ImageView iv_advice;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city:
            case R.id.iv_city:
                // Type 86 makes the city screen's answer arrive as result code 86.
                getCityInfo(86, "");
                break;
            case R.id.iv_cancle:
                // The cancel button exists only in the popup built by initGuild, so popupWindow is
                // set whenever this case runs.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.main_header_title: // 编辑标题
            case R.id.iv_pen: {
                // Tourists go to resume editing; everyone else picks a category, seeded with the
                // current title, or an empty string when no title is loaded.
                if (isTourist) {
                    goRsEdit();
                } else {
                    String title = "";
                    if (mDataMap != null && mDataMap.containsKey("title")) {
                        title = mDataMap.get("title").toString();
                    }
                    getCategoryInfo(89, title);
                }
                break;
            }

            case R.id.worker_home_salary: // 筛选（薪资）
                getConditionList(110);
                break;
            case R.id.worker_home_experience:
                getConditionList(111);
                break;
            case R.id.worker_home_education:
                getConditionList(112);
                break;
            case R.id.worker_home_empty: // 完善信息
                goRsEdit();
                break;
            default:
                break;
        }
    }

    private void goRsEdit() {
        // Opens resume editing with an empty map and type 80; its result code 80 then reloads the
        // list.
        Intent intent = new Intent(getActivity(), WorkerResumeEditStepAct.class);
        intent.putExtra("type", 80);
        intent.putExtra("map", new HashMap<String, Object>());
        intent.putExtra("isTourist", isTourist);
        startActivityForResult(intent, 0);
        animActIn();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        // The item is stored for every clicked position so that a later favorite result can update
        // it, but only positions above 2 open the job detail.
        mSelectMap = (Map<String, Object>) parent.getAdapter().getItem(position);
        if (position > 2) {
            Intent intent = new Intent(getActivity(), BossJDDetailAct.class);
            intent.putExtra("map", (Serializable) mSelectMap);
            intent.putExtra("type", 44);

            startActivityForResult(intent, 0);
            animActIn();
        }
    }

    @SuppressWarnings("unchecked")
    public void headOnItemClick(int position) {
        Intent intent;
        if (mHeadList.get(position).containsKey("show_type")) {
            MobclickAgent.onEvent(getActivity(), "homeBanner_OnItemClick");
            if (mHeadList.get(position).get("show_type").toString().equals("1")) {
                if (mHeadList.get(position).containsKey("href")) {
                    String href = mHeadList.get(position).get("href").toString();
                    if (!href.isEmpty() && !href.equals("")) {
                        Uri uri = Uri.parse(href);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        animActIn();
                    }
                }
            } else if (mHeadList.get(position).get("show_type").toString().equals("2")) {
                startActivity(new Intent(getActivity(),
                        WorkerFirmOfficeAct.class).putExtra("id", mHeadList.get(position).get("address").toString()));
                animActIn();
            } else if (mHeadList.get(position).get("show_type").toString().equals("3")) {
                if (isJson == true) {
                    try {
                        // The raw element is parsed again to reach its data array; the first
                        // element goes under bigone as JSON text, whereas the other branch passes
                        // the already parsed map.
                        JSONObject jsonobject = new JSONObject(list.get(position).toString());
                        JSONArray jsonarry = new JSONArray(jsonobject.get("data").toString());
                        Map<String, Object> map = new HashMap<>();
                        map.put("bigone", jsonarry.get(0).toString());
                        startActivity(new Intent(getActivity(), WorkerFirmAct.class).putExtra("firm", (Serializable) map));
                        animActIn();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) mHeadList.get(position).get("data");
                    Map<String, Object> map = new HashMap<>();

                    map.put("bigone", list.get(0));
                    startActivity(new Intent(getActivity(), WorkerFirmAct.class).putExtra("firm", (Serializable) map));
                    animActIn();
                }
            } else if (mHeadList.get(position).get("show_type").toString().equals("4")) {
                if (isJson == true) {
                    try {
                        JSONObject jsonobject = new JSONObject(list.get(position).toString());
                        JSONArray jsonarry = new JSONArray(jsonobject.get("data").toString());
                        // basejson turns the first data element's JSON text into a map, which
                        // becomes mSelectMap so a favorite result can update it.
                        mSelectMap = basejson.findMap(jsonarry.get(0).toString());
                        intent = new Intent(getActivity(), BossJDDetailAct.class);
                        intent.putExtra("map", (Serializable) mSelectMap);
                        intent.putExtra("type", 44);
                        startActivityForResult(intent, 0);
                        animActIn();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) mHeadList.get(position).get("data");
                    mSelectMap = list.get(0);
                    intent = new Intent(getActivity(), BossJDDetailAct.class);
                    intent.putExtra("map", (Serializable) mSelectMap);
                    intent.putExtra("type", 44);
                    startActivityForResult(intent, 0);
                    animActIn();
                }
            } else if ("7".equals(mHeadList.get(position).get("show_type").toString())) { // 活动链接
                if (mHeadList.get(position).containsKey("href")) {
                    String uid = mUserMap.get("uid").toString(); // uid
                    // Type 7 appends the user's uid as a query parameter and opens without a title
                    // bar; for example, href h and uid 9 give h?uid=9.
                    String href = mHeadList.get(position).get("href").toString() + "?uid=" + uid;
                    if (!href.isEmpty()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("url", href);
                        map.put("uid", uid);
                        map.put("noTitle", true);
                        map.put("isActivity", true);
                        if (mHeadList.get(position).containsKey("share_img")) {
                            map.put("shareUrl", mHeadList.get(position).get("share_img"));
                        }
                        intent = new Intent(getActivity(), WebViewAct.class);
                        intent.putExtra("map", (Serializable) map);
                        startActivity(intent);
                        animActIn();
                    }
                }
            } else if ("8".equals(mHeadList.get(position).get("show_type").toString())) {
                if (mHeadList.get(position).containsKey("href")) {
                    String uid = mUserMap.get("uid").toString(); // uid
                    // Type 8 keeps href as given and shows a title bar; title and descp are read
                    // only when share_img is present, and they must exist then.
                    String href = mHeadList.get(position).get("href").toString();
                    if (!href.isEmpty()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("url", href);
                        map.put("uid", uid);
                        map.put("noTitle", false);
                        map.put("isActivity", true);
                        map.put("type", "8");
                        if (mHeadList.get(position).containsKey("share_img")) {
                            map.put("shareUrl", mHeadList.get(position).get("share_img").toString());
                            map.put("title", mHeadList.get(position).get("title").toString());
                            map.put("descp", mHeadList.get(position).get("descp").toString());
                        }
                        intent = new Intent(getActivity(), WebViewAct.class);
                        intent.putExtra("map", (Serializable) map);
                        startActivity(intent);
                        animActIn();
                    }
                }
            }
        }
    }

    @Override
    public void reload() {
        // Same reload path as refresh but without a prompt; the loading view's error state calls
        // this.
        mPager.setPagerNum(0);
        if (mHead.size() == 0 || mBanner.size() == 0) {
            getHead();
        } else {
            getJDList();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down restarts from page 0 through refresh.
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up loads the next page without resetting the page number.
        getJDList();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /*
     *  搜索框事件
     * */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty query returns false and leaves SearchView's default handling; otherwise the key
        // is applied and the list restarts from page 0.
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
        return false;
    }

    @Override
    public boolean onClose() {
        // Puts back the wrap_content width that the search click widened, drops the key and
        // reloads; returning false lets SearchView still collapse itself.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchBtn.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mCondition.setKey(null);
        showPrompt(R.string.ing_refresh);
        refresh();
        return false;
    }

    public void initGuild(View view1, String pic) {
        // Builds a full-screen, focusable popup showing the image at pic and dims the window
        // behind it to half alpha. Dismissing restores full alpha and clears the image, and the
        // cancel button routes through onClick.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_guild_show, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true); // 让popupWindown可获取焦点，这样返回键可以对它进行事件拦截
        // 点击其他地方消失 popupWindown 背景透明使用下面这个
        ColorDrawable dw = new ColorDrawable(0);
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        popupWindow.setBackgroundDrawable(dw);
        // 背景半透明
        backgroundAlpha(0.5f);
        // Showing is posted to the anchor view so it runs after that view has been laid out and
        // attached.
        view1.findViewById(R.id.layout).post(() -> popupWindow.showAtLocation((View) view1.findViewById(R.id.layout), Gravity.BOTTOM, 0, 0));

        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1.0f);
            ((ImageView) view.findViewById(R.id.iv_image)).setImageDrawable(null);
            ((ImageView) view.findViewById(R.id.iv_image)).setImageBitmap(null);
        });
        view.findViewById(R.id.iv_cancle).setOnClickListener(this);
        ImageLoaderUtils.getInstance()
                .displayImage(getContext(), pic, (ImageView) view.findViewById(R.id.iv_image));
    }

    public void backgroundAlpha(float bgAlpha) {
        // Sets the activity window's alpha and the dim-behind flag; initGuild passes 0.5 to dim
        // and 1.0 on dismiss.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreateView are removed here.
        getContext().unregisterReceiver(receiver);
        getContext().unregisterReceiver(mTouristReceiver);
        // The adapter's ticker is stopped so that it does not keep running after the fragment is
        // gone.
        mAdapter.stopTicker();
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("update.home.view".equals(intent.getAction())) {
                String pic = intent.getExtras().getString("pic");
                // The guide popup appears only when the role read in init is 1.
                if (currentRole == 1) {
                    initGuild(view, pic);
                }
            }
        }
    }

    private class TouristReceiver extends BroadcastReceiver {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("update.home.view.isTourist".equals(intent.getAction())) {
                // Acts only while the fragment still counts the user as a tourist; the extra
                // defaults to true, so a broadcast without it keeps tourist mode. The user info is
                // read again and, when it holds a resume id, the resume loads and the list
                // restarts with no search key.
                if (isTourist) {
                    isTourist = intent.getBooleanExtra("isTourist", true);

                    mUserMap = UserInfoMapUtils.getInstance().getUserInfo(getActivity());
                    if (mUserMap.containsKey("resume_id")) {
                        rsId = Integer.parseInt(mUserMap.get("resume_id").toString());
                        getInfo(rsId);
                        mCondition.setKey(null);
                        refresh();
                    }
                }
            }
        }
    }
}
