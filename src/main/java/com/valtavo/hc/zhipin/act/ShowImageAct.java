package com.valtavo.hc.zhipin.act;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.valtavo.hc.zhipin.adapter.ShowImageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览：type 1 shows the one picture in "image_url"; a tap on it closes the screen (ShowImageAdapter).
 */
public class ShowImageAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		List<String> urls = new ArrayList<String>();
		urls.add(getIntent().getStringExtra("image_url"));
		ViewPager pager = (ViewPager) findViewById(R.id.show_image_pager);
		pager.setAdapter(new ShowImageAdapter(this, urls));
	}
}
