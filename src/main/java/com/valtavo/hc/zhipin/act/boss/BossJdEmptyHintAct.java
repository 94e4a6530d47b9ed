/*
 * Shown when the boss has no published job descriptions, this full-screen hint offers two choices:
 * publish on the phone or log in to the web version by scanning a QR code. The phone choice opens
 * the editor for a new job and passes along whether the caller came from the resume detail flow.
 * The web choice uses the same "isCheck" guide gate as BossJDListAct. A publish result of 40 or a
 * cancelled child screen closes this screen, and so does a successful web login; every exit slides
 * downward.
 */
package com.valtavo.hc.zhipin.act.boss;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.ScanCodeGuideAct;
import com.valtavo.hc.zhipin.act.WebScanLoginAct;
import com.valtavo.hc.zhipin.cache.JdListCache;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.HashMap;

public class BossJdEmptyHintAct extends BaseAct implements View.OnClickListener{
    private SharedPreferences sharedPreferences;
    private boolean isCheck;
    private ImageView iv_back,iv_hint,iv_sj,iv_pc;
    /**
     * Read from the "isRsDetail" intent extra; it swaps the hint image and is forwarded to the
     * editor as "isGoRs".
     */
    private boolean isRsDetail;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the layout is drawn behind transparent system bars; on KitKat only
        // translucent bars are available, so those flags are used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decor = this.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // getActionBar returns null when the theme has no action bar, so it is hidden only if
        // present.
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.hide();
        }
        setContentView(R.layout.activity_boss_jd_empty_hint);
        // Swipe-back is turned off for this screen, so it closes only through its buttons or child
        // results.
        closeSwipeBack();
        init();
    }

    private void init() {

        sharedPreferences = this.getSharedPreferences("infoEdit2", Context.MODE_PRIVATE);
        isCheck = sharedPreferences.getBoolean("isCheck", false);

        isRsDetail = getIntent().getBooleanExtra("isRsDetail",false);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_hint = (ImageView) findViewById(R.id.iv_hint);
        iv_sj = (ImageView) findViewById(R.id.iv_sj);
        iv_pc = (ImageView) findViewById(R.id.iv_pc);
        iv_back.setOnClickListener(this);
        iv_sj.setOnClickListener(this);
        iv_pc.setOnClickListener(this);
        if (isRsDetail) iv_hint.setImageResource(R.drawable.boss_jd_empty_hint_rs);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_sj:
                Intent intent = new Intent(this, BossJDEditAct.class);
                // Type 40 with an empty map is the new-job mode of the editor, the same as in
                // BossJDListAct.
                intent.putExtra("type", 40);
                intent.putExtra("map",new HashMap<String,Object>());
                intent.putExtra("isGoRs",isRsDetail);
                startActivityForResult(intent, 0);
                animActIn();
                break;
            case R.id.iv_pc:
                if (isCheck){
                    ScanCode();
                }else {
                    Intent intent1 = new Intent(BossJdEmptyHintAct.this, ScanCodeGuideAct.class);
                    startActivityForResult(intent1, 140);
                    animActIn();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The order of these checks matters. The guide result is handled first, then result 40
        // from any request. A result of 0 (RESULT_CANCELED) from any child, including backing out
        // of the editor, the guide or the scanner, closes this screen. So only non-zero codes such
        // as RESULT_OK (-1) reach the scan parsing branch.
        if(requestCode == 140 && resultCode == 141){//扫码认证登录
            isCheck = data.getBooleanExtra("isCheck",false);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isCheck",isCheck);
            editor.apply();
            ScanCode();
        }else if (resultCode == 40) {
            JdListCache.getInstance().setJdList(null);
            // Result 45 tells the caller that the job list changed.
            setResult(45);
            this.finish();
        }else if (resultCode == 0){
            finish();
        } else{
            //二维码扫描purpose
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() != null) {
                    String ScanResult = result.getContents();
                    WebLogin(ScanResult);
                }
            }
        }
    }
    /**
     * 扫码认证 扫码登录
     */
    private void ScanCode() {

        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator
                .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .setPrompt("在电脑浏览器中打开 \n www.webapp.example/a \n 并扫描页面中的二维码登录网页版操作")
                .setOrientationLocked(false)
                .setCaptureActivity(WebScanLoginAct.class).initiateScan(); // 初始化扫描

    }
    /**
     * 上传到服务器，网页登陆
     */
    private void WebLogin(String ScanResult) {
        showPrompt(R.string.ing_login);
        // The uid is read from the user info on each login attempt.
        String uId = UserInfoMapUtils.getInstance().getUserInfo(this).get("uid").toString();
        ResumeService.WebLogin(uId, ScanResult, new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                dismissPrompt();
                // A successful web login also closes this hint screen.
                finish();
            }

            @Override
            public void failure() {
                dismissPrompt();
                httpFailure();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The screen slides out toward the bottom instead of using the default transition.
        overridePendingTransition(0, R.anim.slide_out_top_to_bottom);
    }
}
