package com.valtavo.hc.zhipin.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Education or work entries in the resume step editors (WorkerResumeEduEditStepAct,
 * WorkerResumeExperienceEditStepAct), drawn as in the editable resume of WorkerResumeDetailAct2.
 */
public class WorkerResumeEditAdapater2 extends WorkerResumeDetailAdapter2 {

	public WorkerResumeEditAdapater2(Context context, List<Map<String, Object>> dataList, boolean isEdu) {
		super(context, dataList, isEdu, true);
	}
}
