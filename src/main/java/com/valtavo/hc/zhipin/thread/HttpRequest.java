/*
 * Blocking HTTP helpers built on Apache HttpClient; each call creates its own client and shuts it
 * down when done. getResult and getResultJson run a GET or POST and put the outcome into a
 * Message: what 0 means success and 1 means failure. The listener is serialized into the bundle
 * under "listener", and the message is posted to the given handler, which reads the listener back
 * and calls it. getResult passes the body through an IParseJson, while getResultJson passes the
 * raw string. uploadImg writes the image to disk, sends a multipart POST, and returns the parsed
 * "data" map or null.
 */
package com.valtavo.hc.zhipin.thread;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valtavo.hc.zhipin.entity.Image;
import com.liu.chat.json.IParseJson;
import com.valtavo.hc.zhipin.thread.ThreadHandler.OnThreadHandlerListener;
import com.valtavo.hc.zhipin.util.ImageUtils;
import com.valtavo.hc.zhipin.util.JsonUtils;
import com.valtavo.hc.zhipin.util.LogUtils;

import java.io.File;
import java.net.ProxySelector;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * 网络请求
 * */
public class HttpRequest {
	
	/**
	 * @param uri  网络请求的路径
	 * @param params 网络请求的参数
	 * @param isPost true = post提交;  false = get提交
	 * @param parse 返回回调的接口 data 数据
	 * @param listener 网络请求的回调
	 * @param handler  LocalHandler
	 * */
	public static void getResult(String uri ,Map<String,Object> params ,boolean isPost ,IParseJson parse ,OnThreadHandlerListener listener ,Handler handler){
		// The message and listener bundle are built before the request, so failures reach the same
		// listener as successes.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("listener", listener);
		msg.setData(bundle);
		
		HttpClient mClient = new DefaultHttpClient();
		try {
			((DefaultHttpClient) mClient).setRoutePlanner(new ProxySelectorRoutePlanner(mClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			// Turns off Expect: 100-continue, so a POST body is sent without waiting for an
			// interim reply.
			HttpProtocolParams.setUseExpectContinue(mClient.getParams(), false);
			// Uses 30-second connect and read timeouts here; getResultJson and uploadImg use 10
			// seconds.
			mClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
			mClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			
			if(params != null){
				Iterator<String> it = params.keySet().iterator();
				while(it.hasNext()){
					String key = it.next();
					// Each value is sent via toString(). A null value throws, which the catch
					// reports as failure.
					paramsList.add(new BasicNameValuePair(key, params.get(key).toString()));
				}
			}
			
			HttpResponse mResponse = null;
			if(isPost){
				HttpPost mPost = new HttpPost(uri);
				mPost.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
				mResponse = mClient.execute(mPost);
			} else {
				String getParamStr = URLEncodedUtils.format(paramsList, HTTP.UTF_8);
				HttpGet mGet;
				// With no parameters the URI is used unchanged. Otherwise the form-encoded pairs
				// follow a '?', so {a=1} gives uri?a=1, in map iteration order. This assumes the
				// URI has no query yet.
				if(TextUtils.equals(getParamStr, "")){
					mGet = new HttpGet(uri);
				} else {
					StringBuffer getUri = new StringBuffer();
					getUri.append(uri).append("?").append(getParamStr);
					mGet = new HttpGet(getUri.toString());
				}
				LogUtils.info("Get ---> " + mGet.getURI());
				mResponse = mClient.execute(mGet);
			}
			
			int statusCode = mResponse.getStatusLine().getStatusCode();
			LogUtils.info("statusCode ---> " + statusCode);
			// Only status 200 counts as success; any other code, including other 2xx codes,
			// reports failure and the body is not read.
			if(statusCode == 200){
				String json = EntityUtils.toString(mResponse.getEntity(), HTTP.UTF_8);
				LogUtils.info("json ---> " + json);
				msg.what = 0;//成功
				// With a null parser, success is still reported but obj stays null. An exception
				// thrown by the parser is caught below and becomes a failure.
				if(parse != null){
					msg.obj = parse.getJsonResult(json);
				}
			} else {
				msg.what = 1;//失败
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 1;//失败
		} finally {
			// The body has already been read into a string, so shutting down the connection
			// manager here loses nothing.
			mClient.getConnectionManager().shutdown();
		}
		// Sent after the try, so exactly one message is delivered on every path that returns
		// normally.
		handler.sendMessage(msg);
	}
	
	/**
	 * @param uri  网络请求的路径
	 * @param params 网络请求的参数
	 * @param isPost true = post提交;  false = get提交
	 * @param listener 网络请求的回调
	 * @param handler  LocalHandler
	 * */
	public static void getResultJson(String uri ,Map<String,Object> params ,boolean isPost ,OnThreadHandlerListener listener ,Handler handler){
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("listener", listener);
		msg.setData(bundle);
		
		HttpClient mClient = new DefaultHttpClient();
		try {
			((DefaultHttpClient) mClient).setRoutePlanner(new ProxySelectorRoutePlanner(mClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			HttpProtocolParams.setUseExpectContinue(mClient.getParams(), false);
			mClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			mClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			
			if(params != null){
				Iterator<String> it = params.keySet().iterator();
				while(it.hasNext()){
					String key = it.next();
					paramsList.add(new BasicNameValuePair(key, params.get(key).toString()));
				}
			}
			
			HttpResponse mResponse = null;
			if(isPost){
				HttpPost mPost = new HttpPost(uri);
				mPost.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
				mResponse = mClient.execute(mPost);
			} else {
				String getParamStr = URLEncodedUtils.format(paramsList, HTTP.UTF_8);
				HttpGet mGet;
				if(TextUtils.equals(getParamStr, "")){
					mGet = new HttpGet(uri);
				} else {
					StringBuffer getUri = new StringBuffer();
					getUri.append(uri).append("?").append(getParamStr);
					mGet = new HttpGet(getUri.toString());
				}
				LogUtils.info("Get ---> " + mGet.getURI());
				mResponse = mClient.execute(mGet);
			}
			
			int statusCode = mResponse.getStatusLine().getStatusCode();
			LogUtils.info("statusCode ---> " + statusCode);
			if(statusCode == 200){
				String json = EntityUtils.toString(mResponse.getEntity(), HTTP.UTF_8);
				LogUtils.info("json ---> " + json);
				msg.what = 0;//成功
				// The raw response text is the payload, and callers parse it themselves.
				msg.obj = json;
			} else {
				msg.what = 1;//失败
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 1;//失败
		} finally {
			mClient.getConnectionManager().shutdown();
		}
		handler.sendMessage(msg);
	}
	
	
	
	/**
	 * 阻塞方式上传图片 只能在子线程中使用
	 * @param uri
	 * @param params
	 * */
	public static Map<String , Object> uploadImg(String uri , Map<String,Object> params){
		// params must be non-null, since its keys are iterated without a check.
		HttpClient mClient = new DefaultHttpClient();
		((DefaultHttpClient) mClient).setRoutePlanner(new ProxySelectorRoutePlanner(mClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		mClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
		mClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
		Map<String , Object> result = null;
		MultipartEntity me = new MultipartEntity();
		Iterator<String> it = params.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			// The "body" entry holds an Image. Its compressed bitmap overwrites the file at its
			// storage path, and that file becomes the multipart file part.
			if(TextUtils.equals("body", key)){
				Image image = ((Image)params.get(key));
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
						fos.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// A write failure releases the client and returns null before any request is
					// made.
					mClient.getConnectionManager().shutdown();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					mClient.getConnectionManager().shutdown();
					return null;
				}
				me.addPart(key, new FileBody(file));
			} else {
				try {
					me.addPart(key, new StringBody(params.get(key).toString()));
				} catch (UnsupportedEncodingException e) {
					// A value whose encoding fails is left out of the form, and the upload still
					// proceeds.
					e.printStackTrace();
				}
			}
		}
		HttpPost mPost = new HttpPost(uri);
		mPost.setEntity(me);
		
		try {
			HttpResponse mResponse = mClient.execute(mPost);
			int statusCode = mResponse.getStatusLine().getStatusCode();
			if(statusCode == 200){
				String json = EntityUtils.toString(mResponse.getEntity(), HTTP.UTF_8);
				Map<String , Object> map = JsonUtils.getJsonMap(json);
				// The reply must carry a numeric "ret". When ret is 0, the "data" field is parsed
				// into the result map. Any other ret, any non-200 status, or an I/O or JSON error
				// leaves the result null. A missing or non-numeric "ret" throws a runtime
				// exception that is not caught here; the finally block still shuts down the
				// client.
				int ret = Integer.parseInt(map.get("ret").toString());
				if(ret == 0){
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
