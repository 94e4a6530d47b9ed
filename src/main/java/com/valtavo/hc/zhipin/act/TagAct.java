/*
 * Lets the user pick at most three job tags from a grid and returns them to the caller. init loads
 * the tag list from the "tag" entry of ConfigCache. check marks each entry whose id appears in the
 * "tags" list from the Intent and counts them in num. onItemClick flips the clicked map's "tag"
 * flag between 0 and 1 while keeping num at three or fewer. Confirming collects every map in
 * mDataList flagged 1 and returns it with result code 18.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.adapter.TagAdapter;
import com.valtavo.hc.zhipin.cache.ConfigCache;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：职位标签选择
 */
public class TagAct extends BaseAct implements AdapterView.OnItemClickListener, View.OnClickListener {
    private GridView mTagGv;
    private BaseAdapter mTagAdapter;
    private List<Map<String, Object>> mDataList;
    private List<Map<String, Object>> mSelectList;
    private ImageView mBaseBack;
    private TextView mBaseTitle, mBaseSave;
    private Button btn_ok;
    /**
     * Count of tags currently flagged 1; it starts at the preselected count found by check and
     * onItemClick keeps it at 3 or below.
     */
    private int num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tag);
        closeSwipeBack();
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(true);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        mDataList = new ArrayList<Map<String, Object>>();
        mTagAdapter = new TagAdapter(this, mDataList);

        mBaseBack = (ImageView) findViewById(R.id.header_back);
        mBaseTitle = (TextView) findViewById(R.id.header_title);
        mBaseSave = (TextView) findViewById(R.id.header_save);
        // The header save button is hidden, so btn_ok is the visible way to confirm, though both
        // run the same branch in onClick.
        mBaseSave.setVisibility(View.GONE);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        mTagGv = (GridView) findViewById(R.id.tag_gv);
        mTagGv.setAdapter(mTagAdapter);
        mTagGv.setOnItemClickListener(this);

        mBaseBack.setOnClickListener(this);
        mBaseSave.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        Intent intent = getIntent();
        mSelectList = (List<Map<String, Object>>) intent
                .getSerializableExtra("tags");

        Map<String, Object> configMap = ConfigCache.getInstance()
                .getConfigCache();
        // Without a "tag" entry in the config the grid stays empty and check is not run, so the
        // preselected list is never read.
        if (configMap != null && configMap.containsKey("tag")) {
            mDataList.addAll((List<Map<String, Object>>) configMap.get("tag"));
            check();
            mTagAdapter.notifyDataSetChanged();
        }

        mBaseTitle.setText(R.string.tag_title);
        mBaseSave.setText(R.string.finish);
    }

    private void check() {
        Map<String, Object> map;
        Map<String, Object> selectMap;
        int tag;
        for (int i = 0; i < mDataList.size(); i++) {
            tag = 0;
            map = mDataList.get(i);
            // Ids are compared as parsed ints, so "5" and 5 match; the "tags" extra must be
            // present because mSelectList is iterated here. The break stops at the first match, so
            // a duplicate id in the preselected list is counted once. Example: grid ids 1, 2, 3
            // with selected id 2 give tags 0, 1, 0 and num 1.
            for (int j = 0; j < mSelectList.size(); j++) {
                selectMap = mSelectList.get(j);
                if (Integer.parseInt(map.get("id").toString()) == Integer
                        .parseInt(selectMap.get("id").toString())) {
                    tag = 1;
                    num++;
                    break;
                } else {
                    tag = 0;
                }
            }
            map.put("tag", tag);
        }
    }

    private void setResult() {
        // This local list shadows the field, so the preselected list from the Intent is left
        // untouched.
        List<Map<String, Object>> mSelectList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        for (int i = 0; i < mDataList.size(); i++) {
            map = mDataList.get(i);
            if (Integer.parseInt(map.get("tag").toString()) == 1) {
                mSelectList.add(map);
            }
        }

        Intent data = new Intent();
        data.putExtra("result", getSelectResult(mSelectList));
        data.putExtra("num", num);
        // The selection goes through getSelectResult, and the caller receives it under result code
        // 18 together with num.
        setResult(18, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Map<String, Object> map = (Map<String, Object>) parent.getAdapter()
                .getItem(position);
        int tag = Integer.parseInt(map.get("tag").toString());
        if (tag == 0) {
            // At num 3 an unselected tag stays 0 and only a toast is shown; deselecting always
            // succeeds and lowers num.
            if (num < 3) {
                tag = 1;
                num++;
            } else {
                ToastUtils.makeText(this, R.string.most_tag, true).show();
            }
        } else {
            tag = 0;
            num--;
        }
        map.put("tag", tag);
        mTagAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
            case R.id.header_save:
                setResult();
                finish();
                break;
            case R.id.header_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        animActTranslateOut();
    }
}
