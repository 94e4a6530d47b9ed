/*
 * Shows one fixed location on an AMap map, with a marker and the address as text. createIntent
 * packs latitude, longitude and address into the extras that onCreate reads back. The MapView is
 * driven through the activity's lifecycle: onCreate, onResume, onPause, onSaveInstanceState and
 * onDestroy each pass the matching call on to it.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;

/**
 * 公司地址：the map centred on the address with a marker, and the address under it.
 */
public class AddressActivity extends BaseAct implements View.OnClickListener {

	private MapView mapView;

	public static Intent createIntent(Context context, double lat, double lon, String address) {
		Intent intent = new Intent(context, AddressActivity.class);
		intent.putExtra("lat", lat);
		intent.putExtra("lon", lon);
		intent.putExtra("address", address);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		Intent intent = getIntent();
		// Missing coordinates fall back to 0, 0, so the marker is placed there instead of the
		// screen failing.
		LatLng latLng = new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lon", 0));
		String address = intent.getStringExtra("address");
		((TextView) findViewById(R.id.header_title)).setText(R.string.personal_company_address);
		((TextView) findViewById(R.id.address_text)).setText(address);
		findViewById(R.id.header_back).setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.address_map);
		// MapView needs onCreate with the saved state before getMap and the marker calls below are
		// used.
		mapView.onCreate(savedInstanceState);
		AMap aMap = mapView.getMap();
		aMap.addMarker(new MarkerOptions().position(latLng).title(address));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_back) {
			finish();
		}
	}
}
