/*
 * Shows a job seeker's resume and lets them edit it. The resume is either fetched by the intent's
 * "id" or taken from a map passed in the intent. Its fields fill the header, text rows and the
 * work and education lists. Edit and add buttons open editing screens with request code 0, and
 * their result codes trigger a reload from the server. The avatar is changed through AvatarUtils
 * over request codes 1–3 and result codes 120–122. A header button logs in to the web version by
 * QR scan, after an optional guide screen (140/141). On a first visit a guide popup appears once,
 * and then an animated completeness bar fills.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.ImagesAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.ScanCodeGuideAct;
import com.valtavo.hc.zhipin.act.WebScanLoginAct;
import com.valtavo.hc.zhipin.act.boss.BossSelectJDAct;
import com.valtavo.hc.zhipin.adapter.WorkerResumeDetailAdapter2;
import com.valtavo.hc.zhipin.cache.JdListCache;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.AvatarUtils;
import com.valtavo.hc.zhipin.util.DensityUtils;
import com.valtavo.hc.zhipin.util.FileCameraUtils;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.valtavo.hc.zhipin.view.RoundedRectProgressBar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.liu.chat.entity.User;
import com.liu.chat.service.IMClientService;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 简历详情Activiy(求职者)
 */
public class WorkerResumeDetailAct2 extends BaseAct implements View.OnClickListener,
        LoadingView.OnErrorReloadListener, JdListCache.OnGetJdListListener, AvatarUtils.OnUploadImageListener {

    // 用户
    private Map<String, Object> mUserMap;

    // 简历详情ScrollView
    private ScrollView mScroll;

	// base
    private ImageView mBaseBack;
    private TextView mBaseTitle;

    // 头像
    private ImageView mAvatar;
    /**
     * Header "save" view reused as the scan-login button; init gives it the scan icon and onClick
     * routes it to the guide or scanner.
     */
    private TextView scan;

    // 姓名
    private TextView mName;

    // 职位
    private TextView mTitle;

    // 行业
    private TextView mCategory;

    // 求职状态
    private TextView mState;

    // 期望薪资
    private TextView mSalary;

    // 自我简介
    private TextView mSelfIntro;

    // 期望城市
    private TextView mCity;

    // 工作年限
    private TextView mYear;

    // 性别
    private TextView mSex;

    // 最高学历
    private TextView mEducation;

    // 标签容器
    private TextView mTagConainer;

    // 工作经验
    private ListView mExperience;

    // 教育经历
    private ListView mEducations;

    // 头像工具
    private AvatarUtils mUtils;

    /**
     * Set when a camera photo was decodable and sent to cropping (request 3), so the crop result
     * (request 2) knows to delete the temporary camera file.
     */
    private boolean isTakePic;
    /**
     * Photo Uri taken from AvatarUtils when the camera returns, then handed to cropping.
     */
    private Uri uri;

	// StringBuffer
    private StringBuffer mSb;

	// popWindow
    private PopupWindow popupWindow;
    /**
     * Views inside the first-visit popup; a click on either one dismisses it and starts the
     * progress animation.
     */
    private LinearLayout ll_pop;
    private ImageView iv_pop;

    /**
     * Resume id from the intent's "id", recorded in getResumeInfo and forwarded to the experience
     * and education editors ("id") and to the add screens ("rs_id"); stays 0 when no id was
     * passed.
     */
    private int resumeId;

    /**
     * Set true after a successful avatar upload or when a self-summary result comes back.
     */
    private boolean isUp;

    /**
     * Resume data, either the server's "data" object or the intent's "map" (type 74); every resume
     * field is read from it and it is passed to the edit screens as a Serializable.
     */
    private Map<String, Object> mDataMap;

    private LoadingView mLoading;

    /**
     * Single-element list handed to uploadImg; cleared before each new bitmap so only one image is
     * uploaded.
     */
    private List<Bitmap> mBitmaps;

    /**
     * Entry mode from the intent, default -1. Type 73 loads and titles the page "my resume"; 74
     * shows the passed map without a request; 75, 76 and 666 load by id with the loading view
     * shown. Any other value loads nothing.
     */
    private int type;

    /**
     * Adapters and their lists are rebuilt on every setListAdapter call from the current mDataMap.
     */
    private WorkerResumeDetailAdapter2 mExperienceAdapter;
    private List<Map<String, Object>> mExperienceList;

    private WorkerResumeDetailAdapter2 mEducationAdapter;
    private List<Map<String, Object>> mEducationList;

    /**
     * Whether the scan guide was accepted, persisted as "isCheck" in the "scanCode" preferences;
     * when true the scanner opens directly.
     */
    private boolean isCheck;

    /**
     * Text form of the user map's "work_first"; the value "true" means this is the first visit, so
     * the popup is shown and the flag is cleared.
     */
    private String first;

    /**
     * User map shared through UserInfoMapUtils; server "user" data is merged into it and it is
     * written to "user_info" when the first-visit flag is cleared.
     */
    private Map<String,Object> userMap;

    private RoundedRectProgressBar progressBar;

    /**
     * Counter that the scheduled task in setProgressBar advances from 0 up to the target value.
     */
    private int progress;

    /**
     * "scanCode" preferences file holding the isCheck flag.
     */
    private SharedPreferences sharedPreferences;

	// ----------------------------------------------------------------------------------------------
	//
	// 方法区 - 申明周期等系统方法
	//
	// ----------------------------------------------------------------------------------------------
	/**
	 * 创建活动
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_resume_detail_act2);
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(true);
        // init can already start the resume request, whose success callback reads userMap and
        // first; both are assigned just below.
        init();

        userMap = UserInfoMapUtils.getInstance().getUserMap();
        first = userMap.get("work_first").toString();

        // Only setProgressBar uses the bar, and only after the resume has loaded.
        progressBar = (RoundedRectProgressBar) findViewById(R.id.progressBar);
        sharedPreferences = this.getSharedPreferences("scanCode", MODE_PRIVATE);

        // Defaults to false, so the guide screen is shown until it has been accepted once.
        isCheck = sharedPreferences.getBoolean("isCheck", false);

    }

    /**
     * 恢复活动，统计页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Starts analytics page timing; onPause ends it, so the two calls must stay paired.
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Builds and shows the one-time guide popup. It is called only from getResumeInfo's success
     * path on a first visit, after setResumeInfo has filled the lists that setNowProgress reads on
     * dismissal.
     */
    protected void initPopupWindow() {
        //设置contentView
        View popupWindowView = getLayoutInflater().inflate(R.layout.pop_worker_sm, null);
        // Full-screen and focusable, so the popup takes touches and the back key while it is
        // shown.
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //设置动画  
        popupWindow.setAnimationStyle(R.style.view_anim);
        //设置背景颜色（部分透明）  
        ColorDrawable dw = new ColorDrawable(0);
        // A fully transparent ColorDrawable is set as the background so the popup draws no
        // backdrop of its own.
        popupWindow.setBackgroundDrawable(dw);

        //设置popupWindow在屏幕中央  
        View parent = getWindow().getDecorView();

        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // Alpha 1 keeps the activity window fully opaque behind the popup; a value below 1 would
        // dim it.
        backgroundAlpha(1f);

        //popupWindow销毁的时候触发事件  
        popupWindow.setOnDismissListener(new popupDismissListener());
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves each touch unconsumed, so the child views still receive
                // their clicks.
                return false;
            }
        });

        ll_pop = (LinearLayout) popupWindowView.findViewById(R.id.ll_pop);
        iv_pop = (ImageView) popupWindowView.findViewById(R.id.iv_pop);

        // Dismissing first and then starting the bar makes the completeness animation play only
        // after the guide has closed.
        ll_pop.setOnClickListener(v -> {
            popupWindow.dismiss();
            setNowProgress();
        });
        iv_pop.setOnClickListener(v -> {
            popupWindow.dismiss();
            setNowProgress();
        });

    }

    /**
     * Restores full window opacity however the popup is dismissed, including the back key or a
     * click on its views.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener{

        @Override
        public void onDismiss() {
            WorkerResumeDetailAct2.this.backgroundAlpha(1f);
        }
    }

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    public void backgroundAlpha(float bgAlpha) {
        // Alpha runs from 0.0 (transparent) to 1.0 (opaque) and applies to the whole activity
        // window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        /**0.0-1.0  */
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);

    }

    /**
     * Writes false under "work_first" and persists the whole userMap to "user_info", so later
     * loads no longer treat the visit as the first.
     */
    private void changeisFirst() {
        userMap.put("work_first",false);
        SharedPreferencesUtils.write(userMap,WorkerResumeDetailAct2.this,"user_info");

    }

    /**
     * TODO 初始化
     */
    private void init() {
        mBitmaps = new ArrayList<>();
        mUtils = new AvatarUtils(this);

        mSb = new StringBuffer();
        mBaseBack = (ImageView) findViewById(R.id.header_back);
        mAvatar = (ImageView) findViewById(R.id.worker_resume_avatar);
        scan = (TextView)findViewById(R.id.header_save);
        // setCompoundDrawables uses the drawable's own bounds, so a 23dp square is set first;
        // without bounds the icon would not be drawn.
        Drawable img = ContextCompat.getDrawable(WorkerResumeDetailAct2.this,R.drawable.icon_webscan_login);
        img.setBounds(0,0,DensityUtils.dp2Px(WorkerResumeDetailAct2.this,23),DensityUtils.dp2Px(WorkerResumeDetailAct2.this,23));
        scan.setCompoundDrawables(img,null,null,null);
        scan.setBackground(ContextCompat.getDrawable(WorkerResumeDetailAct2.this,R.drawable.selector_bg_img));

        mScroll = (ScrollView) findViewById(R.id.worker_resume_scroll);
        mBaseTitle = (TextView) findViewById(R.id.header_title);
        mName = (TextView) findViewById(R.id.worker_resume_name);
        mTitle = (TextView) findViewById(R.id.worker_resume_title);
        mCategory = (TextView) findViewById(R.id.worker_resume_category);
        mState = (TextView) findViewById(R.id.worker_resume_state);
        mSalary = (TextView) findViewById(R.id.worker_resume_salary);
        mSelfIntro = (TextView) findViewById(R.id.worker_resume_self_intro);
        mCity = (TextView) findViewById(R.id.worker_resume_city);
        mYear = (TextView) findViewById(R.id.worker_resume_year);
        mSex = (TextView) findViewById(R.id.worker_resume_sex);
        mEducation = (TextView) findViewById(R.id.worker_resume_education);
        mExperience = (ListView) findViewById(R.id.worker_resume_experience);
        mEducations = (ListView) findViewById(R.id.worker_resume_educations);
        mTagConainer = (TextView) findViewById(R.id.worker_resume_tags);
        mLoading = (LoadingView) findViewById(R.id.worker_resume_loading);

        // 返回点击事件
        mBaseBack.setOnClickListener(this);

        // 添加刷新监听
        mLoading.setOnErrorReloadListener(this);

        // 头像
        mUtils.setOnUploadImageListener(this);

        // 扫码
        scan.setOnClickListener(this);

        // 添加获取JD列表回调监听
        JdListCache.getInstance().setOnGetJdListListener(this);
        // 获取用户信息
        mUserMap = UserInfoMapUtils.getInstance().getUserInfo(this);

        Intent intent = getIntent();

        type = intent.getIntExtra("type", -1);

        // Type chooses the data source: 74 renders the intent map at once, and the other listed
        // types fetch the resume by id.
        if (type == 73) {

        	// 直接进入获取
            getResumeInfo();

        } else if (type == 74) {

        	// 编辑简历界面跳转
            mDataMap = (Map<String, Object>) intent.getSerializableExtra("map");

            mLoading.setVisibility(View.GONE);

            UserInfoMapUtils.getInstance().getUserInfo(this).get("uid").toString();

            setResumeInfo();

        } else if (type == 75) {

            mLoading.setVisibility(View.VISIBLE);
            getResumeInfo();

        } else if (type == 76) {

            mLoading.setVisibility(View.VISIBLE);
            getResumeInfo();

        } else if (type == 666) {
            mLoading.setVisibility(View.VISIBLE);
            getResumeInfo();
        }
    }

    /**
     * TODO 获取用户简历信息
     */
    private void getResumeInfo() {
    	// 获取传递的简历ID
    	int id = getIntent().getIntExtra("id", -1);

    	// 如果获取到ID，则网络请求获取用户简历信息
    	if (id != -1) {
    		// 记录
    		resumeId = id;

            // Shown before the request so the error state of the same view can appear if it fails.
            mLoading.setVisibility(View.VISIBLE);

            // 获取特定简历
            ResumeService.getResumeInfoById(id, new ThreadHandler.OnThreadHandlerListener() {
    			
    			@Override
    			public void success(Object obj) {

                    mLoading.setVisibility(View.GONE);

                    // 数据Map
    				Map<String, Object> map = (Map<String, Object>) obj;
    				// 设置简历信息
    				if (httpSuccess(map)) {
    					// The server "data" replaces mDataMap, and its "user" sub-map is merged
    					// into userMap.
    					mDataMap = (Map<String, Object>) map.get("data");
    					userMap.putAll((Map<String, Object>)mDataMap.get("user"));
                        setResumeInfo();
                        // The flag is cleared both in memory and in storage before the popup
                        // opens, so later reloads (e.g. after an edit) go straight to
                        // setNowProgress.
                        if ("true".equals(first)) {
                            first = "false";
                            changeisFirst();
                            initPopupWindow();
                        } else {
                            setNowProgress();
                        }
    				}
    			}

				// Puts the loading view into its error state; its reload listener calls reload(),
				// which repeats this request.
				@Override
				public void failure() {
					// 网络超时
					mLoading.loadingDataError();
				}
    		});
    	}
    }

    /**
     * TODO 设置简历信息
     */
    private void setResumeInfo() {

    	// 标题
        if (type != 73) {

            // mSb is shared, so it is cleared before the title is built as the user's name
            // followed by the resume suffix.
            mSb.setLength(0);
            mSb.append(mUserMap.get("name").toString())
                    .append(getResources().getString(R.string.resume_));

            mBaseTitle.setText(mSb.toString());

        } else {
            mBaseTitle.setText(R.string.my_resume);
        }

    	// 头像
    	ImageLoaderUtils.getInstance().displayAvatar(this, mUserMap.get("avatar").toString(), mAvatar);
    	
    	// 姓名
    	mName.setText("姓        名：" + mUserMap.get("name").toString());

        // 性别
        mSex.setText("性        别：" + mUserMap.get("sex").toString());

        // 最高学历
        mEducation.setText("最高学历：" + mUserMap.get("highest_edu").toString());

        // 工作年限
        mYear.setText("工作年限：" + mDataMap.get("work_year").toString());
    	
    	// 期望职位
        StringBuffer txt = new StringBuffer();
        // Example: title "Designer" and category "UI" give "Designer  |  UI".
        txt.append(mDataMap.get("title").toString())
                .append("  |  ").append(mDataMap.get("category"));

    	// Only the value inside the font tag gets the black_half color; the label keeps the view's
    	// default color.
    	mCategory.setText(Html.fromHtml("期望职位：<font color="
                + getResources().getColor(R.color.black_half) + ">"
                + txt.toString() + "</font>"));

        // 工作状态
        if (mDataMap.get("work_state") != null &&
                !mDataMap.get("work_state").equals("")) {

            // 0 means currently working, 1 means resigned, and any other number is shown as fresh
            // graduate; a missing or empty value leaves the row unchanged.
            int state = Integer.parseInt(mDataMap.get("work_state").toString());

            if (state == 0) {
                mState.setText("求职状态：" + getString(R.string.working));
            } else if (state == 1) {
                mState.setText("求职状态：" + getString(R.string.quit));
            } else {
                // 应届毕业生
                mState.setText("求职状态：" + getString(R.string.freshGraduate));
            }
        }

        // 标签
        List<Map<String, Object>> tags = (List<Map<String, Object>>) mDataMap.get("tag_user");
        // Tag names are joined with "  |  ", e.g. ["Internet","Finance"] becomes "Internet  |
        // Finance"; an empty list leaves the value blank.
        int size = tags.size();
        StringBuffer tagsString = new StringBuffer();

        for (int i = 0; i < size; i++) {
            if (i > 0) {
                tagsString.append("  |  ");
            }
            tagsString.append(tags.get(i).get("name").toString());
        }

        mTagConainer.setText(Html.fromHtml("期望行业：<font color="
                + getResources().getColor(R.color.black_half) + ">"
                + tagsString.toString() + "</font>"));

        // 期望城市
        mCity.setText(Html.fromHtml("期望城市：<font color="
                + getResources().getColor(R.color.black_half) + ">"
                + mDataMap.get("city").toString() + "</font>"));
        // 期望薪资
        mSalary.setText(Html.fromHtml("期望薪资：<font color="
                + getResources().getColor(R.color.black_half) + ">"
                + mDataMap.get("salary").toString() + "</font>"));

        // 自我简介
        if (!TextUtils.isEmpty(mDataMap.get("self_summary").toString())) {
            // With a summary present the edit control is shown; with none only the add control is
            // shown.
            mSelfIntro.setText(mDataMap.get("self_summary").toString());
            findViewById(R.id.worker_resume_self_intro_add).setVisibility(View.GONE);
            findViewById(R.id.worker_resume_self_intro_edit).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.worker_resume_self_intro_add).setVisibility(View.VISIBLE);
            findViewById(R.id.worker_resume_self_intro_edit).setVisibility(View.GONE);
        }

        // 设置适配器和控制listView显示
        setListAdapter();
        // 滚动到顶部
        mScroll.post(() -> mScroll.fullScroll(ScrollView.FOCUS_UP));
    }
    
    /**
     * TODO 设置Adapter
     */
    private void setListAdapter() {

    	// 工作经验
        mExperienceList = (List<Map<String, Object>>) mDataMap.get("job");

        // 设置适配器
        mExperienceAdapter = new WorkerResumeDetailAdapter2(this, mExperienceList, false, true);
        // The two adapters differ only in their third argument (false here, true for education).
        mExperience.setAdapter(mExperienceAdapter);

        // 控制listView显示/隐藏
        if (mExperienceList.size() > 0) {

            mExperience.setVisibility(View.VISIBLE);

            findViewById(R.id.worker_resume_experience_add).setVisibility(View.GONE);
            findViewById(R.id.worker_resume_experience_edit).setVisibility(View.VISIBLE);

        } else {

            mExperience.setVisibility(View.GONE);

            findViewById(R.id.worker_resume_experience_add).setVisibility(View.VISIBLE);
            findViewById(R.id.worker_resume_experience_edit).setVisibility(View.GONE);
        }

        // 教育经历
        mEducationList = (List<Map<String, Object>>) mDataMap.get("edu");

        // 设置适配器
        mEducationAdapter = new WorkerResumeDetailAdapter2(this, mEducationList, true, true);
        mEducations.setAdapter(mEducationAdapter);

        if (mEducationList.size() > 0) {

        	mEducations.setVisibility(View.VISIBLE);

            findViewById(R.id.worker_resume_educations_add).setVisibility(View.GONE);
            findViewById(R.id.worker_resume_educations_edit).setVisibility(View.VISIBLE);


        } else {

            mEducations.setVisibility(View.GONE);

            findViewById(R.id.worker_resume_educations_add).setVisibility(View.VISIBLE);
            findViewById(R.id.worker_resume_educations_edit).setVisibility(View.GONE);
        }
    }

    /**
     * 设置返回结果
     */
    private void setResult() {

        // Copies highest_edu, when present, into both the result intent and the education row,
        // then returns result code 81; finish() uses Activity's own setResult(int) instead.
        Intent data = new Intent();

        if (mDataMap.containsKey("highest_edu")) {

            String edu = mDataMap.get("highest_edu").toString();

            data.putExtra("highest_edu", edu);

            mEducation.setText(edu);
        }

        setResult(81, data);
    }

    /**
     * 处理其他界面返回的结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 covers every screen opened here with startActivityForResult(…, 0); the
        // result code tells which one answered.
        if (requestCode == 0) {

            // Edit screens answer 81, 73, 90 or 100, and each of these refetches the whole resume.
            if (resultCode == 81
                    || resultCode == 73
                    || resultCode == 90
                    || resultCode == 100) {
            	// 刷新
                reload();

            } else if (resultCode == 120) {
                // The image screen returns the chosen bitmap in the "img" bundle under "bitmap";
                // it is uploaded as the only list element.
                Bundle b = data.getBundleExtra("img");
                showPrompt(R.string.ing_upload_img);
                mBitmaps.clear();
                mBitmaps.add((Bitmap) b.getParcelable("bitmap"));
                mUtils.uploadImg(mBitmaps);

            } else if (resultCode == 121) {

                mUtils.startLocalAlbum();

            } else if (resultCode == 122) {

                mUtils.startCamera();

            } else if (resultCode == 88) {

                // Result 88 comes from the self-summary editor opened in onEditAbout. The text is
                // stored locally, but only non-empty text is sent to the server.
                isUp = true;

                String result = data.getStringExtra("result");

                mDataMap.put("self_summary", result);

                if (!TextUtils.isEmpty(result)) {
                    update();
                }
            }
        } else if (requestCode == 1) {

            // Request 1 is the album pick; the picked image's Uri goes to cropping.
            if (data != null) {
                mUtils.cutPictrue(data.getData());
            }

        } else if (requestCode == 2) {

            if (data != null) {

                showPrompt(R.string.ing_upload_img);

                mBitmaps.clear();
                // Cropping returns the bitmap in the "data" extra, and it is uploaded in place of
                // the current avatar.
                mBitmaps.add((Bitmap) data.getParcelableExtra("data"));

                mUtils.uploadImg(mBitmaps);
            }

            // Only a crop that started from a camera photo deletes the temporary file afterwards.
            if (isTakePic) {
                isTakePic = false;
                FileCameraUtils.getInstance().deleteZzd();
            }
        } else if (requestCode == 3) {

            uri = mUtils.getmPhotoUri();

            // The file is decoded only to check that the camera really wrote a usable photo; if
            // not, the leftover file is deleted and nothing is cropped.
            Bitmap bit = BitmapFactory.decodeFile(FileCameraUtils.getInstance().getPath());

            if (bit != null) {
                mUtils.cutPictrue(uri);
                isTakePic = true;
            } else {
                FileCameraUtils.getInstance().deleteZzd();
            }
        } else if (requestCode == 140 && resultCode == 141) {

            // The guide screen answers 141 with its isCheck choice. The choice is saved with
            // commit() so it is on disk before the scanner opens.
            isCheck = data.getBooleanExtra("isCheck",false);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isCheck",isCheck);
            editor.commit();

            IntentIntegrator intentIntegrator = new IntentIntegrator(this);
            intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                    .setPrompt("在电脑浏览器中打开 \n www.webapp.example/a \n 并扫描页面中的二维码登录网页版操作")
                    .setOrientationLocked(false)
                    .setCaptureActivity(WebScanLoginAct.class)
                    .initiateScan();
        } else {
            // Any other request code, including the scanner's own, is parsed by IntentIntegrator;
            // a null result or null contents means no scan, and non-null contents start the web
            // login.
            IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (intentResult != null) {
                if (intentResult.getContents() != null) {
                    String ScanResult = intentResult.getContents();
                    WebLogin(ScanResult);
                }
            }
        }
    }

    /**
      * TODO Click事件
      *
      * @param v
      */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // If the first-visit popup is still showing, it is closed and the flag is
                // persisted before leaving, so the guide does not return next time.
                if (first.equals("true")) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        changeisFirst();
                    }
                }
                finish();
                break;

            case R.id.header_save:
                if (first.equals("true")) {
                    if (popupWindow!=null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        changeisFirst();
                    }
                }
                // Once the guide has been accepted the scanner opens directly; otherwise the guide
                // opens with request 140 and its 141 answer launches the scanner.
                if (isCheck) {
                    IntentIntegrator intentIntegrator = new IntentIntegrator(this);
                    intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                            .setPrompt("在电脑浏览器中打开 \n www.webapp.example/a \n 并扫描页面中的二维码登录网页版操作")
                            .setOrientationLocked(false)
                            .setCaptureActivity(WebScanLoginAct.class)
                            .initiateScan();
                } else  {
                    Intent intent = new Intent(this, ScanCodeGuideAct.class);
                    startActivityForResult(intent, 140);
                    animActIn();
                }
                break;
        }
    }

    /**
     * Completeness is a 45% base plus 20 for education, 20 for work experience and 15 for a self
     * summary, so the maximum is 100. Example: education plus summary gives 45+20+15 = 80.
     */
    private void setNowProgress() {
        int nowProgress = 45;
        if (mEducationList.size() > 0) {
            nowProgress += 20;
        }
        if (mExperienceList.size() > 0) {
            nowProgress += 20;
        }
        if (!TextUtils.isEmpty(mDataMap.get("self_summary").toString())) {
            nowProgress += 15;
        }
        setProgressBar(nowProgress);
    }

    /**
     * A single-thread scheduler ticks every 20 ms, setting the bar to progress and then
     * incrementing it. It shuts down after the target value has been set, so a target of 80 takes
     * 81 ticks, about 1.6 s. Each call resets progress to 0 and creates a new executor.
     */
    private void setProgressBar(final int nowProgress) {
        progress = 0;
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                progress ++;
                if (progress > nowProgress) {
                    executor.shutdown();
                }
            }
        },0,20,TimeUnit.MILLISECONDS);
    }

    /**
     * TODO Finish
     */
	@Override
	public void finish() {
		// Always returns result code 73 without data, then plays the exit animation after
		// super.finish().
		setResult(73);
		super.finish();
		animActOut();
	}

	/**
	 * TODO 网络刷新数据
	 */
	@Override
	public void reload() {
		// Called by the loading view's error reload and after successful edits or uploads; it
		// repeats the fetch by the intent's id.
		getResumeInfo();
	}

    /**
     * JD-list callback: with more than one job description the selection screen opens with request
     * 0. The prompt is dismissed in every case.
     */
    @Override
    public void success(List<Map<String, Object>> list) {

        if (list.size() > 1) {

            Intent intent = new Intent(this, BossSelectJDAct.class);
            startActivityForResult(intent, 0);
            animActIn();
        }
        dismissPrompt();
    }
    
    @Override
    public void failure() {
        dismissPrompt();
        ToastUtils.makeText(this, R.string.get_jd_info_failure, true).show();
    }
	
	/**
	 * TODO 头像修改
	 * 
	 * @param view
	 */
    public void onEditAvatar(View view) {
        // The image screen answers with result 120 (bitmap), 121 (album) or 122 (camera), all
        // handled under request code 0.
        Intent intent = new Intent(this, ImagesAct.class);
        startActivityForResult(intent, 0);
        animActAlphaIn();
    }

    /**
     * TODO 基本资料
     * 
     * @param view
     */
    public void onEditBaseInfo(View view) {
        // Type 81 and the current resume map are passed; the editor's 81 answer triggers a reload.
        Intent intent = new Intent(this, WorkerResumeInfoEditStepAct.class);
        intent.putExtra("type", 81);
        intent.putExtra("map", (Serializable) mDataMap);
        startActivityForResult(intent, 0);
        animActIn();
    }

    /**
     * TODO 求职期望
     * 
     * @param view
     */
    public void onEditWorkInfo(View view) {
        Intent intent = new Intent(this, WorkerResumeHopeEditStepAct.class);
        intent.putExtra("type", 81);
        intent.putExtra("map", (Serializable) mDataMap);
        startActivityForResult(intent, 0);
        animActIn();
    }

    /**
     * TODO 工作经验
     * 
     * @param view
     */
    public void onEditWorkExp(View view) {
        // Experience and education editors also get resumeId under "id", unlike the base-info and
        // hope editors.
        Intent intent = new Intent(this, WorkerResumeExperienceEditStepAct.class);
        intent.putExtra("type", 73);
        intent.putExtra("id", resumeId);
        intent.putExtra("map", (Serializable) mDataMap);
        startActivityForResult(intent, 0);
        animActIn();
    }

    /**
     * TODO 教育经历
     * 
     * @param view
     */
    public void onEditEduExp(View view) {
        Intent intent = new Intent(this, WorkerResumeEduEditStepAct.class);
        intent.putExtra("type", 73);
        intent.putExtra("id", resumeId);
        intent.putExtra("map", (Serializable) mDataMap);
        startActivityForResult(intent, 0);
        animActIn();
    }

    /**
     * TODO 自我评价
     *
     * @param view
     */
    public void onEditAbout(View view) {

        // Defaults to an empty string when the resume has no self_summary key; the edited text
        // comes back under result code 88.
        String content = "";

        if (mDataMap.containsKey("self_summary")) {
            content = mDataMap.get("self_summary").toString();
        }

        getInfoEdit(88, content);
    }

    /**
     * TODO 添加工作经历
     * 
     * @param view
     */
    public void onAddWork(View view) {
        add(90, true);
    }

    /**
     * TODO 添加教育经历
     * 
     * @param view
     */
    public void onAddEdu(View view) {
        add(100, false);
    }

    /**
     * TODO 添加工作经历和教育经历
     * 
     * @param type 90 工作经历 100 教育经历
     * @param isExperience true 工作经历
     */
    private void add(int type, boolean isExperience) {
        // The type chosen here is passed on and comes back as the result code (90 or 100), which
        // triggers a reload.
        Intent intent;
        if (isExperience) {
            intent = new Intent(this, WorkerExperienceEditAct.class);
        } else {
            intent = new Intent(this, WorkerEducationEditAct.class);
        }
        intent.putExtra("type", type);
        if (type == 90
                || type == 100) {

            // For types 90 and 100 a map holding only "rs_id" (the current resumeId) is sent
            // instead of the full resume.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("rs_id", resumeId);

            intent.putExtra("map", (Serializable) map);
        }
        startActivityForResult(intent, 0);
        animActTranslateIn();
    }

    @Override
    public void getResult(Object obj) {

        // AvatarUtils upload callback; only the first list element is read, and a null element
        // means the upload failed.
        List<Map<String, Object>> list = (List<Map<String, Object>>) obj;

        Map<String, Object> map = list.get(0);
        boolean isReload = false;
        if (map != null) {

            isUp = true;
            isReload = true;

            // The new URL goes into mUserMap first, because updateUserInfo, setCacheUser and the
            // avatar display below all read it from there.
            mUserMap.put("avatar", map.get("url").toString());

            ToastUtils.makeText(this, R.string.upload_success, true).show();

            // The prompt stays open while the server is updated and the avatar loads, and is
            // closed by the image loader's success or failure callback.
            setPromptTxt(R.string.ing_switch_avatar);

            updateUserInfo();

            ImageLoaderUtils.getInstance().displayAvatar(this, mUserMap.get("avatar").toString(), mAvatar, new ImageLoaderUtils.OnImageLoadingListener() {
                @Override
                public void success() {
                    dismissPrompt();
                }

                @Override
                public void failure() {
                    dismissPrompt();
                    ToastUtils.makeText(WorkerResumeDetailAct2.this,R.string.switch_avatar_failure,true).show();
                }
            });

        } else {
            // 轻提示
            dismissPrompt();
            ToastUtils.makeText(this, R.string.upload_failure, true).show();
        }

        // After a failed upload the resume is reloaded; a successful upload relies on
        // updateUserInfo's own reload instead.
        if (!isReload) {
            reload();
        }
    }

    /**
     * Copies avatar and name into the chat client's cached User, when there is one, and persists
     * mUserMap to "user_info".
     */
    private void setCacheUser() {
        String avatar = mUserMap.get("avatar").toString();
        String name = mUserMap.get("name").toString();
        User user = IMClientService.getInstance().getUser();
        if (user != null) {
            user.setAvatar(avatar);
            user.setName(name);
        }
        SharedPreferencesUtils.write(mUserMap, this, "user_info");
    }

    /**
     * TODO 保存用户信息
     */
    private void updateUserInfo() {

        // 设置等待对话框
        showPrompt(R.string.ing_save);

        // 字段
        final String[] mColumns = { "name", "sex", "avatar", "is_fill_user" };

        // 获取用户信息
        Map<String, Object> map = checkUpdateInfo(mUserMap, mColumns);
        // The local cache is updated before the request is sent, so it holds the new avatar
        // whether or not the server call succeeds.
        setCacheUser();
        // 异步请求更新用户信息
        UserService.updateUserInfo(map, new ThreadHandler.OnThreadHandlerListener() {

            @Override
            public void success(Object obj) {

                dismissPrompt();

                Map<String, Object> map = (Map<String, Object>) obj;

                if (httpSuccess(map)) {
                    reload();
                }
            }

            @Override
            public void failure() {
                dismissPrompt();
                // Both the network-failure path and the success path close the prompt before
                // anything else.
                httpFailure();
            }
        });
    }

    /**
     * TODO 保存个人信息
     * 
     */
    private void update() {

        // 设置等待对话框
        showPrompt(R.string.ing_save);

        // 字段
        final String[] mColumns = {"id", "category_id", "sub_category_id", "title", "work_state",
                    "work_year_id","province_id", "city_id", "salary_id", "self_summary"};

        // 获取简历信息
        Map<String, Object> map = checkUpdateInfo(mDataMap, mColumns);

        // 异步请求更新简历信息
        ResumeService.update(map, new ThreadHandler.OnThreadHandlerListener() {

            // Only the columns listed above are picked out of mDataMap by checkUpdateInfo; a
            // reload on success shows the saved summary.
            @Override
            public void success(Object obj) {

                dismissPrompt();

                Map<String, Object> map = (Map<String, Object>) obj;

                if (httpSuccess(map)) {
                    reload();
                    dismissPrompt();
                }
            }

            @Override
            public void failure() {
                dismissPrompt();
                httpFailure();
            }
        });
    }

    /**
     * 网页版扫描登陆
     */
    private void WebLogin(String ScanResult) {

        showPrompt(R.string.ing_login);

        // The login request sends the user's uid together with the raw scanned text; on success
        // only the prompt is closed.
        String uId = UserInfoMapUtils.getInstance().getUserInfo(this).get("uid").toString();
        // 异步请求网页版登录
        ResumeService.WebLogin(uId, ScanResult,new ThreadHandler.OnThreadHandlerListener() {

            @Override
            public void success(Object obj) {
                dismissPrompt();
            }

            @Override
            public void failure() {
                dismissPrompt();
                httpFailure();
            }
        });
    }


}
