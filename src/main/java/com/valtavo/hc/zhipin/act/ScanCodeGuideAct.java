/*
 * A guide screen shows before scan login and reports whether scanning should start and whether the
 * guide should be shown again.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 扫码登录引导："start scan" returns 141 with "isCheck" (true = don't show this guide again);
 * back returns nothing and no scan follows.
 */
public class ScanCodeGuideAct extends BaseAct implements View.OnClickListener {

	/**
	 * Holds the "don't show this guide again" choice, which is read only when scanning starts.
	 */
	private CheckBox mCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_code_guide);
		((TextView) findViewById(R.id.header_title)).setText(R.string.scan_code_guide_title);
		mCheck = (CheckBox) findViewById(R.id.scan_code_guide_check);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.scan_code_guide_start).setOnClickListener(this);
	}

	/**
	 * Header back leaves the default cancelled result, so the caller does not start a scan.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_code_guide_start:
			Intent intent = new Intent();
			intent.putExtra("isCheck", mCheck.isChecked());
			setResult(141, intent);
			finish();
			break;
		case R.id.header_back:
			finish();
			break;
		default:
			break;
		}
	}
}
