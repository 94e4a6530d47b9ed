/*
 * This screen requests the permissions passed in by startActivityForResult and reports the outcome
 * as a result code. If none are missing, it finishes at once with PERMISSIONS_GRANTED and no
 * dialog; otherwise it asks the system and finishes when the answer comes in.
 */
package com.valtavo.hc.zhipin.act;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.valtavo.hc.zhipin.util.PermissionsChecker;

/**
 * 权限申请：asks for the permissions it is given and returns 0 when all are granted, 1 otherwise.
 */
public class PermissionsActivity extends BaseAct {

	public static final int PERMISSIONS_GRANTED = 0;
	public static final int PERMISSIONS_DENIED = 1;
	private static final String EXTRA_PERMISSIONS = "permissions";

	/**
	 * The caller receives PERMISSIONS_GRANTED or PERMISSIONS_DENIED in onActivityResult under its
	 * own requestCode.
	 */
	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a configuration change the request started before is still pending.
		if (savedInstanceState == null) {
			String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
			if (new PermissionsChecker(this).lacksPermissions(permissions)) {
				// Request code 0 is not checked when the answer comes back.
				ActivityCompat.requestPermissions(this, permissions, 0);
			} else {
				setResult(PERMISSIONS_GRANTED);
				finish();
			}
		}
	}

	/**
	 * Every permission must be granted; for example, answers [granted, denied] give
	 * PERMISSIONS_DENIED.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty answer means the request was cancelled.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		setResult(granted ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
		finish();
	}
}
