/*
 * Lazy singleton that funnels every display call into one private path. The public overloads pick
 * a BitmapDisplayer (circle, 5dp rounded corners, or none); options builds matching
 * DisplayImageOptions with light gray placeholders plus memory and disk caching; display hands the
 * request to the global Universal Image Loader instance. That loader must be initialised before
 * any call. An optional listener is adapted so that load completion and load failure reach success
 * and failure.
 */
package com.valtavo.hc.zhipin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载 (Universal-Image-Loader, 在 UILApplication 中初始化)
 * displayAvatar: 圆形头像; displayAvatar2: 圆角 (公司 logo 等); displayAvatar3: 头像原样; displayImage: 图片原样
 */
public class ImageLoaderUtils {

	private static ImageLoaderUtils instance;

	private ImageLoaderUtils() {
	}

	/**
	 * synchronized so two threads calling at once cannot each create their own instance.
	 */
	public synchronized static ImageLoaderUtils getInstance() {
		if (instance == null) {
			instance = new ImageLoaderUtils();
		}
		return instance;
	}

	public void displayAvatar(String url, ImageView imageView) {
		displayAvatar(imageView.getContext(), url, imageView);
	}

	/**
	 * The Context parameters of these overloads go unused except where rounded needs them for the
	 * dp conversion.
	 */
	public void displayAvatar(Context context, String url, ImageView imageView) {
		display(url, imageView, options(new CircleBitmapDisplayer()), null);
	}

	public void displayAvatar(Context context, String url, ImageView imageView, OnImageLoadingListener listener) {
		display(url, imageView, options(new CircleBitmapDisplayer()), listener);
	}

	/**
	 * @param isLogo true = 按 logo (圆角) 显示, false = 按头像 (圆形) 显示
	 */
	public void displayAvatar(Context context, String url, ImageView imageView, boolean isLogo, OnImageLoadingListener listener) {
		display(url, imageView, options(isLogo ? rounded(context) : new CircleBitmapDisplayer()), listener);
	}

	public void displayAvatar2(Context context, String url, ImageView imageView) {
		display(url, imageView, options(rounded(context)), null);
	}

	public void displayAvatar3(Context context, String url, ImageView imageView) {
		// displayAvatar3 and displayImage build identical options, so they differ only in name.
		display(url, imageView, options(null), null);
	}

	public void displayImage(Context context, String url, ImageView imageView) {
		display(url, imageView, options(null), null);
	}

	public void displayImage(Context context, String url, ImageView imageView, OnImageLoadingListener listener) {
		display(url, imageView, options(null), listener);
	}

	private BitmapDisplayer rounded(Context context) {
		// A 5dp corner radius converted to pixels, for example 10 px at density 2.0.
		return new RoundedBitmapDisplayer(DensityUtils.dp2Px(context, 5));
	}

	private DisplayImageOptions options(BitmapDisplayer displayer) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(new ColorDrawable(Color.LTGRAY))
				.showImageForEmptyUri(new ColorDrawable(Color.LTGRAY))
				.showImageOnFail(new ColorDrawable(Color.LTGRAY))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true);
		// With no displayer the builder keeps the library's default display.
		if (displayer != null) {
			builder.displayer(displayer);
		}
		return builder.build();
	}

	private void display(String url, ImageView imageView, DisplayImageOptions options, final OnImageLoadingListener listener) {
		// Without a listener the three-argument call is used, so no callback object is created.
		if (listener == null) {
			ImageLoader.getInstance().displayImage(url, imageView, options);
			return;
		}
		// Only completion and failure are forwarded; a cancelled load reaches neither listener
		// method.
		ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.success();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.failure();
			}
		});
	}

	public interface OnImageLoadingListener {
		void success();

		void failure();
	}
}
