/*
 * Single-field text editor screen that callers open with an int "type" extra and a prefilled
 * "content" extra. The type picks the layout, hint, length limit and which header buttons show.
 * While the user types, a watcher recounts a weighted length into len, updates the "len / size"
 * counter and, for job-title style types, fetches keyword suggestions into a list shown under the
 * field. Saving normally returns the trimmed text through setResult, with the type as the result
 * code, and closes. Type 36 instead saves the user profile, then creates a resume from the
 * registration data passed in, and ends with a choice to continue to education editing or go home.
 */
package com.valtavo.hc.zhipin.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.worker.WorkerEduEditAct;
import com.valtavo.hc.zhipin.adapter.RecommendAdapter;
import com.valtavo.hc.zhipin.dialog.ConfirmDialog;
import com.valtavo.hc.zhipin.dialog.ContinueResumeDialog;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.DensityUtils;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.view.ShowAllListView;
import com.liu.chat.entity.User;
import com.liu.chat.service.IMClientService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as its own click listener for the header buttons and camera row, its own item listener
 * for suggestions, and its own confirm listener for the type 1111 dialog.
 */
public class InfoEditAct extends BaseAct implements OnClickListener, OnItemClickListener, ConfirmDialog.OnConfirmDialogListener {

    private View mBaseBack;
    private TextView mBaseSave;
    private EditText mInputContent;
    private TextView mLimitWord;
    private CheckBox mCheckCp;
    /**
     * Set twice, in onCreate and again in setInfo, from the same extra; it is -1 when the extra is
     * absent.
     */
    private int type;
    /**
     * Character limit set by setLimit; -1 means the type set no limit, and then the watcher skips
     * every counter and button update.
     */
    private int size = -1;
    /**
     * Weighted length from getLength, refreshed by the watcher on each edit and compared with size
     * when saving.
     */
    private int len;
    /**
     * Scratch buffer reused for the counter text and the limit toast; each use clears it with
     * setLength(0) first.
     */
    private StringBuffer mSb;
    private TextView mTitle;
    private LinearLayout lv_camera;
    private SharedPreferences sharedPreferences;
    /**
     * Whether the scan guide has been completed, persisted under "isCheck" in the "infoEdit"
     * preferences; when true, the camera row returns at once.
     */
    private boolean isCheck;
    private RecommendAdapter mRecommendAdapter;
    /**
     * Backs the suggestion grid; the adapter holds this same list, so the list is cleared and
     * refilled in place and then notified.
     */
    private List<String> mRecommendList = new ArrayList<>();
    private String searchKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeSwipeBack();

        // Analytics debug mode and duration tracking are switched on at every create.
        MobclickAgent.setDebugMode( true );
        MobclickAgent.openActivityDurationTrack(true);

        // Read before choosing a layout, because types 88 and 36 use info_edit_about and every
        // other type uses info_edit.
        type = getIntent().getIntExtra("type", -1);

        if (type == 88) {
            setContentView(R.layout.info_edit_about);
            mTitle = (TextView) findViewById(R.id.header_title);
            mTitle.setText("自我介绍");
        } else if (type == 36) {
            // Only type 36 receives these maps; updateUserInfo, create and showDialog read them
            // later, so they must be present for that type.
            registerData = (Map<String, Object>) getIntent().getSerializableExtra("registerData");
            mUserMap = (Map<String, Object>) getIntent().getSerializableExtra("mUserMap");
            isFromJd = getIntent().getBooleanExtra("isFromJd", false);
            setContentView(R.layout.info_edit_about);
            tv_self_assessment = (TextView) findViewById(R.id.tv_self_assessment);
            iv_progressbar = (ImageView) findViewById(R.id.iv_progressbar);
            v_view = (View) findViewById(R.id.v_view);
            tv_self_assessment.setVisibility(View.VISIBLE);
            iv_progressbar.setVisibility(View.VISIBLE);
            v_view.setVisibility(View.VISIBLE);
        } else {
            setContentView(R.layout.info_edit);
            if (type == 16) {
                mTitle = (TextView) findViewById(R.id.header_title);
                mTitle.setText("公司简介");
                lv_camera = (LinearLayout) findViewById(R.id.lv_camera);
                lv_camera.setVisibility(View.VISIBLE);
                lv_camera.setOnClickListener(this);
            }
        }
        // Loaded before init, because a type 16 camera row click branches on isCheck.
        sharedPreferences = getSharedPreferences("infoEdit", MODE_PRIVATE);
        isCheck = sharedPreferences.getBoolean("isCheck", false);
        init();
    }

    /**
     * Forwarded to the education editor, and decides whether the broadcast carries the "id" extra.
     */
    private boolean isFromJd;

    // 是否有保存成功的标志
    private boolean isOk;

    // 简历id
    private int resumeId;
    private View v_view;
    private ImageView iv_progressbar;
    private TextView tv_self_assessment;


    /**
     * 弹出选择dialog
     */
    private void showDialog() {
        // Shown only after create succeeds; each button dismisses the dialog, opens the next
        // screen and finishes this one.
        final ContinueResumeDialog dialog = new ContinueResumeDialog(this);
        dialog.setOnNegativeListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(InfoEditAct.this, MainAct.class);
            startActivity(intent);
            animActIn();
            finish();
        });
        dialog.setOnPositiveListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(InfoEditAct.this, WorkerEduEditAct.class);
            intent.putExtra("rs_id", resumeId);
            // isYjs is set only when registerData holds a work_state whose string form parses to
            // 2; a non-numeric value throws NumberFormatException.
            if(registerData.containsKey("work_state")
                    && (Integer.parseInt(registerData.get("work_state").toString()) == 2)) {
                intent.putExtra("isYjs", true);
            }
            intent.putExtra("isFromJd", isFromJd);
            startActivity(intent);
            animActIn();
            finish();
        });
        dialog.show();
    }

    /**
     * Tells receivers of the "update.home.view.isTourist" action that the user is no longer a
     * tourist; with isFromJd, the incoming "id" extra is passed through.
     */
    private void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction("update.home.view.isTourist");
        intent.putExtra("isTourist", false);
        if (isFromJd) intent.putExtra("id", getIntent().getStringExtra("id"));
        sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Order matters: the watcher is attached before setInfo fills the field, so that setText
     * already computes len, which setLimit then shows in the counter.
     */
    private void init() {
        mSb = new StringBuffer();
        mBaseBack = (View) findViewById(R.id.header_back);
        mBaseSave = (TextView) findViewById(R.id.header_save);
        mLimitWord = (TextView) findViewById(R.id.info_edit_prompt);
        mCheckCp = (CheckBox) findViewById(R.id.info_edit_check);
        mInputContent = (EditText) findViewById(R.id.info_edit_content);
        mInputContent.setSingleLine(true);

        // Asks for the keyboard once, after a 500 ms delay; the timer cancels itself after that
        // single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mInputContent.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mInputContent, 0);
                timer.cancel();
            }
        }, 500);

        mBaseBack.setOnClickListener(this);
        mBaseSave.setOnClickListener(this);
        setTextListener();
        setInfo();
        mBaseSave.setText(R.string.finish);
        // For most types, save stays hidden until the watcher sees non-empty text within the
        // limit. Types 36 and 88 keep it shown, and type 16 turns it back on below.
        if (type != 36 && type != 88) mBaseSave.setVisibility(View.GONE);

        if (type == 36) {
            // Type 36 is the last registration step, so back is hidden; onClick also refuses back
            // with a toast if the button shows again.
            mBaseBack.setVisibility(View.GONE);
        }


        if (type == 16) {
            mBaseSave.setVisibility(View.VISIBLE);
        }

        if (type == 11 || type == 1111) {
            // For 11 and 1111 the caller must supply "cateList"; those entries fill the grid
            // before any search, with an empty user input.
            mRecommendList.addAll(getIntent().getStringArrayListExtra("cateList"));
            ShowAllListView gridView = (ShowAllListView) findViewById(R.id.recommand_item_grid);
            mRecommendAdapter = new RecommendAdapter(mRecommendList, this);
            mRecommendAdapter.setUserInput("");
            gridView.setAdapter(mRecommendAdapter);
            gridView.setOnItemClickListener(this);
        }
    }

    private void setTextListener() {
        mInputContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // len is recomputed even when no limit is set, so later reads of len match the
                // current text.
                len = getLength();

                // Nothing below runs while size is -1. That holds for any type without a setLimit
                // branch, and during setInfo's first setText.
                if (size != -1) {
                    mSb.setLength(0);
                    mSb.append(len).append(" / ").append(size);
                    mLimitWord.setText(mSb.toString());

                    // Over the limit, the counter turns red and the save button keeps its earlier
                    // visibility; the save click checks len again.
                    if (len > size) {
                        mLimitWord.setTextColor(getResources().getColor(R.color.red_));
                    } else {
                        mLimitWord.setTextColor(getResources().getColor(R.color.blue));

                        if (len > 0) {
                            mBaseSave.setVisibility(View.VISIBLE);
                            searchKey = mInputContent.getText().toString();
                            // For these types, each non-empty edit within the limit sends a
                            // request with the current text as searchKey.
                            if (type == 2 || type == 83 || type == 11 || type == 1111 || type == 93 || type == 92) searchRecommend();

                        } else {
                            // Empty text hides save except for types 36 and 16, and shows back
                            // unless the type is 88; for type 36 this reveals the back button that
                            // init hid.
                            if (type != 36 && type != 16) mBaseSave.setVisibility(View.GONE);
                            if (type != 88) {
                                mBaseBack.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }

    private void searchRecommend() {
        // The reply is handled in listener, which filters against the searchKey field as it stands
        // when the reply is processed.
        JDService.getRecommend(searchKey, listener);
    }


    private ThreadHandler.OnThreadHandlerListener listener = new ThreadHandler.OnThreadHandlerListener() {
        @Override
        public void success(Object obj) {
            // When httpSuccess holds, the list is cleared first and refilled only if "data" is a
            // string; otherwise the old entries stay.
            Map<String, Object> map = (Map<String, Object>) obj;
            if (httpSuccess(map)) {
                mRecommendList.clear();
                if (map.get("data") instanceof String) {
                    String data = (String) map.get("data");
                    try {
                        // 目前后台返回的data里面将n条数据放在一个数组里
                        // 前台需要将数组中的数据解析出来
                        JSONArray array = new JSONArray(data);
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                // 推荐的关键字中不要与用户当前输入的一致
                                if (!array.getString(i).equals(searchKey))
                                    mRecommendList.add(array.getString(i));
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed array stops parsing; entries added before the error stay in
                        // the list.
                        e.printStackTrace();
                    }

                }
            }
            // The grid is refreshed on every success callback, even when the list was left
            // untouched.
            freshRecommend();
        }

        @Override
        public void failure() {
            // A failed request only shows a timeout toast; the list and adapter keep their
            // previous contents.
            ToastUtils.makeText(InfoEditAct.this, R.string.timeout, true).show();
        }
    };

    /**
     * Types 2, 83, 92 and 93 also search but never build an adapter in init, so their first reply
     * creates one here. Later replies pass the new searchKey to the existing adapter and redraw
     * it.
     */
    private void freshRecommend() {
        if (mRecommendAdapter == null) {
            ShowAllListView gridView = (ShowAllListView) findViewById(R.id.recommand_item_grid);
            mRecommendAdapter = new RecommendAdapter(mRecommendList, this);
            mRecommendAdapter.setUserInput(searchKey);
            gridView.setAdapter(mRecommendAdapter);
            gridView.setOnItemClickListener(this);
        } else {
            mRecommendAdapter.setUserInput(searchKey);
            mRecommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Weighted length: ASCII letters count half, rounded up as a group, and every other char,
     * digits included, counts as one. Example: "abc中 " has three letters and two other chars,
     * giving 2 + 2 = 4.
     */
    private int getLength() {
        String result = mInputContent.getText().toString();
        char[] arrs = result.toCharArray();
        int cLen = 0;
        int len = 0;

        for (char c : arrs) {
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                cLen++;
            } else {
                len++;
            }
        }

        // An odd letter count rounds up: 5 letters give 5/2+1 = 3, and 4 letters give 2.
        len += cLen % 2 == 1 ? cLen / 2 + 1 : cLen / 2;

        return len;
    }

    /**
     * Needs a non-null "content" extra, because its length places the cursor at the end; the
     * setText call runs the watcher before any limit exists.
     */
    private void setInfo() {
        Intent intent = getIntent();
        String content = intent.getStringExtra("content");
        mInputContent.setText(content);
        mInputContent.setSelection(content.length());
        if ("".equals(content)) {
            mBaseSave.setVisibility(View.VISIBLE);
        }

        // A "visible" extra of 0 or 1 shows the checkbox unchecked or checked; any other value
        // leaves the layout's default.
        int visible = intent.getIntExtra("visible", -1);
        if (visible == 0) {
            mCheckCp.setVisibility(View.VISIBLE);
            mCheckCp.setChecked(false);
        } else if (visible == 1) {
            mCheckCp.setVisibility(View.VISIBLE);
            mCheckCp.setChecked(true);
        }

        type = intent.getIntExtra("type", -1);

        // Types without a case here keep size at -1, so the watcher never updates the counter or
        // the buttons for them.
        switch (type) {
            case 2:// 期望职位上限10
                mInputContent.setHint(R.string.job_name_hint);
                setLimit(10);
                break;
            case 6:
                setContentHeight();
                mInputContent.setHint(R.string.job_require_hint);
                setLimit(180);
                break;
            case 10:// 个人签名上限6
            case 70:
                mInputContent.setHint(R.string.personal_name_);
                setLimit(6);
                break;
            // Types 11 and 1111 set the title and then fall through to the type 93 setup, with
            // limit 10 and the suggestion area visible.
            case 11: // 职位名
            case 1111:
                mTitle = (TextView) findViewById(R.id.header_title);
                mTitle.setText("职位名称");
            case 93:
                final String txt = intent.getStringExtra("subName");
                if (!TextUtils.equals(txt, null)) {
                    mSb.setLength(0);
                    mSb.append(txt).append(getResources().getString(R.string.personal_position));
                }

                mInputContent.setHint(R.string.personal_position_);
                setLimit(10);
                // Only types 11, 1111 and 93 show the suggestion area.
                findViewById(R.id.recommand_layout).setVisibility(View.VISIBLE);
                break;
            case 12: // 上限是6个字
                mInputContent.setHint(R.string.personal_company_simple_);
                setLimit(6);
                break;
            case 14: // 上限18
                mInputContent.setHint(R.string.personal_company_);
                setLimit(18);
                break;
            case 92:// 上限12
                mInputContent.setHint(R.string.personal_position_);
                setLimit(12);
                break;
            case 15:
                setContentHeight();
                mInputContent.setHint(R.string.personal_company_address_);
                setLimit(50);
                break;
            case 16:
                setContentHeight();
                mInputContent.setHint(R.string.personal_company_intro_);
                setLimit(300);
                break;
            case 19: // 简历里面的邮箱长度是50
                mInputContent.setHint(R.string.personal_company_email_);
                setLimit(50);
                break;
            case 36:
                setContentHeight();
                mInputContent.setHint(R.string.resume_input_self_intro);
                setLimit(180);
                break;
            case 83:
                mInputContent.setHint(R.string.resume_title_hint);
                setLimit(10);
                break;
            case 88:
                setContentHeight();
                mInputContent.setHint(R.string.resume_input_self_intro);
                setLimit(180);
                break;
            case 94://提交工作经历
                mInputContent.setHint(R.string.personal_company_);
                setLimit(18);
                // Type 94 always shows the checkbox, whatever the "visible" extra said, so its
                // state is returned on save.
                mCheckCp.setVisibility(View.VISIBLE);
                break;
            case 103:
                mInputContent.setHint(R.string.education_school_hint);
                setLimit(12);
                break;
            case 104:
                mInputContent.setHint(R.string.education_profession_hint);
                setLimit(12);
                break;
        }
    }

    /**
     * The counter shows the current len against the new limit, for example "0 / 10" for an empty
     * field with limit 10.
     */
    private void setLimit(int size) {
        this.size = size;
        mSb.setLength(0);
        mSb.append(len).append(" / ").append(size);
        mLimitWord.setText(mSb.toString());
    }

    /**
     * Turns the field into a top-aligned, multi-line box 200dp tall, undoing the single-line mode
     * set in init; used for types 6, 15, 16, 36 and 88.
     */
    private void setContentHeight() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2Px(this, 200));
        params.weight = 1;
        params.topMargin = DensityUtils.dp2Px(this, 10);
        mInputContent.setLayoutParams(params);
        mInputContent.setSingleLine(false);
        mInputContent.setGravity(Gravity.TOP);
    }

    @Override
    public void finish() {
        // Every exit path, including result returns and dialog cancel, passes through here and
        // plays the exit animation.
        super.finish();
        animActOut();
    }


    /**
     * Does nothing when the window's soft input mode is STATE_HIDDEN or when no view has focus.
     */
    protected void hideSoftInputView() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
            if (getCurrentFocus() != null && manager != null)
                manager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    protected void showSoftInputView() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
            if (getCurrentFocus() != null && manager != null)
                manager.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }


    /**
     * Public with a single View parameter, the form a layout onClick attribute needs; it hides the
     * keyboard before showing the help overlay.
     */
    public void showHelp(View view) {
        hideSoftInputView();
        findViewById(R.id.help_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showHelp: forces the keyboard back for the focused view and hides the overlay.
     */
    public void disHelp(View view) {
        showSoftInputView();
        findViewById(R.id.help_layout).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // Type 36 refuses to go back and shows an encouraging toast instead.
                if (type == 36) {
                    ToastUtils.makeText(this, "这是最后一步了，加油哦~", true).show();
                } else {
                    finish();
                }
                break;
            case R.id.header_save:
                String txt = mInputContent.getText().toString().trim();
                // Text within the limit goes on. Example: len 11 with size 10 shows a toast built
                // from two string resources around the number 10.
                if (len <= size) {
                    if (type == 19 && !txt.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$")) {
                        ToastUtils.makeText(this, "请输入合法邮箱！", true).show();
                        return;
                    }

                    // Type 1111 asks for confirmation first, and confirm sends the result.
                    if (type == 1111) {
                        showPostDialog(txt);
                        break;
                    }

                    if (type == 36) {
                        // The 8-character minimum uses String length of the trimmed text, not the
                        // weighted len.
                        if (txt.length() < 8) {
                            ToastUtils.makeText(this, "自我介绍不少于8个字", true).show();
                            return;
                        }
                        // Type 36 sets no result here; updateUserInfo and create finish the step.
                        updateUserInfo(txt);
                        return;
                    }

                    if (type == 88) {
                        if (txt.length() < 8) {
                            ToastUtils.makeText(this, "自我介绍不少于8个字", true).show();
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("result", txt);
                        // The result code is the type itself, so the caller can tell which field
                        // came back.
                        setResult(type, intent);
                        finish();
                        break;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("result", txt);
                    // "visible" is returned as a boolean only when the checkbox is shown.
                    if (mCheckCp.getVisibility() == View.VISIBLE) {
                        intent.putExtra("visible", mCheckCp.isChecked());
                    }
                    setResult(type, intent);
                    finish();
                } else {
                    mSb.setLength(0);
                    mSb.append(getResources().getString(R.string.limit_)).append(size).append(getResources().getString(R.string.limit_num));
                    ToastUtils.makeText(this, mSb.toString(), true).show();
                }
                break;
            case R.id.lv_camera:
                String txt2 = mInputContent.getText().toString().trim();
                // The camera row uses the same limit check. Once the scan guide is done, isCheck
                // lets it return at once, with isCamera set for type 16.
                if (len <= size) {
                    if (isCheck) {
                        Intent intent = new Intent();
                        intent.putExtra("result", txt2);
                        if (type == 16) {
                            intent.putExtra("isCamera", true);
                        }
                        setResult(type, intent);
                        finish();
                    } else {
                        Intent intent = new Intent(InfoEditAct.this, ScanCodeGuideAct.class);
                        // Request code 140 is answered in onActivityResult.
                        startActivityForResult(intent, 140);
                    }
                } else {
                    mSb.setLength(0);
                    mSb.append(getResources().getString(R.string.limit_)).append(size).append(getResources().getString(R.string.limit_num));
                    ToastUtils.makeText(this, mSb.toString(), true).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 141 from the scan guide counts. Its isCheck is saved so later clicks skip
        // the guide, and the current text is returned the same way the camera row returns it.
        if (requestCode == 140 && resultCode == 141) {
            isCheck = data.getBooleanExtra("isCheck", false);
            Editor editor = sharedPreferences.edit();
            editor.putBoolean("isCheck", isCheck);
            editor.apply();
            Intent intent = new Intent();
            intent.putExtra("result", mInputContent.getText().toString().trim());
            if (type == 16) {
                intent.putExtra("isCamera", true);
            }
            setResult(type, intent);
            finish();
        }
    }

    /**
     * Column names passed with mUserMap to checkUpdateInfo when the profile is saved.
     */
    private String[] mUserColumns = new String[]{"name", "sex", "avatar", "is_fill_user"};
    private Map<String, Object> mUserMap;
    private Map<String, Object> registerData;

    /**
     * 更新用户信息
     */
    private void updateUserInfo(final String self_summary) {
        // Step one of a type 36 save: sets the avatar from sex, where any value other than "男"
        // gets the second image, marks the profile filled, and calls create only after the update
        // succeeds.
        showPrompt(R.string.ing_save);
        // mUserMap must hold "sex"; a missing key throws on toString.
        if(mUserMap.get("sex").toString().equals("男")) {
            mUserMap.put("avatar", "http://avatar-cdn.example/v6.png");
        } else {
            mUserMap.put("avatar", "http://avatar-cdn.example/1_bd7934a5488b1ccf21d7.jpeg");
        }
        mUserMap.put("is_fill_user", 1);

        Map<String, Object> map = checkUpdateInfo(mUserMap, mUserColumns);
        UserService.updateUserInfo(map, new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                Map<String, Object> map = (Map<String, Object>) obj;
                if (httpSuccess(map)) {
                    setCacheUser();
                    create(self_summary);
                } else {
                    dismissPrompt();
                    // The filled flag goes back to 0 on a rejected update, as it does on a failed
                    // request below.
                    mUserMap.put("is_fill_user", 0);
                }
            }

            @Override
            public void failure() {
                dismissPrompt();
                httpFailure();
                mUserMap.put("is_fill_user", 0);
            }
        });
    }

    private void setCacheUser() {
        // Copies the new avatar and name into the chat client's cached user, when there is one;
        // mUserMap must hold both keys.
        String avatar = mUserMap.get("avatar").toString();
        String name = mUserMap.get("name").toString();
        User user = IMClientService.getInstance().getUser();
        if(user != null) {
            user.setAvatar(avatar);
            user.setName(name);
        }
    }


    private void create(final String self_summary) {
        // Step two: adds the summary to registerData and sends it to create the resume; the prompt
        // from updateUserInfo stays up until this reply.
        registerData.put("self_summary", self_summary);
        ResumeService.create(registerData, new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                Map<String, Object> map = (Map<String, Object>) obj;
                if (httpSuccess(map)) {
                    isOk = true;
                    dismissPrompt();
                    // 解析简历id
                    Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                    // The reply's data map must hold an id; it becomes resumeId, which showDialog
                    // passes to the education editor as rs_id.
                    resumeId = Integer.parseInt(dataMap.get("id").toString());

                    // 把简历id放入注册数据中
                    registerData.put("id", resumeId);
                    mUserMap.put("resume_id", resumeId);
                    mUserMap.put("isTourist", false);
                    mUserMap.put("is_fill_user", 1);
                    // 保存简历id和isTourist
                    SharedPreferencesUtils.write(mUserMap, InfoEditAct.this, "user_info");
                    // 将是否首次进入设为true
                    SharedPreferences sharedPreferences = getSharedPreferences("workHome", MODE_PRIVATE);
                    Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isFirst", true);
                    editor.apply();
                    // 通知首页修改数据
                    sendBroadcast();
                    // 弹出选择dialog
                    showDialog();
                } else {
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


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Setting the chosen text fires the watcher, which recounts len and may start a new search
        // with that text.
        String value = (String) parent.getAdapter().getItem(position);
        // Empty suggestions are ignored.
        if (!TextUtils.isEmpty(value)) {
            mInputContent.setText(value);
        }
    }
    private String post ="";

    private ConfirmDialog mConfirm;

    /**
     * 显示对话框
     */
    private void showPostDialog(String txt) {
        // Kept in post because confirm runs later, from the dialog callback, after txt is out of
        // scope.
        this.post = txt;
        mConfirm = new ConfirmDialog(this, R.style.prompt_dialog);
        mConfirm.setOnConfirmDialogListener(this);
        mConfirm.setConfirmText(R.string.edit_rs_post_ok);
        mConfirm.setContentText(R.string.edit_rs_post);
        mConfirm.show();
    }

    @Override
    public void confirm() {
        Intent intent = new Intent();
        intent.putExtra("result", post);
        if (mCheckCp.getVisibility() == View.VISIBLE) {
            intent.putExtra("visible", mCheckCp.isChecked());
        }
        setResult(type, intent);
        finish();
    }

    @Override
    public void cancel() {
        // Closes the screen without setting a result, so the caller gets the Activity default.
        finish();
    }

}
