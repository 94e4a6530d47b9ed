/*
 * Shows one company in two tabs. The intent's firm map is passed whole to
 * WorkerFirmFragmentAdapter, which builds the pages from it. The header only has a fixed title and
 * a back button that finishes the activity.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.WorkerFirmFragmentAdapter;

import java.util.Map;

/**
 * 名企专题："firm" = map{bigone: the company's JSON (intro, members, users)}; tabs 公司概况 (intro and
 * members) and 热招职位 (the jobs of its users).
 */
public class WorkerFirmAct extends BaseAct implements View.OnClickListener {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_firm);
		Map<String, Object> firm = (Map<String, Object>) getIntent().getSerializableExtra("firm");
		((TextView) findViewById(R.id.header_title)).setText(R.string.mingqi_other);
		findViewById(R.id.header_back).setOnClickListener(this);
		ViewPager pager = (ViewPager) findViewById(R.id.worker_firm_pager);
		// The adapter has to be set before setupWithViewPager, which builds the tabs and their
		// titles from it.
		pager.setAdapter(new WorkerFirmFragmentAdapter(getSupportFragmentManager(), this, firm));
		((TabLayout) findViewById(R.id.worker_firm_tabs)).setupWithViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_back) {
			finish();
		}
	}
}
