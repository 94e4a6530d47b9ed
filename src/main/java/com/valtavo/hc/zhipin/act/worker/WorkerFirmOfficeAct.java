/*
 * Hosts BossCompanyJdListFragment for one publisher. The intent's id string is stored under uid in
 * a new map, and that map is the fragment's only input. The header carries a fixed title and a
 * back button.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.fragment.BossCompanyJdListFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布者的职位：the jobs published by the user "id" (BossCompanyJdListFragment).
 */
public class WorkerFirmOfficeAct extends BaseAct implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_firm_office);
		((TextView) findViewById(R.id.header_title)).setText(R.string.public_before_job);
		findViewById(R.id.header_back).setOnClickListener(this);
		// Only on first creation: after a recreate the fragment manager restores the fragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", getIntent().getStringExtra("id"));
			getSupportFragmentManager().beginTransaction()
					.add(R.id.worker_firm_office_container, BossCompanyJdListFragment.newInstance(map))
					.commit();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_back) {
			finish();
		}
	}
}
