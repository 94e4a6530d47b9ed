/*
 * Performs the blocking HTTP work that ThreadHandler runs on its pool threads. getResult creates a
 * new client that follows the default ProxySelector and has 10-second connect and read timeouts.
 * It sends the parameters as a form POST or a GET query string, parses a 200 body with the
 * supplied IParseJson and posts a Message to the handler. That Message carries the listener, with
 * what 0 and the parsed object on success and what 1 otherwise. uploadImg sends one multipart POST
 * and returns the response's "data" object as a map, or null. Each call shuts down its own
 * client's connection manager before it returns.
 */
package com.liu.chat.thread;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.liu.chat.entity_app.Image;
import com.liu.chat.json.IParseJson;
import com.liu.chat.thread.ThreadHandler.OnThreadHandlerListener;
import com.liu.chat.util_app.ImageUtils;
import com.liu.chat.util_app.JsonUtils;
import com.liu.chat.util_app.LogUtils;

import java.io.File;
import java.net.ProxySelector;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class HttpRequest {
	
	/**
	 * Get,post请求返回结果
	 */
	public static void getResult(String uri, Map<String, Object> params,boolean isPost,
			IParseJson parse, OnThreadHandlerListener listener, Handler handler) {
		// The Message is made before the try so that even after an exception it still carries the
		// listener and reaches the handler.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("listener", listener);
		msg.setData(bundle);

		HttpClient mClient = null;
		try {
			mClient = new DefaultHttpClient();
			((DefaultHttpClient) mClient).setRoutePlanner(new ProxySelectorRoutePlanner(mClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			// Turns off "Expect: 100-continue", so a POST body is sent at once instead of waiting
			// for an interim response.
			HttpProtocolParams.setUseExpectContinue(mClient.getParams(), false);
			// 设置连接超时和 Socket 超时时间
			mClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			mClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10000);

			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			// Null params give an empty list; every value is sent as its toString(), and a null
			// value throws inside the try, which is reported as failure.
			if (params != null) {
				for (String key : params.keySet()) {
					paramsList.add(new BasicNameValuePair(key, params.get(key)
							.toString()));
				}
			}
			
			HttpResponse mResponse;
			if(isPost){
				HttpPost mPost = new HttpPost(uri);
				mPost.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
				mResponse = mClient.execute(mPost);
			}else{
				HttpGet mGet;
				String getParamStr = URLEncodedUtils.format(paramsList, HTTP.UTF_8);
				// An empty encoded string means nothing is appended; params {a=1} would give the
				// uri followed by "?a=1".
				if(TextUtils.equals(getParamStr, "")){
					mGet = new HttpGet(uri);
				}else{
					StringBuffer getUri = new StringBuffer();
					getUri.append(uri).append("?").append(getParamStr);
					mGet = new HttpGet(getUri.toString());
				}
				LogUtils.info("Get ---> "+mGet.getURI());
				mResponse = mClient.execute(mGet);
			}
			int statusCode = mResponse.getStatusLine().getStatusCode();
			LogUtils.info("statusCode ---> "+statusCode);
			// Only status 200 counts as success; any other code, 204 included, sets what to 1
			// without reading the body.
			if (statusCode == 200) {
				String json = EntityUtils.toString(mResponse.getEntity(), "UTF-8");
				LogUtils.info("json ---> " + json);
				msg.what = 0;
				// With no parser, what stays 0 and obj stays null, so the listener's success
				// receives null.
				if (parse != null) {
					Object obj = parse.getJsonResult(json);
					msg.obj = obj;
				}
			}else{
				msg.what = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in connecting, reading or parsing becomes the failure callback.
			msg.what = 1;
		} finally {
			if (mClient != null) {
				mClient.getConnectionManager().shutdown();
			}
		}
		// Sent after the finally block, so the client is already shut down when the listener runs
		// on the handler's thread.
		handler.sendMessage(msg);

	}

	/**
	 * 上传图片
	 */
	public static Map<String, Object> uploadImg(String uri,Map<String, Object> params){
		// Returns the parsed "data" map only on status 200 with ret 0; every other outcome returns
		// null.
		HttpClient mClient = new DefaultHttpClient();
		((DefaultHttpClient) mClient).setRoutePlanner(new ProxySelectorRoutePlanner(mClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		mClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		mClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		Map<String, Object> result = null;
		MultipartEntity me = new MultipartEntity();
		for (String key : params.keySet()) {
			// The "body" entry must be an Image: its bitmap is compressed with
			// ImageUtils.compressImage, written over the file at its storage path and attached as
			// a file part. Every other entry becomes a text part.
			if(TextUtils.equals("body", key)){
				Image image = (Image) params.get(key);
				Bitmap bitmap = image.getBitmap();
				byte[] buffer = ImageUtils.compressImage(bitmap);
				File file = new File(image.getStoragePath());
				try {
					
					if(!file.exists()){
						file.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(buffer);
					} finally {
						// The stream is closed in finally, even when the write fails.
						fos.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// A failure to write the file aborts the whole upload: the client is shut down
					// and null is returned before any request is sent.
					mClient.getConnectionManager().shutdown();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					mClient.getConnectionManager().shutdown();
					return null;
				}
				FileBody body = new FileBody(file);
				me.addPart(key, body);
			}else{
				try {
					StringBody strBody = new StringBody(params.get(key).toString());
					me.addPart(key, strBody);
				} catch (UnsupportedEncodingException e) {
					// An encoding failure drops only that text part; the upload goes on without
					// it.
					e.printStackTrace();
				}
			}
		}
		
		HttpPost mPost = new HttpPost(uri);
		mPost.setEntity(me);
		
		try {
			HttpResponse mResponse = mClient.execute(mPost);
			int statusCode = mResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				String json = EntityUtils.toString(mResponse.getEntity(), "UTF-8");
				Map<String, Object> map = JsonUtils.getJsonMap(json);
				int ret = Integer.parseInt(map.get("ret").toString());
				if(ret == 0){
					// The "data" value is turned back into a string and parsed again to get a map.
					String data = map.get("data").toString();
					result = JsonUtils.getJsonMap(data);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			mClient.getConnectionManager().shutdown();
		}
		
		return result;
	}
}
