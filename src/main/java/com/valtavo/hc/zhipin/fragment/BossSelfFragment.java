/*
 * Runs the boss "self" page: a profile header with auth status, three activity counters, and entry
 * points to jobs, favorites, messages, interviews, advice, help, settings and QR-code web login.
 * onCreateView registers the tourist receiver, then init binds views and two preference stores and
 * fills the page in three steps: setBaseInfo draws from the cached user map, getUserInfo fetches
 * the profile and merges it back into that cache, and getChatAndCollect fills the counters.
 * mUserMap and isTourist are shared state that later clicks read. Web login first passes through a
 * guide screen (request 140) until isCheck is saved, then scans with ZXing and sends the result to
 * WebLogin.
 */
package com.valtavo.hc.zhipin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.valtavo.hc.zhipin.act.AdviceAct;
import com.valtavo.hc.zhipin.act.InviteListAct;
import com.valtavo.hc.zhipin.act.LoginRegisterAct;
import com.valtavo.hc.zhipin.act.OtherLoginAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.ScanCodeGuideAct;
import com.valtavo.hc.zhipin.act.SettingsAct;
import com.valtavo.hc.zhipin.act.WebScanLoginAct;
import com.valtavo.hc.zhipin.act.WebViewAct;
import com.valtavo.hc.zhipin.act.boss.BossCollectAct;
import com.valtavo.hc.zhipin.act.boss.BossCompanyDetailAct;
import com.valtavo.hc.zhipin.act.boss.BossInfoAuditAct;
import com.valtavo.hc.zhipin.act.boss.BossJDListAct;
import com.valtavo.hc.zhipin.act.boss.BossUserInfoAct;
import com.valtavo.hc.zhipin.act.boss.LeaveMeassageActivity;
import com.valtavo.hc.zhipin.dialog.PromptDialog;
import com.valtavo.hc.zhipin.service.CollectService;
import com.valtavo.hc.zhipin.service.ConfigService;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.liu.chat.entity.User;
import com.liu.chat.service.IMClientService;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Map;

public class BossSelfFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed to MobclickAgent in onResume and onPause so each page start has a matching page end.
     */
    private String mPageName = "BossSelfFragment";
    public ImageView mAvatar;
    public ImageView mEditInfo;
    public ImageView web_login;
    private TextView mName, hahaha,tv_name;
    private TextView mPublicJob,mChatNum;
    private TextView mCollect;
    private TextView mLeave_message;
    private TextView mInterview;
    private TextView mAdvice;
    public ImageView iv_pop;

    private View boss_self_help;
    private LinearLayout ll_pop;

    private TextView mBrowseNum,mBeViewedNum;

    private LinearLayout mLlBrowse;
    private LinearLayout mLlBeViewed;
    private LinearLayout mLlChat;

    private View mSettings;
    private TextView mBaseTitle;
    private TextView mRed_dot;
    private IMainFragment mMain;
    private TextView mMyCompany;
    private TextView mAudit;
    private StringBuffer mStr;
    /**
     * Cached user info from UserInfoMapUtils, reloaded by setBaseInfo, getUserInfo and the tourist
     * receiver; onClick reads is_auth from it, and onCreateView needs it loaded by init before the
     * boss_first check.
     */
    private Map<String,Object> mUserMap;
    /**
     * Server "data" from the last successful getUserInfo; it stays null until then, so a
     * non-tourist tap on my company does nothing before the first reply.
     */
    private Map<String, Object> mDataMap;
    private PopupWindow popupWindow;
    /**
     * The "infoEdit" store; it holds only the isCheck flag.
     */
    private SharedPreferences sharedPreferences;
    /**
     * The "LY" store; its "num" int drives the red dot and the host's self badge.
     */
    private SharedPreferences sp;
    /**
     * True once the scan guide has returned it; a true value lets web_login go straight to
     * scanning.
     */
    private boolean isCheck;
    private String first;
    private PromptDialog mPrompt;
    private PropertyReceiver propertyReceiver;
    private TouristReceiver mTouristReceiver;
    /**
     * Changes only when the user map carries an "isTourist" key, or when TouristReceiver clears
     * it; otherwise it keeps its last value.
     */
    private boolean isTourist;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.boss_self,null);

        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Registered before init so a tourist-to-member broadcast can redraw the header; onDestroy
        // unregisters it.
        mTouristReceiver = new TouristReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update.home.view.isTourist.boss");
        getContext().registerReceiver(mTouristReceiver,filter);

        // Must come before the boss_first check, because init loads mUserMap through setBaseInfo.
        init(view);

        // The value is compared through toString, so both a Boolean true and the string "true"
        // start the guide; changeisFirst stores Boolean false, which reads as "false" afterwards.
        if (mUserMap.containsKey("boss_first")){
            first = mUserMap.get("boss_first").toString();
            if (first.equals("true")){
                // The flag is cleared and saved before the guide shows; alwaysShow(true) turns off
                // the guide's own once-only tracking, so showing it only once depends on
                // boss_first.
                changeisFirst();
                // Three pages in order, highlighting the scan button, the auth label and the my
                // company entry.
                NewbieGuide.with(getActivity())
                        .setLabel("guide_boss_self")
                        .alwaysShow(true)
                        .addGuidePage(GuidePage.newInstance()
                                .addHighLight(web_login)
                                .setLayoutRes(R.layout.guide_boss_self_scan)).addGuidePage(GuidePage.newInstance()
                        .addHighLight(mAudit)
                        .setLayoutRes(R.layout.guide_boss_self_adult)).addGuidePage(GuidePage.newInstance()
                        .addHighLight(mMyCompany)
                        .setLayoutRes(R.layout.guide_boss_self_my_company))
                        .show();
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        // Refreshes on every resume, so returning from a child activity updates the page.
        freshPropertyInfo();
        setRedDot();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    /**
     * Hide and show transactions do not call onResume, so the page refetches the profile and badge
     * here when it becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            getUserInfo();
            setRedDot();
        }
    }

    /**
     * Reads "num" from LY, passes it to the host, and shows it on the dot when it is non-zero; for
     * example num 3 shows "3", and 0 hides the dot with INVISIBLE, which keeps its layout space.
     */
    public void setRedDot() {
        mMain.setSelfNum(sp.getInt("num",0));
        if (sp.getInt("num",0)!=0){
            mRed_dot.setVisibility(View.VISIBLE);
            mRed_dot.setText(sp.getInt("num",0)+"");
        }else {
            mRed_dot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Preferences, mPrompt and mMain are set before setBaseInfo and the network calls, which
     * depend on them.
     */
    private void init(View view) {
        hahaha = view.findViewById(R.id.hahaha);
        hahaha.setOnClickListener(this);
        sharedPreferences = getActivity().getSharedPreferences("infoEdit", Context.MODE_PRIVATE);
        isCheck = sharedPreferences.getBoolean("isCheck", false);
        sp = getActivity().getSharedPreferences("LY", Context.MODE_PRIVATE);
        mPrompt = new PromptDialog(getActivity(),R.style.prompt_dialog);
        // The host activity must implement IMainFragment, or this cast throws ClassCastException.
        mMain = (IMainFragment)getActivity();
        mStr = new StringBuffer();
        mSettings = view.findViewById(R.id.main_header_settings);
        mAvatar = view.findViewById(R.id.boss_self_avatar);
        web_login = view.findViewById(R.id.web_login);
        mName = view.findViewById(R.id.boss_self_name);
        tv_name = view.findViewById(R.id.tv_name);
        mBaseTitle = view.findViewById(R.id.header_title);
        mPublicJob = view.findViewById(R.id.boss_self_public_job);
        boss_self_help = view.findViewById(R.id.boss_self_help);
        mCollect = view.findViewById(R.id.boss_self_collects);
        mLeave_message = view.findViewById(R.id.boss_self_leave_message);
        mInterview = view.findViewById(R.id.boss_self_interview);
        mAdvice = view.findViewById(R.id.boss_self_advice);
        mRed_dot = view.findViewById(R.id.red_dot);
        mAudit = view.findViewById(R.id.tv_audit);
        mEditInfo = view.findViewById(R.id.iv_edit);
        mMyCompany = view.findViewById(R.id.boss_my_company);

        mBrowseNum = view.findViewById(R.id.tv_browse_num);
        mBeViewedNum = view.findViewById(R.id.tv_be_viewed_num);
        mChatNum = view.findViewById(R.id.tv_chat_num);

        mLlBrowse = view.findViewById(R.id.ll_browse);
        mLlBeViewed = view.findViewById(R.id.ll_be_viewed);
        mLlChat = view.findViewById(R.id.ll_chat);

        mLlBrowse.setOnClickListener(this);
        mLlBeViewed.setOnClickListener(this);
        mLlChat.setOnClickListener(this);

        mSettings.setOnClickListener(this);
        mPublicJob.setOnClickListener(this);
        boss_self_help.setOnClickListener(this);
        mCollect.setOnClickListener(this);
        mLeave_message.setOnClickListener(this);
        mInterview.setOnClickListener(this);
        mAdvice.setOnClickListener(this);
        web_login.setOnClickListener(this);
        mAudit.setOnClickListener(this);
        mEditInfo.setOnClickListener(this);
        mMyCompany.setOnClickListener(this);
        // Draws the cached data at once, then getUserInfo and getChatAndCollect replace it when
        // their replies arrive.
        setBaseInfo();
        getUserInfo();
        getChatAndCollect();
        propertyReceiver = new PropertyReceiver();
        // Registered on the activity and unregistered in onDestroy; each broadcast runs
        // freshPropertyInfo.
        getActivity().registerReceiver(propertyReceiver, new IntentFilter("Broadcast_UserProperty_Changed"));

    }

    /**
     * On a successful reply, the "data" map must hold all three count keys; each value is shown
     * through toString. A failure leaves the counters as they were.
     */
    private void getChatAndCollect() {
        CollectService.getChatAndCollect(new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                Map<String,Object> map = (Map<String,Object>)obj;
                if (httpSuccess(map)){
                    Map<String,Object> data = (Map<String,Object>)map.get("data");

                    mBrowseNum.setText(data.get("MyBrowserCount").toString());
                    mBeViewedNum.setText(data.get("ContraryMyBrowserCount").toString());
                    mChatNum.setText(data.get("MyCommunicateCount").toString());

                }
            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * 创建并显示弹窗
     */
    protected void initPopupWindow() {
        // 利用layoutInflater获得View
        View popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.pop_boss_self, null);

        // The last argument makes the popup focusable, so it takes key events such as back while
        // it is open.
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setAnimationStyle(R.style.view_anim);

        // 设置背景颜色
        ColorDrawable dw = new ColorDrawable(00000);

        // 设置SelectPicPopupWindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
        // Replaces the WRAP_CONTENT height passed to the constructor, so the popup fills the
        // screen.
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // An alpha of 1 leaves the window fully opaque; the dismiss listener sets the same value.
        backgroundAlpha(1f);
        popupWindow.setOnDismissListener(new popupDismissListener());

        // Returning false leaves each touch to normal handling, so the children's click listeners
        // still fire.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Tapping either the layout or the image closes the popup.
        ll_pop = popupWindowView.findViewById(R.id.ll_pop);
        iv_pop = popupWindowView.findViewById(R.id.iv_pop);

        ll_pop.setOnClickListener(v -> {
            popupWindow.dismiss();
        });

        iv_pop.setOnClickListener(v -> {
            popupWindow.dismiss();
        });


    }
    /**
     * Writes the whole mUserMap under "user_info", so any other unsaved changes in the map are
     * saved with it.
     */
    private void changeisFirst(){
        mUserMap.put("boss_first",false);
        SharedPreferencesUtils.write(mUserMap,getContext(),"user_info");
    }

    /**
     * 设置窗口背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the host window's alpha and adds FLAG_DIM_BEHIND; an alpha of 1f means no
        // transparency.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }


    /**
     * Reloads mUserMap on each call, so after setCacheUser it shows the merged data. The keys
     * avatar, title and name must be present.
     */
    public void setBaseInfo() {
        mBaseTitle.setText(com.liu.chat.act.R.string.self);
        mUserMap = UserInfoMapUtils.getInstance().getUserInfo(getActivity());

        ImageLoaderUtils.getInstance().displayAvatar(getContext(), mUserMap.get("avatar").toString(),mAvatar);
        freshPropertyInfo();
        // Builds the subtitle as "cp_sub_name | title"; for example "Sales" and "Manager" give
        // "Sales | Manager", and an empty cp_sub_name gives " | Manager".
        StringBuffer txt = new StringBuffer();
        if (mUserMap.containsKey("cp_sub_name")){
            String cp_sub = mUserMap.get("cp_sub_name").toString();

            if (!TextUtils.isEmpty(cp_sub)){
                txt.append(cp_sub);
            }
        }

        String title = mUserMap.get("title").toString();
        if (!TextUtils.isEmpty(title)){
            txt.append(" | ").append(title);
        }
        if (mUserMap.containsKey("isTourist")){
            isTourist = (boolean)mUserMap.get("isTourist");
        }
        // Tourists see a prompt to complete their info and a placeholder name in place of their
        // subtitle and name.
        if (isTourist){
            mName.setText("立即完善信息");
            tv_name.setText("游客");
        }else {
            mName.setText(txt);
            tv_name.setText(mUserMap.get("name").toString());
        }

        //认证状态 0 未认证 1 认证审核中 2 已认证
        if (mUserMap.containsKey("is_auth")){
            // Only 0, 1 and 2 change the label; any other value leaves its text and color
            // unchanged.
            int auth = Integer.parseInt(mUserMap.get("is_auth").toString());
            if (auth == 0){
                mAudit.setText("立即认证");
                mAudit.setTextColor(ContextCompat.getColor(getActivity(), com.liu.chat.act.R.color.blue));
            }else if (auth == 1){
                mAudit.setText("认证审核中");
                mAudit.setTextColor(ContextCompat.getColor(getActivity(), com.liu.chat.act.R.color.black));
            }else if (auth== 2){
                mAudit.setText("已认证");
                mAudit.setTextColor(ContextCompat.getColor(getActivity(), com.liu.chat.act.R.color.blue));
            }
        }
    }


    private void getUserInfo() {
        // The uid comes from the cache and must parse as an int. A ret of 0 stores the data,
        // caches it and redraws; any other ret shows the server's msg as a toast, and a failure is
        // silent.
        mUserMap = UserInfoMapUtils.getInstance().getUserInfo(getActivity());
        UserService.getUserInfo(Integer.parseInt(mUserMap.get("uid").toString()), new ThreadHandler.OnThreadHandlerListener() {

            @Override
            public void success(Object obj) {
                // A reply after the boss left the screen has no context to save or show it in.
                if (getActivity() == null) return;
                Map<String,Object> map = (Map<String,Object>)obj;
                int ret = Integer.parseInt(map.get("ret").toString());
                if (ret == 0){
                    mDataMap =  (Map<String,Object>)map.get("data");
                    setCacheUser();
                    setBaseInfo();
                }else {
                    ToastUtils.makeText(getActivity(),map.get("msg").toString(),true).show();
                }
            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * Updates the IM client's user so chat shows the new avatar and name, then merges the server
     * data over the cached map, where server values win, and saves it under "user_info".
     */
    private void setCacheUser() {
        String avatar = mDataMap.get("avatar").toString();
        String name = mDataMap.get("name").toString();
        User user = IMClientService.getInstance().getUser();
        if (user != null) {
            user.setAvatar(avatar);
            user.setName(name);
        }
        mUserMap.putAll(mDataMap);
        SharedPreferencesUtils.write(mUserMap, getActivity(), "user_info");
    }

    private void freshPropertyInfo() {
    }
    /**
     * Request 0 is shared by the editor, my company, settings and job list. Results: 30 fetches the profile anew, 50 reopens
     * login with the returned mobile, 51 closes the host, 45 refreshes the boss view. Results 50
     * and 141 need a non-null data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests other than 0 and 140 go to the ZXing parser in the else branch.
        if (requestCode == 0){
            if (resultCode == 30){
                getUserInfo();
            }else if (resultCode == 50){
                Intent intent = new Intent(getActivity(), LoginRegisterAct.class);
                intent.putExtra("type",1);

                intent.putExtra("mobile",data.getStringExtra("mobile"));
                // The login screen opens in mode 1 with the mobile number from the result, and
                // finish then removes this host from the back stack.
                startActivity(intent);
                animActIn();
                getActivity().finish();
            }else if (resultCode == 51){
                getActivity().finish();
            }else if (resultCode == 45){
                mMain.refreshBoss();
            }
        }else if (requestCode == 140 && resultCode == 141){
            // The guide returns whether it should be skipped next time; the choice is saved in
            // infoEdit and scanning starts at once.
            isCheck = data.getBooleanExtra("isCheck", false);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isCheck", isCheck);
            editor.apply();
            ScanCode();
        }else {
            // Returns null for requests that are not ZXing's; a null result or null contents, as
            // on a cancelled scan, is ignored.
            final IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (intentResult == null || intentResult.getContents() == null) {
                return;
            } else {
                String ScanResult = intentResult.getContents();
                WebLogin(ScanResult);
            }
        }

    }
    @Override
    public void onClick(View v) {
        // BossCollectAct opens with type 1 for browsed, 2 for viewed me, 3 for favorites and 5 for
        // chats.
        switch(v.getId()){
            case R.id.iv_edit:
                Intent intent = new Intent(getActivity(), BossUserInfoAct.class);
                startActivityForResult(intent,0);
                animActIn();
                break;

            case R.id.tv_audit:
                // is_auth is read again here and must be present; only 0 opens the audit form,
                // while 1 (under review) and 2 (verified) do nothing.
                int auth = Integer.parseInt(mUserMap.get("is_auth").toString());

                if (auth == 0){
                    startActivity(new Intent(getActivity(), BossInfoAuditAct.class));
                    animActIn();
                }

                break;

            case R.id.ll_browse:
                intent = new Intent(getActivity(), BossCollectAct.class);
                intent.putExtra("type",1);
                startActivity(intent);
                animActIn();
                break;

            case R.id.ll_be_viewed:
                intent = new Intent(getActivity(), BossCollectAct.class);
                intent.putExtra("type",2);
                startActivity(intent);
                animActIn();
                break;
            case R.id.ll_chat:
                intent = new Intent(getActivity(), BossCollectAct.class);
                intent.putExtra("type",5);
                startActivity(intent);
                animActIn();
                break;

            case R.id.boss_self_public_job://发布职位
                // Tourists are sent to the profile editor before they can manage jobs.
                if (isTourist){
                    touristGoEdit();
                }else {
                    intent = new Intent(getActivity(), BossJDListAct.class);
                    startActivityForResult(intent, 0);
                    animActIn();
                }

                break;
            case R.id.boss_self_collects://收藏
                intent = new Intent(getActivity(), BossCollectAct.class);
                intent.putExtra("type",3);
                startActivity(intent);
                animActIn();
                break;
            case R.id.boss_my_company:
                // Sends the server data with type 160 under request 0; a non-tourist tap before
                // mDataMap arrives falls through both branches and does nothing.
                if (mDataMap!=null && !isTourist){
                    intent = new Intent(getActivity(), BossCompanyDetailAct.class);
                    intent.putExtra("map", (Serializable) mDataMap);
                    intent.putExtra("type", 160);
                    startActivityForResult(intent, 0);
                    animActIn();
                }else if (isTourist){
                    touristGoEdit();
                }

                break;
            case R.id.boss_self_leave_message://留言
                // Clears the dot and the host badge on screen only; the stored num in LY is not
                // written here.
                mRed_dot.setVisibility(View.INVISIBLE);
                mMain.setSelfNum(0);
                intent = new Intent(getActivity(), LeaveMeassageActivity.class);
                startActivity(intent);
                animActIn();
                break;
            case R.id.boss_self_interview:
                intent = new Intent(getActivity(), InviteListAct.class);
                startActivity(intent);
                animActIn();
                break;
            case R.id.hahaha:
                Intent intent1 = new Intent(getActivity(), OtherLoginAct.class);
                startActivity(intent1);
                break;
            case R.id.boss_self_advice:
                startActivity(new Intent(getActivity(), AdviceAct.class));
                break;
            case R.id.boss_self_help:
                help();
                break;
            case R.id.main_header_settings:
                Intent intent2 = new Intent(getActivity(), SettingsAct.class);
                startActivityForResult(intent2, 0);
                animActIn();
                break;
            case R.id.web_login:
                // Skips the guide when isCheck is saved; otherwise the guide opens under request
                // 140, whose result 141 starts the scan.
                if (isCheck){
                    // 启动二维码
                    ScanCode();
                }else {
                    Intent scan_code_guide = new Intent(getActivity(), ScanCodeGuideAct.class);
                    startActivityForResult(scan_code_guide, 140);
                    animActIn();
                }
                break;
        }
    }

    /**
     * Uses request 0, so a result of 30 from the editor refetches the profile.
     */
    private void touristGoEdit() {
        ToastUtils.makeText(getActivity(),"请先完善信息！",true).show();
        Intent intent = new Intent(getActivity(), BossUserInfoAct.class);
        startActivityForResult(intent,0);
        animActIn();
    }

    /**
     * The prompt shows while the request runs and is dismissed on both paths; WebViewAct opens
     * only if the fragment is still attached and the reply is a success.
     */
    private void help() {
        mPrompt.setText(com.liu.chat.act.R.string.ing_get);
        mPrompt.show();
        ConfigService.help(new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                mPrompt.dismiss();
                Map<String, Object> map = (Map<String, Object>) obj;
                if (getActivity() != null && httpSuccess(map)) {
                    Intent intent = new Intent(getActivity(), WebViewAct.class);
                    intent.putExtra("map", (Serializable) map.get("data"));
                    startActivity(intent);
                    animActIn();
                }
            }

            @Override
            public void failure() {
                mPrompt.dismiss();
                httpFailure();
            }
        });
    }


    @Override
    public void onDestroy() {
        // Unregisters the two receivers registered when the view was created.
        getActivity().unregisterReceiver(propertyReceiver);
        getActivity().unregisterReceiver(mTouristReceiver);
        super.onDestroy();
    }

    private void ScanCode() {
        // forSupportFragment sends the scan result back to this fragment's onActivityResult; the
        // scan accepts any code type, allows rotation and uses WebScanLoginAct as the capture
        // screen.
        IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(BossSelfFragment.this);
        intentIntegrator
                .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .setPrompt("在电脑浏览器中打开 \n www.web-login.example/a \n 并扫描页面中的二维码登录网页版操作")
                .setOrientationLocked(false)
                .setCaptureActivity(WebScanLoginAct.class)
                .initiateScan();
    }

    private void WebLogin(String scanResult) {
        showPrompt(com.liu.chat.act.R.string.ing_login);
        // Reads uid from a fresh cache read rather than from mUserMap; success only closes the
        // prompt, while failure also reports through httpFailure.
        String uId = UserInfoMapUtils.getInstance().getUserInfo(getContext()).get("uid").toString();
        ResumeService.WebLogin(uId,scanResult, new ThreadHandler.OnThreadHandlerListener() {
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

    /**
     * Acts only while the page is still a tourist: it clears the flag, reloads and redraws the
     * header, and asks the host to refresh the boss view. setBaseInfo then reapplies any isTourist
     * value still in the cache.
     */
    private class TouristReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("update.home.view.isTourist.boss".equals(action) && isTourist){
                isTourist = false;
                mUserMap = UserInfoMapUtils.getInstance().getUserInfo(getActivity());
                setBaseInfo();
                mMain.refreshBoss();
            }
        }
    }

    /**
     * Listens for "Broadcast_UserProperty_Changed" and reruns freshPropertyInfo.
     */
    class PropertyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            freshPropertyInfo();
        }
    }
    /**
     * Restores full window opacity whenever the popup closes.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }
}
