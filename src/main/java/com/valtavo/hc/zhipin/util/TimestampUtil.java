/*
 * Keeps a running copy of the server clock. getServerTimestamp requests it, and after a successful
 * reply a background thread adds one to the stored value every second until stop() is called.
 * getTimestamp returns 0 until the first successful reply.
 */
package com.valtavo.hc.zhipin.util;

import com.liu.chat.json.ParseJsonImp;
import com.valtavo.hc.zhipin.thread.ThreadHandler;

import java.util.Map;

/**
 * 服务器的时间戳
 */
public class TimestampUtil {
	private static long timestamp;
	private static StringBuffer uri = new StringBuffer();
	private static boolean isStop;
	/**
	 * 获取时间戳
	 */
	public static void getServerTimestamp() {
		// Only requests while no timestamp is stored. Once it is set, further calls do nothing,
		// even after stop().
		if(timestamp == 0){
			uri.setLength(0);
			uri.append("http://203.0.113.10/v1/").append("comm/timestamp");

			ThreadHandler.getInstance().sendHttpRequest(uri.toString(), null, false, new ParseJsonImp(), new ThreadHandler.OnThreadHandlerListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void success(Object obj) {
							Map<String, Object> mapResult = (Map<String, Object>) obj;
		
							// The reply must carry ret 0 and data.timestamp. Anything else leaves
							// timestamp at 0, so a later call sends the request again.
							if(mapResult != null && mapResult.containsKey("ret")){
								int ret = Integer.parseInt(mapResult.get("ret").toString());
								if(ret == 0){
									uri.setLength(0);
									timestamp = Long.parseLong(((Map<String, Object> )mapResult.get("data")).get("timestamp").toString());
									new Thread(new Runnable() {
										@Override
										public void run() {
											while(!isStop){
												timestamp++;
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
						}

						@Override
						public void failure() {
							// Every failure sends a new request at once, with no delay or limit.
							getServerTimestamp();
						}
					});
		}
	}

	public static long getTimestamp(){
		return timestamp;
	}
	
	public static void stop(){
		isStop = true;
	}
}
