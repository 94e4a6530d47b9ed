/*
 * Shows the current user's interview invitations in four swipeable tabs, and one shared
 * InviteAdapter backs every tab. init reads the user's role, builds one ListView page per tab
 * title, connects the pager and tabs, and then fetches the data. Changing tabs only tells the
 * adapter which list type to show; it sends no new request. Each fetch returns a list of lists
 * that replaces mData and is passed to the adapter with the current type. Pull-to-refresh clears
 * the data and fetches again, and each page's scroll position decides whether the swipe gesture
 * may start a refresh.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtavo.hc.zhipin.adapter.InviteAdapter;
import com.valtavo.hc.zhipin.adapter.InviteViewPagerAdapter;
import com.valtavo.hc.zhipin.bean.InviteBossBean;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.CustomSwipeRefreshLayout;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class InviteListAct extends BaseAct implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
	private ImageView header_back;
	private TextView header_title;

	private LoadingView mLoadingView;
	private CustomSwipeRefreshLayout mRefreshLayout;
	private TabLayout mTableLayout;
	private ViewPager mViewPager;
	/**
	 * Lists returned by the server. Indexes 0 to 2 are the three status groups that the empty test
	 * checks, and each successful fetch replaces the whole structure.
	 */
	private List<List<InviteBossBean.DataBean>> mData;
	/**
	 * The same adapter instance is set on every page's ListView, so all four pages show rows
	 * chosen by the current listType.
	 */
	private InviteAdapter mAdapter;
	private LinearLayout ll_empty;
	private int currentRole;

	private View mView;
	private InviteViewPagerAdapter mPagerAdapter;
	private ArrayList<String> titleList;
	private ArrayList<View> viewList;
	/**
	 * List type passed to the adapter: 3 for the first tab, otherwise the tab position minus one.
	 * It starts at 3 because the first tab is shown first.
	 */
	private int listType = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_list);
		init();
	}

	private void init() {
		mData = new ArrayList<>();
		titleList = new ArrayList<>();
		viewList = new ArrayList<>();
		// The role is read as text from the cached user info map. A missing key or a non-numeric
		// value throws here, before any view is set up.
		currentRole = Integer.parseInt(UserInfoMapUtils.getInstance().getUserInfo(this).get("current_role").toString());
		mAdapter = new InviteAdapter(this, mData, currentRole);

		//获取控件
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		mLoadingView = (LoadingView) findViewById(R.id.load_view);
		header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText(R.string.interview);
		header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setOnClickListener(this);
		mRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.refresh_layout);
		mRefreshLayout.setOnRefreshListener(this);
		mTableLayout = (TabLayout) findViewById(R.id.tl_title);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTableLayout.setupWithViewPager(mViewPager);
		// setView must run before the pager adapter is built, because it fills titleList and
		// viewList, which the adapter receives.
		setView();
		setListener();

		mPagerAdapter = new InviteViewPagerAdapter(titleList,viewList);
		mViewPager.setAdapter(mPagerAdapter);
		// First fetch. The loading view stays visible until a fetch succeeds.
		getList();
	}

	//添加监听器
	private void setListener() {
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Maps tab to list type: position 0 gives 3, position 2 gives 1 and position 3
				// gives 2. The refresh reuses the data already held.
				if (position == 0) {
					listType = 3;//全部
				} else {
					listType = position - 1;
				}
				mAdapter.refresh(mData, listType);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void setView() {
		titleList.add("全部");
		titleList.add("未处理");
		titleList.add("处理中");
		titleList.add("已结束");
		// The first handler reports that the content cannot scroll up, so pull-to-refresh works
		// before any page has been scrolled.
		mRefreshLayout.setUIHandler(new CustomSwipeRefreshLayout.UIHandler() {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		});

		for (int i = 0; i < titleList.size(); i++) {//每个标题一个页面
			// mView is reused on each loop pass. Every pass inflates a new page, and that page is
			// added to viewList at the end of the pass.
			mView = this.getLayoutInflater().inflate(R.layout.invite_viewpager_list,null);
			final ListView mListview = (ListView) mView.findViewById(R.id.lv_viewpager);

			mListview.setDivider(null);
			mListview.setAdapter(mAdapter);

			mListview.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// The handler changes only while the first row is visible. Refresh is enabled
					// when that row's top is exactly 0 and blocked when it is partly scrolled out,
					// so a pull-down scrolls the list instead.
					if(firstVisibleItem == 0){
						View firstVisibleItemView = mListview.getChildAt(0);
						if(firstVisibleItemView != null&& firstVisibleItemView.getTop() == 0){
							//即listView顶部回滚刷新
							mRefreshLayout.setUIHandler(() -> false);
						}else{
							//不可下拉刷新
							mRefreshLayout.setUIHandler(() -> true);
						}
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
			});

			//详情
			mListview.setOnItemClickListener((adapterView, view1, i1, l) -> {
				// The item comes from the shared adapter, so the tapped position is resolved under
				// whichever list type is current.
				InviteBossBean.DataBean data = (InviteBossBean.DataBean) adapterView.getAdapter().getItem(i1);
				Intent intent = new Intent(this,InviteDetailAct.class);
				Bundle bundle = new Bundle();
				// The detail screen gets the role under "type" and the item under "data", both
				// wrapped in the "bundle" extra.
				bundle.putInt("type", currentRole);
				bundle.putSerializable("data",data);
				intent.putExtra("bundle",bundle);
				startActivity(intent);
				animActIn();
			});

			viewList.add(mView);
		}
	}

	/*
	 * 获取面试列表
	 * */
	private void getList() {
		JDService.inviteInfo(new ThreadHandler.OnThreadHandlerListener() {
			@Override
			public void success(Object obj) {
				//数据解析
				mLoadingView.setVisibility(View.GONE);
				mRefreshLayout.setRefreshing(false);
				InviteBossBean bean = JSON.parseObject(obj.toString(), InviteBossBean.class);
				mData = bean.getData();

				//判断数据是否为空
				if (mData.get(0).isEmpty()&&mData.get(1).isEmpty()&&mData.get(2).isEmpty()){
					ll_empty.setVisibility(View.VISIBLE);
				}else {
					ll_empty.setVisibility(View.GONE);
				}

				//刷新ViewPager所有页面
				mAdapter.refresh(mData, listType);//刷新切换的ViewPage，传入Data和对应type
			}

			@Override
			public void failure() {
				httpFailure();
				// On failure the spinner stops, but the loading view's visibility is not changed
				// here.
				mRefreshLayout.setRefreshing(false);
			}
		});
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back://返回
			finish();
			break;
		
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		animActOut();
	}

	@Override
	public void onRefresh() {
		// Clears the lists currently held before fetching again. A successful fetch then replaces
		// mData with a new structure.
		mData.clear();
		getList();
	}
}
