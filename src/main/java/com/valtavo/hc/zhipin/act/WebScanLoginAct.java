package com.valtavo.hc.zhipin.act;

import android.view.View;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * 扫码登录网页版：the capture screen handed to IntentIntegrator.setCaptureActivity. The library's
 * CaptureActivity runs the camera and returns the scan to the caller (IntentIntegrator.parseActivityResult);
 * this screen only adds the app's header around the scanner view.
 */
public class WebScanLoginAct extends CaptureActivity {

	@Override
	protected DecoratedBarcodeView initializeContent() {
		setContentView(R.layout.activity_web_scan_login);
		((TextView) findViewById(R.id.header_title)).setText(R.string.scan_code_guide_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
	}
}
