/*
 * Shows the worker home search screen by inflating its layout when created; it keeps no state and
 * handles no input.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.app.Activity;
import android.os.Bundle;

import com.valtavo.hc.zhipin.act.R;

public class WorkerHomeSearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_home_search);
	}

}
