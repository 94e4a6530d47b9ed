/*
 * A bottom-anchored picker offers a grid of built-in pictures plus album, camera and cancel
 * buttons. Tapping a picture renders it into a bitmap and returns it as result 120. Album and
 * camera return 121 and 122 with no data, and cancel finishes without setting a result.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valtavo.hc.zhipin.adapter.ImageAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 选择图片：a default picture from the grid (result 120 + bundle "img" holding "bitmap"),
 * the album (121) or the camera (122); the caller opens album or camera itself.
 */
public class ImagesAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Drawable resource ids in the same order as the grid adapter, so a grid position indexes this
	 * list directly.
	 */
	private List<Integer> mImgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images);
		closeSwipeBack();
		// The window sits at the bottom of the screen like a sheet.
		getWindow().setGravity(Gravity.BOTTOM);
		mImgs = Arrays.asList(R.drawable.boss_nan, R.drawable.boss_nv);
		GridView grid = (GridView) findViewById(R.id.images_grid);
		grid.setAdapter(new ImageAdapter(this, mImgs));
		grid.setOnItemClickListener(this);
		findViewById(R.id.images_album).setOnClickListener(this);
		findViewById(R.id.images_camera).setOnClickListener(this);
		findViewById(R.id.images_cancel).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A drawable with no intrinsic size (for example, a colour) reports -1, which is why the
		// fallback size on the next lines is used.
		Drawable drawable = ContextCompat.getDrawable(this, mImgs.get(position));
		// Shapes and colours have no size of their own, so they are drawn at 240 px.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 240;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 240;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A drawable paints only within its bounds, so without this call nothing would be drawn
		// onto the bitmap.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		Bundle bundle = new Bundle();
		bundle.putParcelable("bitmap", bitmap);
		Intent intent = new Intent();
		intent.putExtra("img", bundle);
		setResult(120, intent);
		finish();
	}

	/**
	 * Cancel falls through to default and finishes with the default cancelled result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.images_album:
			setResult(121);
			break;
		case R.id.images_camera:
			setResult(122);
			break;
		default:
			break;
		}
		finish();
	}
}
