/*
 * Shows one candidate resume and the actions a viewer can take on it. The int "type" extra decides
 * which panels are visible and whether the resume is fetched by id through ResumeService or taken
 * whole from the intent. Either way the data lands in mDataMap, which setResumeInfo renders and
 * which collect, share, edit and chat all read afterwards. The chat and resume-request buttons ask
 * JdListCache for the job list, and its callback picks a job and opens the conversation. The
 * invite button's state lives in popType, set from the user's is_pay flag and an isInvite query,
 * and the popup's OK button reads it to choose its action.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.InviteListAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.ShareAct;
import com.valtavo.hc.zhipin.act.ShowImageAct;
import com.valtavo.hc.zhipin.act.boss.BossJdEmptyHintAct;
import com.valtavo.hc.zhipin.adapter.WorkerResumeDetailAdapter2;
import com.valtavo.hc.zhipin.cache.JdListCache;
import com.valtavo.hc.zhipin.dialog.PromptDialog;
import com.valtavo.hc.zhipin.entity.Share;
import com.valtavo.hc.zhipin.service.CollectService;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.DensityUtils;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;
import com.valtavo.hc.zhipin.util.JsonUtils;
import com.valtavo.hc.zhipin.util.SaveImgerUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 牛人简历详情页面
 * 这里需要注意 自己查看简历的时候 点击 发消息/索要简历等按钮  有可能刚好 当时还没有发布职位
 * 需要处理一下 跳转到 boosJdEmptyHint 界面
 * */
public class WorkerResumeDetailAct extends BaseAct implements View.OnClickListener,LoadingView.OnErrorReloadListener,JdListCache.OnGetJdListListener{

    private ImageView mAvatar,mBaseBack,mCollect,mShare;
    private TextView mName,mYear,mSex,mEducation,mCategory,mState,mSalary,mCity,mSelfIntro,mEditResume;
    private TextView mConversation;
    private Button btn_request_resume,btn_goChat;
    private LinearLayout btn_invite,ll_goChat;
    private ListView mExperience,mEducations;
    private TextView tv_invite;
    private TextView mTagConainer;
    private ScrollView mScroll;
    private FrameLayout mBottomContainer;

    private LinearLayout mContainer;
    private LoadingView mLoading;
    private TextView mBaseTitle;

    private PopupWindow mPopupWindow;
    private TextView mTv_content;
    private Button mBtn_cancel,mBtn_ok;

    /**
     * 使用到的适配器 负责展示 教育经历 和 工作经历
     * */
    private WorkerResumeDetailAdapter2 mExperienceAdapter,mEducationAdapter;

    /**
     * Job and education entries taken from mDataMap's "job" and "edu" lists; setListAdapter
     * reassigns both each time the resume is rendered.
     */
    private List<Map<String,Object>> mExperienceList,mEducationList;
    /**
     * 从前面页面跳转过来 请求网络必须需要用到 的一些字段
     * 包括 本身工作职位id 以及 牛人id
     * */
    private Map<String,Object> mDataMap,userMap;

    /**
     * 标识当前页面用来显示什么数据
     * 不同的值决定显示哪些布局 以及是否需要先请求网络
     * type == 73 查看自己的简历 需要先查询简历 然后在设置数据
     * type == 74 查询候选人信息 直接设置信息
     * */
    private int type;

    /**
     * 标识当前是否需要索要简历
     * */
    private boolean isRequestRs;

    /**
     * Shared scratch buffer; each use calls setLength(0) first, so earlier contents never leak
     * into a new string.
     */
    private StringBuffer mSb;

    //标识当前 候选人 是否被收藏的变量
    private int favoriteId;

    /**
     * Blocking progress dialog shown while invite and payRequest calls are in flight; each
     * callback dismisses it before anything else.
     */
    private PromptDialog mDialog;


    private String id;


    //用户身份 用于判断 邀约按钮是否展示
    private int is_allow,is_pay,count_invite;

    private String jdId; //请求一个 判断是否邀约过的接口 需要这个数据
    private String mUid;    //值服聊中统一 记忆uid


    /**
     * Preferences file "boosTourist"; goEmptyHint writes "isGoRs" and "goRsId" into it before
     * opening the empty-job hint screen.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Read from the intent for types 74, 77 and 164; when true, the invite, chat and
     * request-resume buttons all open the empty-job hint instead of acting.
     */
    private boolean isEmpty;
    private SharedPreferences sp;

    /**
     * Index into the job list that success() uses when JdListCache returns more than one job;
     * defaults to 0.
     */
    private int pos;

    private int popType;    //1.表示老板可以可以邀约 2.已经邀约过 3.不支持邀约,需要老板开通  4.老板升级为VIP  5.邀约成功(老板开通成功后) 6.申请开通


    /**
     * init looks views up by id, so it must run after setContentView; the analytics agent is
     * configured first so session tracking covers this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worker_resume_2);
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(true);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause below so the analytics session timing for this activity starts and
        // stops with visibility.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Binds every view, registers this activity as the click, reload and job-list listener, then
     * branches on the "type" extra to set visibility and either fetch or render the resume.
     */
    private void init() {

        sharedPreferences = getSharedPreferences("boosTourist",MODE_PRIVATE);
        mSb = new StringBuffer();
        mDialog = new PromptDialog(this, R.style.prompt_dialog);
        btn_goChat = (Button) findViewById(R.id.btn_goChat);
        btn_invite = (LinearLayout) findViewById(R.id.btn_invite);
        tv_invite = (TextView) findViewById(R.id.tv_btn_invite);
        btn_goChat.setOnClickListener(this);
        btn_invite.setOnClickListener(this);
        ll_goChat = (LinearLayout) findViewById(R.id.ll_goChat);
        mBaseBack = (ImageView) findViewById(R.id.header_back);
        mAvatar = (ImageView) findViewById(R.id.worker_resume_avatar);
        mAvatar.setOnClickListener(this);
        mContainer = (LinearLayout) findViewById(R.id.worker_resume_container);
        mBottomContainer = (FrameLayout) findViewById(R.id.worker_resume_bottom);
        mScroll = (ScrollView) findViewById(R.id.worker_resume_scroll);
        mBaseTitle = (TextView) findViewById(R.id.header_title);
        mName = (TextView) findViewById(R.id.worker_resume_name);
        mCategory = (TextView) findViewById(R.id.worker_resume_category);
        mState = (TextView) findViewById(R.id.worker_resume_state);
        mSalary = (TextView) findViewById(R.id.worker_resume_salary);
        mSelfIntro = (TextView) findViewById(R.id.worker_resume_self_intro);
        mEditResume = (TextView) findViewById(R.id.worker_resume_edit);
        mConversation = (TextView) findViewById(R.id.worker_resume_conversation);
        mCollect = (ImageView) findViewById(R.id.public_job_collect);
        mShare = (ImageView) findViewById(R.id.header_share);

        btn_request_resume = (Button) findViewById(R.id.btn_request_resume);
        btn_request_resume.setOnClickListener(this);

        mYear = (TextView) findViewById(R.id.worker_resume_year);
        mEducation = (TextView) findViewById(R.id.worker_resume_education);
        mSex = (TextView) findViewById(R.id.worker_resume_sex);
        mCity = (TextView) findViewById(R.id.worker_resume_city) ;
        mExperience = (ListView) findViewById(R.id.worker_resume_experience);
        mEducations = (ListView) findViewById(R.id.worker_resume_educations);
        mTagConainer = (TextView) findViewById(R.id.worker_resume_tags);
        mLoading = (LoadingView) findViewById(R.id.worker_resume_loading);



        mEditResume.setOnClickListener(this);
        mConversation.setOnClickListener(this);
        mCollect.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mBaseBack.setOnClickListener(this);
        mLoading.setOnErrorReloadListener(this);
        // Registers this activity so the success and failure callbacks near the end of the class
        // receive the job list requested by the chat and request-resume buttons.
        JdListCache.getInstance().setOnGetJdListListener(this);

        Intent intent = getIntent();
        // The default -1 matches no branch, so the layout stays as inflated and no data is loaded.
        type = intent.getIntExtra("type", -1);

        if(type==73){
            //表示当前自己简历不用显示下面的小布局
            mContainer.setVisibility(View.GONE);
            mEditResume.setVisibility(View.VISIBLE);
            //这里需要请求数据 设置个人简历数据
            getResumeInfo();
        }
        else if(type==74){
            // pos and jdId are needed later: pos picks a job in success(), jdId is sent by
            // isInvite and invite.
            pos = intent.getIntExtra("pos",0);
            jdId = intent.getStringExtra("jdId");
            isEmpty = intent.getBooleanExtra("isEmpty",false);
            // The map must already hold "uid", "id" and every key setResumeInfo reads; "id" is
            // cast to String below, so a non-String value here throws ClassCastException.
            mDataMap = (Map<String, Object>) intent.getSerializableExtra("map");
            mLoading.setVisibility(View.GONE);
            mEditResume.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);

            //这里需要判断 如果是老板自己的简历 不显示底部的两个按钮
            String uId = UserInfoMapUtils.getInstance().getUserInfo(this).get("uid").toString();
            if(TextUtils.equals(uId, mDataMap.get("uid").toString())){
                mBottomContainer.setVisibility(View.GONE);
            }
            setResumeInfo();
            //这里需要给服务器发一个浏览的请求
            sendBrowerMsg(Integer.valueOf((String) mDataMap.get("id")));
            // mUid must be set before setInviteInfo, since isInvite sends it together with jdId.
            mUid = mDataMap.get("uid").toString();
            setInviteInfo();
        }
        else if(type==75){

            // Type 75 hides the bottom bar and, in onClick, hands chat actions back to the caller
            // through a result instead of opening them here.
            mLoading.setVisibility(View.VISIBLE);
            mBottomContainer.setVisibility(View.GONE);
            getResumeInfo();
        }
        else if(type==76){
            mLoading.setVisibility(View.VISIBLE);
            mEditResume.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
            getResumeInfo();
        }
        else if(type==150){
            // Type 150 hides the bottom action container and the chat row, leaving a read-only
            // view of the fetched resume.
            mLoading.setVisibility(View.VISIBLE);
            mEditResume.setVisibility(View.GONE);
            mContainer.setVisibility(View.GONE);
            ll_goChat.setVisibility(View.GONE);
            getResumeInfo();
        }
        else if(type==77 || type==164){
            // Same extras as type 74, but the resume is fetched first; invite state is then set up
            // inside getResumeInfo's success callback once "uid" is known.
            pos = intent.getIntExtra("pos",0);
            jdId = intent.getStringExtra("jdId");
            isEmpty = intent.getBooleanExtra("isEmpty",false);
            mLoading.setVisibility(View.VISIBLE);
            mEditResume.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
            getResumeInfo();
        }
    }

    //邀约初始化数据
    private void setInviteInfo() {
        is_pay = Integer.parseInt(UserInfoMapUtils.getInstance().getUserInfo(this).get("is_pay").toString());
        is_allow = Integer.parseInt(UserInfoMapUtils.getInstance().getUserInfo(this).get("is_allow").toString());
        count_invite = Integer.parseInt(UserInfoMapUtils.getInstance().getUserInfo(this).get("count_invite").toString());
        if(is_pay == 1){
            isInvite();
        }else{
            popType = 3;
            btn_invite.setVisibility(View.VISIBLE);
            btn_invite.setBackgroundResource(R.drawable.shape_radius_gray);
            tv_invite.setTextColor(ContextCompat.getColor(this,R.color.white));
            inviteAnimator();
        }
    }

    /**
     *
     * 这里需要处理 请求到的简历数据 为空 或者 请求失败的情况
     * */
    private void getResumeInfo(){
        final int id = getIntent().getIntExtra("id",-1);
        if(id==-1)
            return;
        ResumeService.getResumeInfoById(id, new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                // The loader is hidden before the success check, so a response that httpSuccess
                // rejects leaves the screen empty rather than spinning.
                mLoading.setVisibility(View.GONE);
                Map<String, Object> map = (Map<String, Object>) obj;
                if(httpSuccess(map)){
                    mDataMap = (Map<String, Object>) map.get("data");
                    // Stores the id as an Integer; later readers call toString() on it, so both
                    // this path and the String id of type 74 work for them.
                    mDataMap.put("id",id);
                    setResumeInfo();
                    // Only types 77 and 164 set up the invite here; type 74 already did it in
                    // init, and the other types never show the invite button.
                    if(type==77 || type==164){
                        //设置邀约相关信息
                        if(mDataMap.containsKey("uid")){
                            mUid = mDataMap.get("uid").toString();
                            setInviteInfo();
                        }
                    }
                }
            }

            @Override
            public void failure() {
                // Shows the loading view's error state; its retry calls reload(), which runs this
                // same fetch again.
                mLoading.loadingDataError();
            }
        });
    }


    /**
     * 牛人进行操作关于身份 信息 发送浏览请求 不做其他操作
     * id 为被浏览的简历id
     * */
    private void sendBrowerMsg(int id){
        if(id==-1)
            return;
        ResumeService.getResumeInfoById(id, new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                Map<String, Object> map = (Map<String, Object>) obj;
                if(httpSuccess(map)){

                }
            }

            @Override
            public void failure() {

            }
        });
    }



    /**
     * Renders mDataMap into every view. It needs a nested "user" map with name, avatar, sex and
     * highest_edu, plus top-level work_year, title, category, tag_user, city, salary,
     * self_summary, job and edu, each non-null because toString() or size() is called directly on
     * it. It runs again from onActivityResult after an edit.
     */
    private void setResumeInfo() {

        /**
         * 判断是否是成已经收藏的简历 初始化收藏状态
         * */
        if(mDataMap.containsKey("favorite_id")){
            // favoriteId changes only when the key is present; otherwise it keeps its current
            // value, which starts at 0 (not collected).
            favoriteId = Integer.parseInt(mDataMap.get("favorite_id").toString());
        }
        if(favoriteId>0){
            mCollect.setContentDescription(getString(R.string.del_collect));
            mCollect.setSelected(true);
        }else{
            mCollect.setContentDescription(getString(R.string.collect));
            mCollect.setSelected(false);
        }

        userMap = (Map<String, Object>) mDataMap.get("user");

        if(type != 73){
            /**
             * 自己查看自己的简历 不需要进行设置
             * */
            mSb.setLength(0);
            mSb.append(userMap.get("name").toString()).append(this.getResources().getString(R.string.resume_));
            mBaseTitle.setText("候选人信息");
        }else {

            /**
             * 在标题处显示自己的简历
             * */
            mBaseTitle.setText(R.string.my_resume);
        }

        // Loads the avatar into the header and also downloads the same URL into a "zzd" folder
        // under external storage.
        ImageLoaderUtils.getInstance().displayAvatar(this,userMap.get("avatar").toString(),mAvatar);

        SaveImgerUtils.newInstance(this).downloadData(userMap.get("avatar").toString(), Environment.getExternalStorageDirectory().getAbsolutePath()+"/zzd");

        mName.setText(userMap.get("name").toString());
        String sexTxt = userMap.get("sex").toString();

        mSex.setText(sexTxt);
        mYear.setText(mDataMap.get("work_year").toString());
        mEducation.setText(userMap.get("highest_edu").toString());

        StringBuffer txt = new StringBuffer();
        txt.append(mDataMap.get("title").toString()).append(" | ").append(mDataMap.get("category"));
        // Joins title and category with " | ", and wraps the result in a font tag colored with the
        // int returned for black_light, after a fixed label.
        mCategory.setText(Html.fromHtml("期望职位：<font color="+getResources().getColor(R.color.black_light)+">"+txt.toString()+"</font>"));


        /* 工作状态更新 */
        if(mDataMap.get("work_state")!=null && !mDataMap.get("work_state").equals("")){
            int state = Integer.parseInt(mDataMap.get("work_state").toString());
            if(state==0){
                mState.setText(R.string.working);
            }else if(state==1){
                mState.setText(R.string.quit);
            }else{
                mState.setText(R.string.freshGraduate);
            }
        }


        // Joins the tag names with " | " between entries, e.g. three tags A, B, C become "A | B |
        // C"; an empty list leaves only the label.
        List<Map<String,Object>> tags = (List<Map<String, Object>>) mDataMap.get("tag_user");
        int size = tags.size();
        StringBuffer tagsString = new StringBuffer();
        for(int i=0;i<size;i++){
            if(i>0)
                tagsString.append(" | ");
            tagsString.append(tags.get(i).get("name").toString());
        }
        mTagConainer.setText(Html.fromHtml("期望行业：<font color="+getResources().getColor(R.color.black_light)+">"+tagsString.toString()+"</font>"));

        mCity.setText(Html.fromHtml("期望城市：<font color="+getResources().getColor(R.color.black_light)+">"+mDataMap.get("city").toString()+"</font>"));
        mSalary.setText(Html.fromHtml("期望薪资：<font color="+getResources().getColor(R.color.black_light)+">"+mDataMap.get("salary").toString()+"</font>"));


        // An empty summary shows the placeholder "暂无" rather than a blank line.
        if(mDataMap.get("self_summary").toString().isEmpty()){
            mSelfIntro.setText("暂无");
        }else{
            mSelfIntro.setText(mDataMap.get("self_summary").toString());
        }

        setListAdapter();

        // Scrolls back to the top, which matters when the data is re-rendered after returning from
        // the edit screen.
        mScroll.smoothScrollTo(0, 0);

    }



    /**
     * Builds a fresh adapter for each list on every call. The third constructor argument is false
     * for jobs and true for education. A list is made visible only when it has entries, and
     * nothing here hides it again.
     */
    private void setListAdapter(){
        mExperienceList = (List<Map<String, Object>>) mDataMap.get("job");
        mExperienceAdapter = new WorkerResumeDetailAdapter2(this,mExperienceList,false,false);
        mExperience.setAdapter(mExperienceAdapter);
        if(mExperienceList.size()>0){
            mExperience.setVisibility(View.VISIBLE);
        }
        mEducationList = (List<Map<String, Object>>) mDataMap.get("edu");
        mEducationAdapter = new WorkerResumeDetailAdapter2(this,mEducationList,true,false);
        mEducations.setAdapter(mEducationAdapter);
        if(mEducationList.size()>0){
            mEducations.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the resume (category value 2) to favorites by its id. On success it stores the server's
     * new favorite id, which delCollect needs to remove it later, reports the change to the caller
     * and refreshes the user's properties.
     */
    private void collect(){
        if(mDataMap==null)
            return;
        showPrompt(R.string.ing_collect);
        CollectService.add(2, mDataMap.get("id").toString(), new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                dismissPrompt();
                Map<String, Object> map = (Map<String, Object>) obj;
                if(httpSuccess(map)){
                    mCollect.setContentDescription(getString(R.string.del_collect));
                    mCollect.setSelected(true);
                    favoriteId = Integer.parseInt(((Map<String, Object>)map.get("data")).get("id").toString());
                    ToastUtils.makeText(WorkerResumeDetailAct.this,R.string.collect_success, true).show();
                    setCollectResult();
                    UserService.freshUserProperty(WorkerResumeDetailAct.this);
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
     * Deletes by the stored favoriteId; resetting it to 0 makes the next click on the star call
     * collect again.
     */
    private void delCollect(){
        showPrompt(R.string.ing_del_collect);
        CollectService.delete(favoriteId, 2, new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                dismissPrompt();
                Map<String, Object> map = (Map<String, Object>) obj;
                if(httpSuccess(map)){
                    mCollect.setContentDescription(getString(R.string.collect));
                    mCollect.setSelected(false);
                    favoriteId = 0;
                    ToastUtils.makeText(WorkerResumeDetailAct.this,R.string.cancel_collect_success, true).show();
                    setCollectResult();
                    UserService.freshUserProperty(WorkerResumeDetailAct.this);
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
     * 返回给上一层列表收藏的结果
     * */
    private void setCollectResult(){
        Intent data = new Intent();
        data.putExtra("favorite_id",favoriteId);
        setResult(120, data);
    }


    //修改完成 返回给上一层
    private void setResult() {
        Intent data = new Intent();
        if(mDataMap.containsKey("highest_edu")){
            String edu = mDataMap.get("highest_edu").toString();
            data.putExtra("highest_edu",edu);
        }
        setResult(81, data);
    }


    /**
     * Collects a summary of the resume into rsMap and passes it, the candidate's name, avatar, IM
     * id and resume id to the inherited overload that opens the chat. map is the chosen job entry.
     * With an empty im_id only a toast appears.
     */
    private void goConversation(Map<String,Object> map,boolean sendRs){
        Map<String,Object> userMap = (Map<String, Object>) mDataMap.get("user");
        String imId = userMap.get("im_id").toString();
        if(!TextUtils.equals("",imId)){

            Map<String,Object> rsMap = new HashMap<>();
            rsMap.put("rsName",userMap.get("name").toString());
            rsMap.put("rsSalary",mDataMap.get("salary").toString());
            rsMap.put("rsAvatar",userMap.get("avatar").toString());
            rsMap.put("rsCity",mDataMap.get("city").toString());
            rsMap.put("rsWork_year",mDataMap.get("work_year").toString());
            rsMap.put("rsEdu",userMap.get("highest_edu").toString());
            rsMap.put("rsSummary",mDataMap.get("self_summary").toString());
            rsMap.put("rsSex",userMap.get("sex").toString());
            goConversation(map,rsMap,userMap.get("name").toString(),userMap.get("avatar").toString(),imId,Integer.parseInt(mDataMap.get("id").toString()),sendRs);
        }else{
            ToastUtils.makeText(this, "no im_id", true).show();
        }
    }


    /**
     * Asks whether this candidate was already invited to job jdId. is_invite is compared with the
     * String "0", so only that exact value sets popType 1; any other value sets popType 2 and
     * grays the button. Either way the button is shown and animated in. On failure the button is
     * left as it was.
     */
    private void isInvite() {

        JDService.isInvite(jdId, mUid, new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                Map<String, Object> map = (Map<String, Object>) obj;
                if(httpSuccess(map)){
                    //is_invite 0 表示未 发送请求  1 表示已经发送请求
                    btn_invite.setVisibility(View.VISIBLE);

                    Map<String,Object> data = (Map<String, Object>) map.get("data");
                    if("0".equals(data.get("is_invite"))){
                        popType = 1;
                    }else{  //已经邀约过显示弹窗显示已经索要过 再次点击返回上一层
                        popType = 2;
                        btn_invite.setBackgroundResource(R.drawable.shape_radius_gray);
                        tv_invite.setTextColor(ContextCompat.getColor(WorkerResumeDetailAct.this,R.color.white));
                        tv_invite.setText(R.string.is_invite);
                    }
                    inviteAnimator();
                }
            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * Called only from the popup's OK button, so mTv_content, mBtn_ok and mBtn_cancel are already
     * bound by showPop when the success callback updates them.
     */
    private void invite() {

        mDialog.setText("正在邀约");
        mDialog.show();

        JDService.invite(jdId, mUid, new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                Map<String, Object> map = (Map<String, Object>) obj;
                mDialog.dismiss();
                if(httpSuccess(map)){
                    // popType 5 makes the next OK press close the popup and set popType to 2, so a
                    // later click shows the already-invited message.
                    popType = 5;
                    mTv_content.setText(R.string.invite_success_boss);
                    mBtn_ok.setText("我知道了");
                    mBtn_cancel.setVisibility(View.GONE);

                    btn_invite.setBackgroundResource(R.drawable.shape_radius_gray);
                    tv_invite.setTextColor(ContextCompat.getColor(WorkerResumeDetailAct.this,R.color.white));
                    tv_invite.setText(R.string.is_invite);
                }
            }

            @Override
            public void failure() {
                mDialog.dismiss();
                ToastUtils.makeText(WorkerResumeDetailAct.this,R.string.invite_failure, false).show();
            }
        });
    }


    /**
     * Grows the invite button from zero width to a third of the screen minus 20dp while fading it
     * in, both over 800 ms. On a 1080px-wide screen at density 3 the end width is 360 - 60 =
     * 300px.
     */
    private void inviteAnimator() {
        // The label is saved before starting because onAnimationStart clears it; onAnimationEnd
        // puts it back and fades it in over 200 ms.
        final String  txt =(String) tv_invite.getText();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, DensityUtils.getScreenWidth(this)/3 - DensityUtils.dp2Px(this,20.0f));
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(btn_invite, "alpha", 0.0f,1.0f);

        valueAnimator.addUpdateListener(animator -> {
            int currentValue = (Integer) animator.getAnimatedValue();
            // The width is written straight into the existing layout params, so requestLayout is
            // needed for the new width to take effect.
            btn_invite.getLayoutParams().width = currentValue;
            // 刷新控件  控件出现的位置变化了
            btn_invite.requestLayout();
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                tv_invite.setText("");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {


            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tv_invite.setText(txt);
                ObjectAnimator oa = ObjectAnimator.ofFloat(tv_invite, "alpha", 0.1f,1.0f);
                oa.setDuration(200);
                oa.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimator,valueAnimator);
        animatorSet.setDuration(800);
        animatorSet.start();
    }


    /**
     * Requests that inviting be enabled for this user; on success popType 6 makes the next OK
     * press close the popup and set popType back to 3.
     */
    private void payRequest() {
        mDialog.setText("正在申请");
        mDialog.show();
        JDService.payRequest(new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                mDialog.dismiss();
                Map<String, Object> map = (Map<String, Object>) obj;
                if(httpSuccess(map)){
                    popType = 6;
                    mTv_content.setText(R.string.invite_pay_success);
                    mBtn_ok.setText("我知道了");
                    mBtn_cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure() {
                mDialog.dismiss();
                httpFailure();
            }
        });
    }

    /**
     * Creates a new full-screen popup on each call and binds its text and buttons into fields that
     * invite and payRequest update later. The message depends on popType; any other value, such as
     * 0 before isInvite has answered, keeps the layout's default text.
     */
    private void showPop() {

        mPopupWindow = new PopupWindow(this);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setContentView(LayoutInflater.from(this).inflate(R.layout.pop_invite_hint,null));
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.pop_invite);

        //Touch事件处理
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);

        //显示PopupWindow
        mPopupWindow.showAtLocation(mBaseTitle, Gravity.CENTER, 0, 0);
        mTv_content = (TextView) mPopupWindow.getContentView().findViewById(R.id.tv_content);
        mBtn_cancel = (Button) mPopupWindow.getContentView().findViewById(R.id.btn_cancel);
        mBtn_ok = (Button) mPopupWindow.getContentView().findViewById(R.id.btn_ok);
        if(popType==1){
            mTv_content.setText(R.string.invite_introduce_boss);
        }else if(popType==2){
            mTv_content.setText(R.string.invite_already_worker);
        }else if(popType==3){
            mBtn_ok.setText("申请开通");
            mTv_content.setText(R.string.invite_not_support_boss);
        }

        // The OK button branches on popType at click time, so the same button first runs an action
        // (invite or payRequest) and, after that action has changed popType, closes the popup on
        // the next press.
        mBtn_ok.setOnClickListener(view -> {
            if(popType==1){ //邀约
                invite();
            }else if(popType==2 || popType==4){
                mPopupWindow.dismiss();
                //去往 我的邀约
                Intent intent = new Intent(this, InviteListAct.class);
                // InviteListAct is opened with type 154.
                intent.putExtra("type", 154);
                startActivity(intent);
                animActIn();
            }else if(popType==3){
                //请求开通
                payRequest();
            }else if(popType==5){
                mPopupWindow.dismiss();
                popType = 2;
            }else if(popType==6){
                mPopupWindow.dismiss();
                popType = 3;
            }else{
                mPopupWindow.dismiss();
            }
        });
        mBtn_cancel.setOnClickListener(view -> mPopupWindow.dismiss());
    }

    /**
     * 分享操作
     * */
    private void share(){
        if(mDataMap==null || !mDataMap.containsKey("user"))
            return;

        MobclickAgent.onEvent(WorkerResumeDetailAct.this, "Share_WorkerResumeDetailAct");


        Share share = new Share();
        share.setCircle(true);
        Map<String,Object> userMap = (Map<String, Object>) mDataMap.get("user");

        mSb.setLength(0);
        mSb.append(userMap.get("name").toString()).append("正在寻找").append(mDataMap.get("title").toString())
                .append("工作，期待您给予面试机会！");

        share.setTitle(mSb.toString());
        share.setDescription(mDataMap.get("self_summary").toString());

        mSb.setLength(0);
        mSb.append("https://api.app.example/v1/").append("share/rs?id=").append(mDataMap.get("id").toString());
        share.setUrl(mSb.toString());
        share.setImageUrl(userMap.get("avatar").toString());
        Intent intent = new Intent(this,ShareAct.class);
        intent.putExtra("share", share);
        startActivity(intent);
        animActPushUp();
    }



    /**
     * Request code 0 is used both by the edit screen and by the empty-job hint screen, so the
     * result code alone tells them apart: 81 for edited data, 45 to pass on and close, 132 for a
     * job chosen to chat about.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0){

            if(resultCode == 81){

                Map<String,Object> map = (Map<String, Object>) data.getSerializableExtra("map");
                // Clearing and refilling keeps the same map object, so everything holding mDataMap
                // sees the edited values.
                mDataMap.clear();
                /**
                 * 添加这里目的是 如果设置过标签 我需要遍历mDataMap.get("tag_user")的数据 将标签的name去除一起放到一个集合里面
                 * 然后显示到期望行业一栏
                 * */
                if(map.containsKey("isBackFromTag")){
                    boolean isBackFromTag = (boolean) map.get("isBackFromTag");
                    if(isBackFromTag){
                        try {
                            // When tags were just edited, tag_user arrives as a JSON string and is
                            // turned back into a list here; if parsing fails it becomes an empty
                            // list so setResumeInfo can still call size() on it.
                            map.put("tag_user",JsonUtils.getJsonList(map.get("tag_user").toString())) ;
                        } catch (JSONException e) {
                            map.put("tag_user",new ArrayList<>());
                        }
                    }
                }
                mDataMap.putAll(map);
                setResumeInfo();
                // Passes the updated highest_edu on to this screen's own caller with result code
                // 81.
                setResult();
            }else if(resultCode == 45){
                setResult(45);
                finish();
            }else if(resultCode == 132){

                Map<String,Object> map = (Map<String, Object>) data.getSerializableExtra("map");
                //这里这里需要打开一个新的聊天页面
                goConversation(map,false);

            }
        }
    }

    /**
     * Every button that needs a job first checks isEmpty and goes to the empty-job hint instead.
     */
    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()) {
            case R.id.btn_invite:
                if(isEmpty){
                    goEmptyHint();
                }else{
                    showPop();
                }
                break;

            case R.id.worker_resume_avatar: // 点击头像进去查看大图
                intent = new Intent(this,ShowImageAct.class);
                intent.putExtra("type",1);
                intent.putExtra("image_url",userMap.get("avatar").toString());
                startActivity(intent);
                animActAlphaIn();
                break;
            case R.id.header_back:
                finish();
                break;
            case R.id.header_share:
                share();
                break;
            case R.id.public_job_collect:

                // 0 means not collected; a negative favoriteId matches neither branch and the
                // click does nothing.
                if(favoriteId==0){
                    collect();
                }else if(favoriteId>0){
                    //已经收藏 取消收藏
                    delCollect();
                }

                break;
            case R.id.worker_resume_conversation:
            case R.id.btn_goChat:
                if(isEmpty){
                    goEmptyHint();
                }else{
                    // For type 75 the chat is handled by the caller: result code 1 with isSend
                    // false here, and true for the request-resume button below.
                    if(type==75){
                        //返回上一层 由上一层处理聊天
                        intent = new Intent();
                        intent.putExtra("isSend",false);
                        setResult(1,intent);
                        finish();
                    }else{  //去往聊天
                        showPrompt(R.string.ing_create_conversation);
                        // The flag is read later in success() when the job list arrives, telling
                        // the conversation whether to send a resume request too.
                        isRequestRs = false;
                        JdListCache.getInstance().getJdList();
                    }
                }

                break;
            case R.id.worker_resume_edit:
                intent = new Intent(this,WorkerResumeEditAct.class);
                //传递的type 不同 代表 设置那一页
                intent.putExtra("type",81);
                // Passes the whole map to the edit screen; the result comes back through
                // onActivityResult with result code 81.
                intent.putExtra("map", (Serializable) mDataMap);
                startActivityForResult(intent,0);
                animActIn();
                break;
            case R.id.btn_request_resume:

                if(isEmpty){
                    goEmptyHint();
                }else{

                    if(type==75){
                        //返回上一层 由上一层处理聊天
                        intent = new Intent();
                        intent.putExtra("isSend",true);
                        setResult(1,intent);
                        finish();
                    }else{
                        showPrompt(R.string.ing_create_conversation);
                        isRequestRs = true;
                        JdListCache.getInstance().getJdList();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Stores "isGoRs" and the current resume id in the preferences, then opens the empty-job hint
     * screen for a result under request code 0 with a bottom-to-top slide.
     */
    private void goEmptyHint(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isGoRs",true);
        if(mDataMap!=null && mDataMap.containsKey("id")){
            String id = mDataMap.get("id").toString();
            editor.putString("goRsId",id);
        }
        editor.apply();
        Intent intent = new Intent(this, BossJdEmptyHintAct.class);
        intent.putExtra("isRsDetail",true);
        startActivityForResult(intent,0);
        this.overridePendingTransition(R.anim.slide_in_bottom_to_top, 0);
    }


    /**
     * Every finish, including the ones right after setResult, plays the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        animActOut();
    }

    @Override
    public void reload() {
        getResumeInfo();
    }

    /**
     * With one job that job is used; with several the one at pos is used, e.g. three jobs and pos
     * 2 pick the third. An empty list opens nothing, and a pos beyond the list throws. The prompt
     * is dismissed in every case.
     */
    @Override
    public void success(List<Map<String, Object>> list) {

        int size = list.size();
        if(size==1){
            goConversation(list.get(0),isRequestRs);
        }else if(size>1){
            goConversation(list.get(pos),isRequestRs);
        }
        dismissPrompt();
    }

    /**
     * Clears the prompt shown by the chat buttons and reports that the job list could not be
     * loaded.
     */
    @Override
    public void failure() {
        dismissPrompt();
        ToastUtils.makeText(this, R.string.get_jd_info_failure, true).show();
    }
}
