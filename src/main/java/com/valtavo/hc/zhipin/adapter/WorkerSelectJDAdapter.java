package com.valtavo.hc.zhipin.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The jobs of one boss (jd/user) to pick from in WorkerSelectJDAct; each row is a full JD, drawn
 * as in the worker's job lists.
 */
public class WorkerSelectJDAdapter extends WorkerHomeAdapter2 {

	public WorkerSelectJDAdapter(Context context, List<Map<String, Object>> dataList) {
		super(context, dataList);
	}
}
