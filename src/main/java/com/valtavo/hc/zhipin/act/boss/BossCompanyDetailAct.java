package com.valtavo.hc.zhipin.act.boss;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.BossCompanyDetailAdapter;

import java.util.Map;

/**
 * 公司主页：公司概况 + 热招职位 tabs. "type" 160 = my company (map = my user data), 163 = a company
 * from the company list, 44 = the company of a job (map = the job); the tabs read "map" by type. My company has
 * an edit action.
 */
public class BossCompanyDetailAct extends BaseAct implements View.OnClickListener {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_company_detail);
		Map<String, Object> map = (Map<String, Object>) getIntent().getSerializableExtra("map");
		int type = getIntent().getIntExtra("type", 44);
		((TextView) findViewById(R.id.header_title)).setText(type == 160 ? R.string.mingqi_me : R.string.mingqi_other);
		findViewById(R.id.header_back).setOnClickListener(this);
		if (type == 160) {
			findViewById(R.id.header_save).setVisibility(View.VISIBLE);
			findViewById(R.id.header_save).setOnClickListener(this);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.boss_company_detail_pager);
		pager.setAdapter(new BossCompanyDetailAdapter(getSupportFragmentManager(), this, map, type));
		((TabLayout) findViewById(R.id.boss_company_detail_tabs)).setupWithViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_back) {
			finish();
		} else if (v.getId() == R.id.header_save) {
			// 161: the profile editor opens on the company page.
			startActivityForResult(new Intent(this, BossUserInfoAct.class).putExtra("type", 161), 161);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Saved (30): 我的 fetches the profile anew, as after its own edit.
		if (resultCode == 30) {
			setResult(30);
			finish();
		}
	}
}
