/*
 * Binds a job list with three row kinds for CommonAdapter2: job rows in setViewInfo, an
 * image-banner head in setViewHead, and a ticker row in setViewBanner that cycles through recent
 * posting notices. Job rows read nested "user" and "cp" maps. They show the straight-line distance
 * to the company once setLocation has supplied a position, and may show a "more jobs" strip whose
 * text uses the labels from setCityAndTit. The ticker is one Handler runnable that reposts itself
 * every TIME ms and advances the shared index field. stopTicker removes it; otherwise the loop
 * keeps posting after the list is gone.
 */
package com.valtavo.hc.zhipin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;
import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder2;
import com.valtavo.hc.zhipin.fragment.WorkerHomeFragment;
import com.valtavo.hc.zhipin.util.DataTool;
import com.valtavo.hc.zhipin.util.DensityUtils;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkerHomeAdapter extends CommonAdapter2<Map<String, Object>> {

	private Context context;
	private List<Map<String, Object>> mDataList;
	private WorkerHomeFragment mFragment;
	/**
	 * Scratch fields that setTextSwitcher overwrites for each ticker item, so they only ever hold
	 * the item shown last.
	 */
	private String cp_sub_name, name, title, created_at, type;

	/**
	 * Position of the user; while it is null no row shows a distance.
	 */
	private LatLng location;
	private StringBuffer mSb;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the adapter.
	 */
	Handler handler = new Handler();
	/**
	 * Ticker position in the banner list, shared by every run of the ticker runnable; it wraps to
	 * 0 after the last item and is not reset when the row is rebound.
	 */
	private int index = 0;
	/**
	 * Position of the last row whose is_more is "0", or -1; a row without an is_more key resets it
	 * to -1.
	 */
	private int isMore = -1;
	/**
	 * Delay in milliseconds before the first ticker step and between later steps.
	 */
	private int TIME = 3000;
	/**
	 * Fallback labels formatted into the "more" strip when setCityAndTit receives empty strings.
	 */
	private String mTitle = "所选";
	private String mCity = "所选城市";

	public WorkerHomeAdapter(Context context, List<Map<String, Object>> dataList,
							 WorkerHomeFragment mFragment) {
		super(dataList, context, R.layout.worker_home_item_new,
				R.layout.home_head_layout ,R.layout.home_banner_layout);
		this.context = context;
		// Kept here so setViewInfo can tell which position is last; setDataList replaces only this
		// field.
		mDataList = dataList;
		this.mFragment = mFragment;
		mSb = new StringBuffer();
	}

	public List<Map<String, Object>> getDataList() {
		return mDataList;
	}

	public void setDataList(List<Map<String, Object>> mDataList) {
		this.mDataList = mDataList;
	}

	/**
	 * Stops the ticker loop; the fragment calls it when it is destroyed.
	 */
	public void stopTicker() {
		// Passing null removes every pending runnable and message on this handler, including the
		// self-reposting ticker step.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Only the exact empty string falls back to the defaults. Any other value, null included, is
	 * stored as given. notifyDataSetChanged rebinds the rows so a visible "more" strip picks up
	 * the new labels.
	 */
	public void setCityAndTit(String city,String title){
		if ("".equals(title)){
			mTitle = "所选";
		}else {
			mTitle = title;
		}

		if("".equals(city)){
			mCity = "所选城市";
		}else {
			mCity = city;
		}
		notifyDataSetChanged();
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}
	
	/**
	 * Every row needs "title", "salary", "city", "work_year", "education", "user" (with "avatar"
	 * and "name") and "cp" entries; a missing one throws NullPointerException at its toString
	 * call.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	protected void setViewInfo(ViewHolder2 holder, final Map<String, Object> map, int position) {
		TextView title = (TextView) holder.findViewById(R.id.worker_home_item_title);
		TextView cpSubName = (TextView) holder.findViewById(R.id.worker_home_item_cp_sub_name);
		TextView salary = (TextView) holder.findViewById(R.id.worker_home_item_salary);
		TextView jdInfo = (TextView) holder.findViewById(R.id.worker_home_item_jd_info);
		TextView bossInfo = (TextView) holder.findViewById(R.id.worker_home_item_boss_info);
		TextView distance = (TextView) holder.findViewById(R.id.worker_home_item_distance);
		ImageView avatar = (ImageView) holder.findViewById(R.id.worker_home_item_avatar);
		ImageView vip = (ImageView) holder.findViewById(R.id.iv_vip);
		LinearLayout ll_more_top = (LinearLayout) holder.findViewById(R.id.ll_more_top);
		LinearLayout ll_more_bottom = (LinearLayout) holder.findViewById(R.id.ll_more_bottom);
		TextView tv_more = (TextView) holder.findViewById(R.id.tv_more);
		TextView tv_more_bottom = (TextView) holder.findViewById(R.id.tv_more_bottom);
		LinearLayout ll_context = (LinearLayout) holder.findViewById(R.id.ll_context);
		// For a list of 10 whose row 9 has is_more "0", binding row 9 sets isMore to 9, and the
		// check below then passes in the same call, so the bottom strip shows. Row 2 with is_more
		// "2" shows the top strip instead.
		if(map.containsKey("is_more")){
			if (position == mDataList.size() - 1  && "0".equals(map.get("is_more").toString())){ //判断是否是最后一个并且 is_more 为 0
				isMore = position;
			}else if (position == 2 && "2".equals(map.get("is_more").toString())){
				ll_more_top.setVisibility(View.VISIBLE);
				tv_more.setText(String.format(context.getResources().getString(R.string.worker_jd_more),mCity,mTitle));

				// The margins are in dp converted to pixels: 6 left and right, 5 top, 0 bottom.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_context.getLayoutParams();
				lp.setMargins(DensityUtils.dp2Px(context,6), DensityUtils.dp2Px(context,5),
						DensityUtils.dp2Px(context,6),  0);

			}
			if (position == isMore  && "0".equals(map.get("is_more").toString())){
				ll_more_bottom.setVisibility(View.VISIBLE);
				tv_more_bottom.setText(String.format(context.getResources().getString(R.string.worker_jd_more),mCity,mTitle));

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_context.getLayoutParams();
				// The left, top and right margins are converted from dp, but the bottom value of 5
				// is passed as raw pixels.
				lp.setMargins(DensityUtils.dp2Px(context,6), DensityUtils.dp2Px(context,10),
						  DensityUtils.dp2Px(context,6), 5);
			}
		}else {
			isMore = -1;
		}

		title.setText(map.get("title").toString());
		salary.setText(map.get("salary").toString());
		
		Map<String, Object> userMap = (Map<String, Object>) map.get("user");
		ImageLoaderUtils.getInstance().displayAvatar(context, userMap.get("avatar").toString(), avatar);

		// Values are compared as strings, so the badge shows only when is_mq is the string "1" or
		// the user's is_auth is the string "2".
		if ("1".equals(map.get("is_mq"))) {
			vip.setVisibility(View.VISIBLE);
		} else {
			if (userMap.containsKey("is_auth") && "2".equals(userMap.get("is_auth"))) {
				vip.setVisibility(View.VISIBLE);
			} else {
				vip.setVisibility(View.GONE);
			}
		}
		Map<String, Object> cpMap = (Map<String, Object>) map.get("cp");
		// The distance is hidden first, so it shows only when a location is set and the company
		// has a usable lat and lon.
		distance.setVisibility(View.GONE);
		if (location != null && cpMap.containsKey("lat") && cpMap.containsKey("lon")) {
			LatLng cp_latlon = new LatLng(Double.parseDouble(cpMap.get("lat").toString()),
					Double.parseDouble(cpMap.get("lon").toString()));
			// A company at (0,0) is treated as having no coordinates.
			if (cp_latlon.latitude != 0 || cp_latlon.longitude != 0) {
				distance.setVisibility(View.VISIBLE);
				// The distance in metres is divided by 1000, so 1260 m becomes 1.26 and is shown
				// as "1.3 km".
				distance.setText(String.format("%.1f%s", AMapUtils.calculateLineDistance(location, cp_latlon) / 1000.0f,
						" km"));
			}
		}
		// With no non-empty sub_name, this text view is left as it is.
		if (cpMap.containsKey("sub_name") && !TextUtils.isEmpty(cpMap.get("sub_name").toString())) {
			cpSubName.setText(cpMap.get("sub_name").toString());
		}
		
		// mSb is shared across rows, so it is cleared before each line is built. A separator
		// goes before a non-empty part only if the text so far is non-empty. "A", "B", "C" gives
		// "A  |  B  |  C".
		mSb.setLength(0);
		mSb.append(map.get("city").toString());
		if (mSb.length() > 0 && !TextUtils.isEmpty(map.get("work_year").toString())) {
			mSb.append("  |  ");
		}
		mSb.append(map.get("work_year").toString());
		if (mSb.length() > 0 && !TextUtils.isEmpty(map.get("education").toString())) {
			mSb.append("  |  ");
		}
		mSb.append(map.get("education").toString());
		jdInfo.setText(mSb.toString());
		// The second line is the user's name, then " · " and the title when both are non-empty;
		// "N" and "T" give "N · T".
		mSb.setLength(0);
		mSb.append(userMap.get("name").toString());
		
		if (userMap.containsKey("title") && !TextUtils.isEmpty(userMap.get("title").toString())) {
			if (mSb.length() > 0) {
				mSb.append(" · ");
			}
			mSb.append(userMap.get("title").toString());
		}
		
		bossInfo.setText(mSb.toString());
	}

	@Override
	protected void setViewHead(ViewHolder2 holder, Map<String,Object> map, int position) {
		ConvenientBanner convenientBanner = (ConvenientBanner) holder.findViewById(R.id.convenientBanner); //初始化控件
		List<String> netpics = new ArrayList<>();//创建集合
		if (map.containsKey("mHeadList")){
			List<Map<String, Object>> mHeadList = (List<Map<String, Object>>) map.get("mHeadList");
			for(int i =0;i<mHeadList.size();i++){
				Map<String, Object> map1 = mHeadList.get(i);
				if (map1.containsKey("pics")){
					String pic = map1.get("pics").toString();
					netpics.add(pic);
				}
			}
		}else {
			convenientBanner.setVisibility(View.GONE);
		}

		if (netpics.size() > 1) {
			convenientBanner.startTurning(3000);
		}

		convenientBanner .setPages(() -> new NetworkImageHolderView(), netpics)
						.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
						.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);


		convenientBanner.setManualPageable(true);
		// A banner click forwards its page position to the fragment.
		convenientBanner.setOnItemClickListener(position1 -> mFragment.headOnItemClick(position1));

		/****************** 添加banner的动画效果 ********************/
		String transforemerName = DefaultTransformer.class.getSimpleName();

		// The transformer class is loaded by reflection from the library's transforms package. If
		// the lookup or instantiation fails, only the stack trace is printed and no page
		// transformer is set.
		ABaseTransformer transforemer = null;
		try {
			transforemer = (ABaseTransformer) Class.forName("com.ToxicBakery.viewpager.transforms." + transforemerName)
					.newInstance();
			convenientBanner.getViewPager().setPageTransformer(true, transforemer);

			//部分3D特效需要调整滑动速度
			if (transforemerName.equals("StackTransformer")) {
				convenientBanner.setScrollDuration(1500);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}


	}

	/**HolderCreator 此类需要展示的 View，此类需要生成一个 View 的实例。
	 *
	 */
	class NetworkImageHolderView implements Holder<String> {
		private ImageView imageView;
		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, final int position, String data) {
			imageView.setImageResource(R.drawable.default_img);
			ImageLoaderUtils.getInstance().displayImage(context,data,imageView);
		}
	}



	@Override
	protected void setViewBanner(ViewHolder2 holder, Map<String, Object> map, int position) {
		TextSwitcher mMarqueeTextView = (TextSwitcher) holder.findViewById(R.id.marquee);
		mMarqueeTextView.setFactory(() -> {
			TextView tv = new TextView(context);
			return tv;
		});

		TextSwitcher tv_time = (TextSwitcher) holder.findViewById(com.liu.chat.act.R.id.time);
		tv_time.setFactory(() -> {
			TextView tv = new TextView(context);
			return tv;
		});

		if (map.containsKey("data")){
			List<Map<String, Object>> listBanner = (List<Map<String, Object>>) map.get("data");

			if(!listBanner.isEmpty() && listBanner.size() >0 ) {

				StringBuilder mSb2 = new StringBuilder();

				setTextSwitcher(mMarqueeTextView, tv_time, listBanner, mSb2, 0);

				// Removing any earlier runnable first means rebinding this row replaces the ticker
				// instead of starting a second loop.
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						try {
							// The runnable reposts itself before doing the update, so an exception
							// in setTextSwitcher is only printed and the loop keeps going. With 3
							// items the index runs 1, 2, 0, 1.
							handler.postDelayed(this, TIME);
							index++;
							if(index >= listBanner.size()){
								index =0;
							}
							setTextSwitcher(mMarqueeTextView, tv_time, listBanner, mSb2, index);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, TIME);
			}
		}
	}
	/**
	 * The item must hold "cp_sub_name", "name", "title", "created_at" and "type". Type "2" puts
	 * the posting text between the two coloured parts; any other type ends with the name as the
	 * second coloured part and the closing text. The colour is the integer returned by
	 * ContextCompat.getColor, and Html.fromHtml parses the font tags.
	 */
	private void setTextSwitcher(TextSwitcher mMarqueeTextView, TextSwitcher tv_time,
								 List<Map<String, Object>> listBanner, StringBuilder mSb2, int index)  {
		cp_sub_name = listBanner.get(index).get("cp_sub_name").toString();
		name = listBanner.get(index).get("name").toString();
		title = listBanner.get(index).get("title").toString();
		created_at = listBanner.get(index).get("created_at").toString();
		type = listBanner.get(index).get("type").toString();

		mSb2.setLength(0);
		if (type.equals("2")){
			mSb2.append("<font color=").append(ContextCompat.getColor(context, com.liu.chat.act.R.color.blue))
					.append(">").append(cp_sub_name).append("</font>")
					.append(name).append("发布")
					.append("<font color=").append(ContextCompat.getColor(context, com.liu.chat.act.R.color.blue))
					.append(">").append(title).append("</font>").append("岗位");
		}else {
			mSb2.append("<font color=").append(ContextCompat.getColor(context, com.liu.chat.act.R.color.blue))
					.append(">").append(cp_sub_name).append("</font>")
					.append(title)
					.append("<font color=").append(ContextCompat.getColor(context, com.liu.chat.act.R.color.blue))
					.append(">").append(name).append("</font>").append("来招人了");
		}

		mMarqueeTextView.setText(Html.fromHtml(mSb2.toString()));
		tv_time.setText(DataTool.getStandardDate(DataTool.dataOne(created_at)));
	}
}
