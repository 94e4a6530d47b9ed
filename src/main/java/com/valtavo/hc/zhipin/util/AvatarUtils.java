/*
 * Launches the album picker, camera and crop activities for the host Activity, and uploads bitmaps
 * through UserService. Results return to the Activity's onActivityResult under request codes 1, 2
 * and 3. For the camera, the picture is written to the file whose Uri getmPhotoUri returns, so the
 * same instance must be kept between startCamera and handling its result. Upload results reach the
 * listener set by setOnUploadImageListener, if there is one.
 */
package com.valtavo.hc.zhipin.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.valtavo.hc.zhipin.entity.Image;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 头像/图片: 相册 (requestCode 1), 裁剪 (requestCode 2, 结果在 "data"), 拍照 (requestCode 3), 上传
 */
public class AvatarUtils {

	private Activity mActivity;
	private Uri mPhotoUri;
	private OnUploadImageListener mListener;

	public AvatarUtils(Activity activity) {
		mActivity = activity;
	}

	public void setOnUploadImageListener(OnUploadImageListener listener) {
		mListener = listener;
	}

	/**
	 * 从相册选择图片
	 */
	public void startLocalAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		mActivity.startActivityForResult(intent, 1);
	}

	/**
	 * 拍照, 照片写入 FileCameraUtils 的文件
	 */
	public void startCamera() {
		File file = FileCameraUtils.getInstance().createFile();
		// Kept because the photo is written to this file, and the result handler needs its
		// location to read it back.
		mPhotoUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
		mActivity.startActivityForResult(intent, 3);
	}

	/**
	 * 裁剪为正方形, 裁剪后的 Bitmap 在结果的 "data" 中返回
	 */
	public void cutPictrue(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Crop output is 300 by 300 pixels; with return-data the bitmap travels inside the result
		// Intent itself.
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		mActivity.startActivityForResult(intent, 2);
	}

	/**
	 * 拍照时照片的 Uri
	 */
	public Uri getmPhotoUri() {
		return mPhotoUri;
	}

	/**
	 * 上传图片, 结果 (List<Map>, 每张一个, 含 url; 失败的为 null) 交给 OnUploadImageListener
	 */
	public void uploadImg(final List<Bitmap> bitmaps) {
		List<Image> images = new ArrayList<Image>();
		// One timestamp shared by the batch plus the loop index keeps the paths distinct, for
		// example upload_<time>_0.jpg and upload_<time>_1.jpg under the cache directory.
		long time = System.currentTimeMillis();
		for (int i = 0; i < bitmaps.size(); i++) {
			File file = new File(mActivity.getCacheDir(), "upload_" + time + "_" + i + ".jpg");
			images.add(new Image(bitmaps.get(i), file.getAbsolutePath()));
		}
		UserService.uploadImg(images, new ThreadHandler.OnThreadHandlerListener() {
			@Override
			public void success(Object obj) {
				// Without a listener the upload result is simply dropped.
				if (mListener != null) {
					mListener.getResult(obj);
				}
			}

			@Override
			public void failure() {
				// Nothing was uploaded: every picture's entry is null.
				if (mListener != null) {
					mListener.getResult(Collections.nCopies(bitmaps.size(), null));
				}
			}
		});
	}

	public interface OnUploadImageListener {
		void getResult(Object obj);
	}
}
