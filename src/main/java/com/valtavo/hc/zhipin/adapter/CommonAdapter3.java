package com.valtavo.hc.zhipin.adapter;

import android.content.Context;

import java.util.List;

/**
 * Single-layout adapter base of WorkerHomeAdapter3; it works as CommonAdapter.
 */
public abstract class CommonAdapter3<T> extends CommonAdapter<T> {

	public CommonAdapter3(List<T> mDataList, Context mContext, int mLayoutId) {
		super(mDataList, mContext, mLayoutId);
	}

}
