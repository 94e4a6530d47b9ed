/*
 * Binds a home list through CommonAdapter2, which gets three layouts: the row layout, a head
 * layout and a banner layout. Rows show candidate details from each map. When the map's is_more
 * flag asks for it, a row also shows a "more" strip filled in with the city and title set by
 * setCityAndTit. The head builds an image carousel from the pics in mHeadList and forwards clicks
 * to the fragment's headOnItemClick. The banner runs a Handler loop that cycles through text
 * entries and reports the showing entry's index to the TextBannerOnClickListener. All binds share
 * the handler, index, isMore and mSb, and stopTicker ends the loop.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;
import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder2;
import com.valtavo.hc.zhipin.fragment.BossHomeFragment;
import com.valtavo.hc.zhipin.util.DataTool;
import com.valtavo.hc.zhipin.util.DensityUtils;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BossHomeAdapter extends CommonAdapter2<Map<String, Object>> {

    private Context mContext;
    private List<Map<String, Object>> mDataList;
    private StringBuffer mSb;
    private BossHomeFragment mFragment;
    /**
     * Resolves the img sources passed to Html.fromHtml in setViewInfo. Each source is read as a
     * decimal drawable resource id.
     */
    Html.ImageGetter imgGetter;

    /**
     * Bound to the Looper of the thread that builds the adapter. The ticker Runnable in
     * setViewBanner reposts itself on this handler.
     */
    Handler handler = new Handler();
    /**
     * Index of the ticker entry now on screen. The loop writes it and the banner click listener
     * reads it, and it wraps back to 0 after the last entry.
     */
    private int index = 0;
    private String name;
    private String title;
    private String created_at;
    private List<String> list_title;
    /**
     * 判断第几个item后显示"查看更多""这一职位,哪一城市的人才
     */
    private int isMore = -1;
    /**
     * Delay in milliseconds between ticker steps. The first step also waits this long after
     * binding.
     */
    private int TIME = 3000;
    /**
     * mTitle and mCity fill the boss_rs_more format, city first and then title. These defaults
     * come back whenever setCityAndTit gets an empty string.
     */
    private String mTitle = "所选";
    private String mCity = "所选城市";
    private TextBannerOnClickListener mTextBannerOnClickListener;

    private boolean flag = true;

    /**
     * Receives the index of the text entry that was showing when the banner was tapped.
     */
    public interface TextBannerOnClickListener {
        void onTextBannerClick(int pos);
    }

    public BossHomeAdapter(Context mContext, List<Map<String, Object>> mDataList, BossHomeFragment fragment) {
        super(mDataList, mContext, R.layout.boss_home_item_new, R.layout.home_head_layout, R.layout.home_banner_layout);
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.mFragment = fragment;
        // A source that is not a number throws NumberFormatException. The bounds are set to the
        // intrinsic size because a drawable with empty bounds draws nothing.
        imgGetter = source -> {
            int i = Integer.parseInt(source);
            final Drawable d = mContext.getResources().getDrawable(i);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        };
        // One buffer is shared by every setViewInfo call. It is cleared with setLength(0) before
        // each text is built, so binds must run one at a time.
        mSb = new StringBuffer();
    }

    /**
     * Stops the ticker loop; the fragment calls it when it is destroyed.
     */
    public void stopTicker() {
        // Passing null removes every pending callback on this handler, including the
        // self-reposting ticker Runnable, so the loop ends.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * An empty string brings back the default label, and any other value, null included, is stored
     * as given. notifyDataSetChanged then rebinds the rows so the "more" strips pick up the new
     * words.
     */
    public void setCityAndTit(String city, String title) {
        if ("".equals(title)) {
            mTitle = "所选";
        } else {
            mTitle = title;
        }
        if ("".equals(city)) {
            mCity = "所选城市";
        } else {
            mCity = city;
        }
        notifyDataSetChanged();
    }

    @Override
    protected void setViewInfo(ViewHolder2 holder, Map<String, Object> map, int position) {
        TextView name = (TextView) holder.findViewById(R.id.boss_collect_item_position);
        TextView posInfo = (TextView) holder.findViewById(R.id.boss_collect_item_info);
        TextView intro = (TextView) holder.findViewById(R.id.boss_collect_item_intro);
        TextView rsInfo = (TextView) holder.findViewById(R.id.boss_home_item_info);
        ImageView avatar = (ImageView) holder.findViewById(R.id.boss_collect_item_avatar);

        LinearLayout ll_more_top = (LinearLayout) holder.findViewById(R.id.ll_more_top);
        LinearLayout ll_more_bottom = (LinearLayout) holder.findViewById(R.id.ll_more_bottom);

        TextView tv_more = (TextView) holder.findViewById(R.id.tv_more);
        TextView tv_more_bottom = (TextView) holder.findViewById(R.id.tv_more_bottom);
        LinearLayout ll_context = (LinearLayout) holder.findViewById(R.id.ll_context);
        // Every key read here must be present, since calling toString on a missing value throws.
        // The nested user map holds name, highest_edu and avatar.
        Map<String, Object> userMap = (Map<String, Object>) map.get("user");
        name.setText(userMap.get("name").toString());
        intro.setText(map.get("self_summary").toString());
        mSb.setLength(0);
        // Builds the info line with two spaces, a bar and two spaces between the parts. For
        // example, city A, work_year 3, edu B and salary 5k give "A  |  3  |  B  |  5k".
        mSb.append(map.get("city").toString())
                .append("  |  ")
                .append(map.get("work_year").toString())
                .append("  |  ")
                .append(userMap.get("highest_edu").toString())
                .append("  |  ")
                .append(map.get("salary").toString());
        rsInfo.setText(mSb.toString());
        mSb.setLength(0);
        // The title is wrapped in a font tag whose color is the integer that
        // ContextCompat.getColor returns for the blue resource.
        mSb.append("<font color='")
                .append(ContextCompat.getColor(mContext, com.liu.chat.act.R.color.blue))
                .append("' >")
                .append(map.get("title").toString())
                .append("</font>");
        posInfo.setText(Html.fromHtml(mSb.toString(), imgGetter, null));
        ImageLoaderUtils.getInstance().displayAvatar(mContext, userMap.get("avatar").toString(), avatar);
        //  判断是不是最后一个,判断是不是广告
        if (map.containsKey("is_more")) {
            //  有广告,最后一个
            if (position == mDataList.size() - 1 && "0".equals(map.get("is_more").toString())) {
                // Stores the last row's position so the check below, in this same call, matches it
                // and shows the bottom strip.
                isMore = position;
            } else if (position == 2 && "2".equals(map.get("is_more").toString())) {
                ll_more_top.setVisibility(View.VISIBLE);
                // The top strip text reads boss_rs_more with mCity and then mTitle filled in.
                tv_more.setText(String.format(mContext.getResources().getString(R.string.boss_rs_more), mCity, mTitle));

                //  动态设置线性布局的边距
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_context.getLayoutParams();
                // Converts 6, 5 and 6 dp to pixels for the left, top and right margins, with 0 at
                // the bottom.
                lp.setMargins(DensityUtils.dp2Px(mContext, 6), DensityUtils.dp2Px(mContext, 5), DensityUtils.dp2Px(mContext, 6), 0);
            }
            //  有广告,也不是第三个位置,然后是广告的最后一个
            if (position == isMore && "0".equals(map.get("is_more").toString())) {
                ll_more_bottom.setVisibility(View.VISIBLE);
                tv_more_bottom.setText(String.format(mContext.getResources().getString(R.string.boss_rs_more), mCity, mTitle));
                //  动态设置线性布局的边距
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_context.getLayoutParams();
                // The top margin grows to 10 dp here. The bottom value 5 goes in as raw pixels,
                // not dp.
                lp.setMargins(DensityUtils.dp2Px(mContext, 6), DensityUtils.dp2Px(mContext, 10), DensityUtils.dp2Px(mContext, 6), 5);
            }
        } else {
            //  还原
            isMore = -1;
        }
    }

    @Override
    protected void setViewHead(ViewHolder2 holder, Map<String, Object> map, int position) {

        // Images come only from mHeadList entries that have a pics key. Entries without it are
        // skipped, and a map with no mHeadList gives an empty carousel.
        ConvenientBanner convenientBanner = (ConvenientBanner) holder.findViewById(R.id.convenientBanner);
        /*广告*/
        List<String> netpics = new ArrayList<>();
        if (map.containsKey("mHeadList")) {
            List<Map<String, Object>> mHeadList = (List<Map<String, Object>>) map.get("mHeadList");
            //  遍历所有获取广告URL
            for (int i = 0; i < mHeadList.size(); i++) {
                Map<String, Object> map1 = mHeadList.get(i);
                if (map1.containsKey("pics")) {
                    String pic = map1.get("pics").toString();
                    netpics.add(pic);
                }
            }
        }
        //两张以上自动轮播
        if (netpics.size() > 1) {
            // Auto turning every 3000 ms starts only with two or more images, so a single image
            // stays still.
            convenientBanner.startTurning(3000);
        }
        // The factory makes one NetworkImageHolderView per page. The two indicator drawables mark
        // unselected and selected pages, and they sit at the parent's right.
        convenientBanner.setPages(
                () -> new NetworkImageHolderView(), netpics)
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);

        //设置是否允许手动滚动
        convenientBanner.setManualPageable(true);

        //设置点击监听事件
        convenientBanner.setOnItemClickListener((position1) -> {
            //带参数的方法回调---> 点击对应的广告跳转
            mFragment.headOnItemClick(position1);
        });

        //   设置翻页的效果，不需要翻页效果可用不设
        String transforemerName = DefaultTransformer.class.getSimpleName();
        try {
            ABaseTransformer transforemer = (ABaseTransformer)
                    Class.forName("com.ToxicBakery.viewpager.transforms." + transforemerName).newInstance();
            // With the name fixed to DefaultTransformer, Class.forName loads that class and
            // newInstance calls its no-argument constructor. Reflection failures are only printed,
            // which leaves the carousel without a transformer.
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

    @Override
    protected void setViewBanner(ViewHolder2 holder, Map<String, Object> map, int position) {
        // mTextBanner is the tappable row, and the two TextSwitchers show the entry text and its
        // time.
        TextSwitcher mMarqueeTextView = (TextSwitcher) holder.findViewById(R.id.marquee);
        LinearLayout mTextBanner = (LinearLayout) holder.findViewById(R.id.ll_text_banner);
        //   处理文字轮播逻辑
        mMarqueeTextView.setFactory(() -> new TextView(mContext));
        TextSwitcher tv_time = (TextSwitcher) holder.findViewById(com.liu.chat.act.R.id.time);
        tv_time.setFactory(() -> new TextView(mContext));
        //     循环轮询
        if (map.containsKey("data")) {
            List<Map<String, Object>> listBanner = (List<Map<String, Object>>) map.get("data");
            // Only the first entry is checked for the name, title and created_at keys.
            // setTextSwitcher reads those keys from every entry.
            if (!listBanner.isEmpty() && listBanner.size() > 0 && listBanner.get(0).containsKey("name") && listBanner.get(0).containsKey("title") && listBanner.get(0).containsKey("created_at")) {
                StringBuffer mSb2 = new StringBuffer();
                // Shows entry 0 at once. mSb2 is a buffer used only by this ticker.
                setTextSwitcher(listBanner, mSb2, mMarqueeTextView, tv_time, 0, mTextBanner);
                // Reports the index field, so a tap gives the entry the ticker is showing now.
                mTextBanner.setOnClickListener((v) -> {
                    mTextBannerOnClickListener.onTextBannerClick(index);
                });
                // Cancels any earlier loop before starting a new one, so rebinding the banner does
                // not stack several tickers on the handler.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reposts itself before doing the work, and the catch below swallows
                            // errors, so one failed step does not stop the loop. With 3 entries,
                            // index moves 1, 2, 0, 1 … every 3000 ms.
                            handler.postDelayed(this, TIME);
                            index++;
                            if (index >= listBanner.size()) {
                                index = 0;
                            }
                            setTextSwitcher(listBanner, mSb2, mMarqueeTextView, tv_time, index, mTextBanner);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, TIME);
            }
        }
    }

    /**
     * 设置 TextSwitcher
     */
    private void setTextSwitcher(List<Map<String, Object>> listBanner, StringBuffer mSb2, TextSwitcher mMarqueeTextView, TextSwitcher tv_time, int index, LinearLayout mTextBanner) {
        // Reads the entry at the given index into the name, title and created_at fields. Both name
        // and title are wrapped in blue font tags around the fixed joining text.
        name = listBanner.get(index).get("name").toString();
        title = listBanner.get(index).get("title").toString();
        created_at = listBanner.get(index).get("created_at").toString();
        mSb2.setLength(0);
        mSb2.append("<font color=")
                .append(ContextCompat.getColor(mContext, com.liu.chat.act.R.color.blue))
                .append(">")
                .append(name)
                .append("</font>")
                .append("加入转折点! 求职方向")
                .append("<font color=")
                .append(ContextCompat.getColor(mContext, com.liu.chat.act.R.color.blue))
                .append(">")
                .append(title)
                .append("</font>");
        mMarqueeTextView.setText(Html.fromHtml(mSb2.toString()));
        //   时间格式转换
        tv_time.setText(DataTool.getStandardDate(DataTool.dataOne(created_at)));
        // Inside this method, index is the parameter, which shadows the field. The listener
        // reports the entry just shown and replaces the one set in setViewBanner.
        mTextBanner.setOnClickListener((v) -> {
            mTextBannerOnClickListener.onTextBannerClick(index);
        });
    }

    /**
     * Must be called before the banner can be tapped, because both click listeners call
     * mTextBannerOnClickListener directly.
     */
    public void setTextBannerClickLinstener(TextBannerOnClickListener linstener) {
        mTextBannerOnClickListener = linstener;
    }

    /**
     * One instance per carousel page. createView builds a CENTER_CROP ImageView and keeps it, and
     * UpdateUI later fills that same view.
     */
    class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //  填充中间图片的View
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            //  赋值
            imageView.setImageResource(R.drawable.default_img);
            ImageLoaderUtils.getInstance().displayImage(context, data, imageView);
        }
    }
}
