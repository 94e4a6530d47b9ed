/*
 * Fetches the server timestamp once, then keeps a local copy moving forward on a background thread
 * until stop is called. getTimestamp returns 0 until the first successful response.
 */
package com.liu.chat.util_app;

import com.liu.chat.json.ParseJsonImp;
import com.liu.chat.thread.ThreadHandler;

import java.util.Map;

/**
 * 获取服务器时间戳
 */
public class TimestampUtil {
	private static boolean isStop;
	private static long timestamp;
	private static StringBuffer uri = new StringBuffer();
	/**
	 * 请求服务器时间戳
	 */
	public static void getServerTimestamp(){
		// The request is sent only while no timestamp has been received.
		if(timestamp == 0){
			uri.setLength(0);
			uri.append("http://203.0.113.10/v1/").append("comm/timestamp");
			ThreadHandler.getInstance().sendHttpRequest(uri.toString(), null, false, new ParseJsonImp(), 
					new ThreadHandler.OnThreadHandlerListener(){
				@Override
				public void success(Object obj) {
					Map<String, Object> mapResult = (Map<String, Object>) obj;
					// A ret value of 0 marks success; any other value leaves timestamp at 0 and
					// does not retry.
					int ret = Integer.parseInt(mapResult.get("ret").toString());
					if (ret == 0) {
		    			uri.setLength(0);
		    			Map<String, Object> mapData = (Map<String, Object>) mapResult.get("data");
						timestamp = Long.parseLong(mapData.get("timestamp").toString()) ;
						//时间戳自动相加
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The flag is checked once per second, so stop takes effect within
								// about a second.
								while(!isStop){
									// Adds 1 every second, without checking the server again.
									timestamp ++;
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				}
				@Override
				public void failure() {
					// Each failure re-sends the request at once, with no delay or attempt limit.
					getServerTimestamp();
				}
			});
		}
	}

	/**
	 * 获取时间戳
	 * @return
	 */
	public static long getTimestamp(){
		return timestamp;
	}
	/**
	 * 停止计时
	 */
	public static void stop(){
		isStop = true;
	}
}
