/*
 * Shares a web page to WeChat from a Share entity: title, description and URL go into the message,
 * and a thumbnail is attached. The thumbnail comes from a cached file under external storage
 * "/zzd/", named after the last segment of the image URL, or from the bundled logo if that file is
 * missing or any step fails. The message goes to the timeline when isCircle is true and to a chat
 * session otherwise.
 */
package com.valtavo.hc.zhipin.share;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.entity.Share;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class WXShare {
	
	
	
	
	private Context mContext;
	private IWXAPI api;
	
	public WXShare(Context context){
		this.mContext = context;
		// The API handle is created and registered once per instance, and every later sendReq in
		// wxFriend goes through it.
		this.api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
		this.api.registerApp("YOUR_WX_APP_ID");
	}
	
	 private String buildTransaction(final String type) {
         // The transaction id is the type followed by the current millisecond timestamp, for
         // example "webpage" plus the millis. A null type yields just the timestamp.
         return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
 }
	 
	 
	 public void wxFriend(Share wx){
		 WXWebpageObject webpage = new WXWebpageObject();
		  webpage.webpageUrl = wx.getUrl();
		  WXMediaMessage msg = new WXMediaMessage(webpage);
		  msg.title = wx.getTitle();
		  msg.description = wx.getDescription();
		  try {
			  // A null image URL makes getName throw inside this try, so the catch falls back to
			  // the logo thumbnail.
			  String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zzd/" + getName(wx.getImageUrl());
			  if(fileIsExists(path)){
				  /** 判断bitmap 的大小以及尺寸*/
				  // 计算合适的  kb 
				  File file = new File(path);
					// The file size is counted in 40 KB units, with a floor of 1. A 200 KB file
					// gives 5, so inSampleSize is (int)(sqrt(5)+1) = 3. Any file under 80 KB gives
					// 1, so it is still sampled by 2.
					int kbSize = (int)(file.length() / 1024 / 40);  //  kb  
					if(kbSize < 1) kbSize = 1;
					
				  BitmapFactory.Options options = new BitmapFactory.Options();
				  options.inSampleSize = (int) (Math.sqrt(kbSize) + 1);
				  msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeFile(path, options), true);
			  } else {
				  msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo1), true);
			  }
		 } catch (Exception e) {
			 e.printStackTrace();
			 // Any failure while building the cached thumbnail falls back to the logo, so a
			 // thumbnail is always set before sending.
			 msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo1), true);
		 }
		  SendMessageToWX.Req req = new SendMessageToWX.Req();
		  req.transaction = buildTransaction("webpage");
		  req.message = msg;
		  req.scene = wx.isCircle() ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		  api.sendReq(req);
	 }
	 
	 /**
	  * 截取图片的名字
	  * @param path  图片的路径
	  * @return 返回图片的名字
	  */
	private String getName(String path) {
		int start = path.lastIndexOf("/");
		if(start >= 0){
			return path.substring(start + 1);
		} else {
			return path;
		}
	}
	
/**
 * Reports whether the path exists and gives false, rather than throwing, if the check fails.
 */
private boolean fileIsExists(String strFile) {
	boolean flag = false;
	try {
		File f = new File(strFile);
		if (f.exists()) {
			flag = true;
		} else {
			flag = false;
		}
	} catch (Exception e) {
		flag = false;
	}
	return flag;
}
	
	
}
