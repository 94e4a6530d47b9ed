/*
 * Holds the singleton that runs network work on a cached thread pool and delivers results through
 * a Handler. sendHttpRequest and uploadImg submit Runnables to the pool. Their results come back
 * as Messages whose Bundle carries the listener, and handleMessage calls success or failure for
 * them.
 */
package com.liu.chat.thread;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.liu.chat.entity_app.Image;
import com.liu.chat.json.IParseJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHandler {
	
	private static ThreadHandler mRt;
	
	private ExecutorService mPool = Executors.newCachedThreadPool();//线程池
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that constructs
	 * it, so getInstance must first be called on a thread that has one.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			OnThreadHandlerListener listener = (OnThreadHandlerListener) bundle.getSerializable("listener");

			// what 0 calls success with msg.obj and what 1 calls failure; any other value is
			// ignored.
			switch (msg.what) {
			case 0:
				listener.success(msg.obj);
				break;
			case 1:
				listener.failure();
				break;
			default:
				break;
			}
		};
	};
	
	private ThreadHandler(){}
	
	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ThreadHandler getInstance(){
		if(mRt == null){
			mRt = new ThreadHandler();
		}
		return mRt;
	}

	public void sendHttpRequest(final String uri,final Map<String, Object> params, 
			final boolean isPost,final IParseJson parse,
			final OnThreadHandlerListener listener) {
				mPool.execute(new Runnable() {
					@Override
					public void run() {
						HttpRequest.getResult(uri, params,isPost, parse, listener, handler);
					}
				});
	}
	
	public void uploadImg(final String uri,final Map<String, Object> params, final List<Image> images
				,final OnThreadHandlerListener listener){
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				List<Map<String, Object>> results = new ArrayList<>();
				// One params map is reused, and "body" is replaced for each image. Uploads run one
				// after another, so result i belongs to image i, and a failed upload adds null.
				params.remove("images");
				for (int i = 0; i < images.size(); i++) {
					params.put("body", images.get(i));
					results.add(HttpRequest.uploadImg(uri, params));
				}
				Message msg = new Message();
				// Always reported as success with the full list; the listener must check each
				// entry for null.
				msg.what = 0;
				msg.obj = results;
				Bundle b = new Bundle();
				b.putSerializable("listener", listener);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		});
		
	}
	
	public void showdown(){
		if(mPool != null){
			// The pool and the singleton are both cleared, so the next getInstance builds a new
			// instance with its own pool and Handler.
			mPool.shutdown();
			mPool = null;
			mRt = null;
		}
	}
	
	/**
	 * Extends Serializable so listeners can be put into a Bundle with putSerializable.
	 */
	public interface OnThreadHandlerListener extends Serializable {
		public void success(Object obj);

		public void failure();
	}
}
