/*
 * A process-wide singleton that runs HttpRequest calls on a cached thread pool and sends their
 * results back through one shared Handler. That handler reads the listener from each message's
 * bundle and calls failure or success on the handler's thread. showdown stops the pool and clears
 * the singleton, so the next getInstance builds a fresh one.
 */
package com.valtavo.hc.zhipin.thread;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valtavo.hc.zhipin.entity.Image;
import com.liu.chat.json.IParseJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 自定义的线程管理
 * */
public class ThreadHandler {

	private static ThreadHandler instance;
	/**
	 * 线程池
	 * */
	private ExecutorService mPool;
	
	private ThreadHandler(){
		mPool = Executors.newCachedThreadPool();
	}
	
	/**
	 * 获取单例对象
	 * */
	public synchronized static ThreadHandler getInstance(){
		if(instance == null){
			instance = new ThreadHandler();
		}
		return instance;
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			// The listener travels inside the Bundle, which is why the listener interface extends
			// Serializable.
			OnThreadHandlerListener listener = (OnThreadHandlerListener) bundle.getSerializable("listener");
			// Codes other than 0 and 1 are ignored, and the listener is not called.
			switch (msg.what) {
				case 1: //失败
					listener.failure();
					break;
				case 0: //成功
					listener.success(msg.obj);
					break;

			}
		};
	};
	
	/**
	 * @param uri  网络请求的路径
	 * @param params 网络请求的参数
	 * @param isPost true = post提交;  false = get提交
	 * @param parse 返回回调的接口 data 数据
	 * @param listener 网络请求的回调
	 * */
	public void sendHttpRequest(final String uri ,final Map<String,Object> params ,final boolean isPost ,final IParseJson parse ,final OnThreadHandlerListener listener){
		mPool.execute(new Runnable() {
			
			@Override
			public void run() {
				HttpRequest.getResult(uri, params, isPost, parse,listener, handler);
			}
		});
	}
	
	/**
	 * @param uri  网络请求的路径
	 * @param params 网络请求的参数
	 * @param isPost true = post提交;  false = get提交
	 * @param listener 网络请求的回调
	 * */
	public void sendHttpRequestJson(final String uri ,final Map<String,Object> params ,final boolean isPost ,final OnThreadHandlerListener listener){
		mPool.execute(new Runnable() {
			
			@Override
			public void run() {
				HttpRequest.getResultJson(uri, params, isPost, listener, handler);
			}
		});
	}
	
	/**
	 * 上传图片
	 * @param uri
	 * @param params
	 * @param images  要上传的图片
	 * @param listener 网络请求的回调
	 * */
	public void uploadImg(final String uri ,final Map<String,Object> params ,final List<Image> images ,final OnThreadHandlerListener listener){
		mPool.execute(new Runnable() {
			
			@Override
			public void run() {
				List<Map<String , Object>> results = new ArrayList<Map<String,Object>>();
				// This mutates the caller's params map: it removes "images" and overwrites "body"
				// for each image in turn.
				params.remove("images");
				for (int i = 0; i < images.size(); i++) {
					params.put("body", images.get(i));
					// Uploads run one after another on this pool thread. The results follow the
					// order of the images, and a failed upload adds null.
					results.add(HttpRequest.uploadImg(uri, params));
				}
				Message msg = new Message();
				// Success is always reported, even if every upload failed, so callers must check
				// the list entries for null.
				msg.what = 0;
				msg.obj = results;
				Bundle b = new Bundle();
				b.putSerializable("listener", listener);
				msg.setData(b);
				handler.sendMessage(msg);
				
			}
		});
	}
	
	/**
	 * 关闭线程池
	 * */
	public void showdown(){
		// Already queued tasks still finish. This instance then has a null pool and cannot run
		// more tasks.
		if(mPool != null){
			mPool.shutdown();
			mPool = null;
			instance = null;
		}
	}
	
	
	/**
	 * 请求网络的回调接口
	 * */
	public interface OnThreadHandlerListener extends Serializable{
		/**
		 * 失败
		 * */
		public void failure();
		
		/**
		 * 成功
		 * @param data  返回的数据
		 * */
		public void success(Object data);
	}
	
	
	
}
