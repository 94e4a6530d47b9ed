/*
 * Sends typed instant messages on one AVIMConversation and records each outcome in the local
 * ChatDB. Every public send method builds a text, image, audio or location message and attaches
 * attributes such as job and résumé ids plus a bossOrWorker role. It then hands the message to
 * sendMsg, which requests receipts and sends it. In the send callback, sendMsg marks the local row
 * for the given id as sent or failed, then notifies the SendCallback set through setSendCallback.
 */
package com.liu.chat.util;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageOption;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.liu.chat.db.ChatDB;
import com.liu.chat.service.IMClientService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 请确保某一个AVIMConversation只有一个MessageAgent，因为目前MessageAgent内部没有对消息发送的顺序进行管理。
 */
public class MessageAgent {
  /**
   * The field's value is read at each send and passed to sendMsg, so a callback set later does not
   * reach messages already sent.
   */
  private SendCallback sendCallback;
  private AVIMConversation conversation;
  private ChatDB mChatDB;

  public MessageAgent(AVIMConversation conversation) {
    this.conversation = conversation;
    // The database is opened with the context held by the IMClientService singleton, so that
    // service must have a context before any MessageAgent is created.
    mChatDB = new ChatDB(IMClientService.getInstance().getContext());
  }

  public void setSendCallback(SendCallback sendCallback) {
    this.sendCallback = sendCallback;
  }

  /**
   * 通过 AVIMConversation 发送消息（需要回执），发送完成后更新数据库中的发送状态并回调。
   * @param msg
   * @param originPath 发送成功后要移动到缓存路径的文件，可为 null
   * @param callback
   * @param id 本地消息 id
   */
  private void sendMsg(final AVIMTypedMessage msg, final String originPath, final SendCallback callback,final long id) {
    AVIMMessageOption option = new AVIMMessageOption();
    option.setReceipt(true);

    conversation.sendMessage(msg, option, new AVIMConversationCallback() {
      @Override
      public void done(AVIMException e) {
        // On success, a file at originPath is renamed to the cache path derived from the
        // server-assigned message id, so later lookups by that id find it.
        if (e == null && originPath != null) {
          File tmpFile = new File(originPath);
          File newFile = new File(PathUtils.getChatFilePath(msg.getMessageId()));
          // 移动文件到缓存路径
          boolean result = tmpFile.renameTo(newFile);
          // A failed rename is only logged; the send still counts as successful.
          if (!result) {
            LogUtils.i("move file failed, can't use local cache");
          }

        }
        // The database status is written only when a callback is present, so a send without one
        // leaves the local row unchanged.
        if (callback != null) {
          if (e != null) {
            // The row is matched by the local id passed in, and the message timestamp is stored
            // together with the status.
            mChatDB.updateMsgSendStatus(id, msg.getTimestamp(), false);
        	  callback.onError(id);
          } else {
        	  mChatDB.updateMsgSendStatus(id, msg.getTimestamp(), true);
        	  callback.onSuccess(id);
          }
        }
      }
    });
    if (sendCallback != null) {
      callback.onStart();
    }
  }
  
  /**
   * 根据当前用户的身份写入 bossOrWorker：当前用户为 2 时写 1，为 1 时写 2，其余不写。
   */
  private void bossOrWorker(Map<String,Object> map){
	  // Example: if the current user has type 2, the message gets bossOrWorker 1; type 1 gives 2;
	  // any other value leaves the key out.
	  int type = IMClientService.getInstance().getUser().getBossOrWorker();
	  if(type == 2)
		  map.put("bossOrWorker", 1);
	  else if(type == 1)
		  map.put("bossOrWorker", 2);
  }

  /**
   * 发送文本消息
   * @param content
   */
  public void sendText(String content, long id, int type, int jdId,int rsId) {
    AVIMTextMessage textMsg = new AVIMTextMessage();
    textMsg.setText(content);
    // These entries become the message attributes, so type, jdId and rsId travel with the text.
    Map<String,Object> map = new HashMap<String, Object>();
    map.put("type", type);
    map.put("jdId", jdId);
    map.put("rsId", rsId);
    bossOrWorker(map);
    textMsg.setAttrs(map);
    sendMsg(textMsg, null, sendCallback, id);
  }
  
  /**
   * 发送带 sendType 的文本消息
   */
  public void sendTextDialog(String content, long id, int type, int jdId,int rsId,String sendType) {
	    AVIMTextMessage textMsg = new AVIMTextMessage();
	    textMsg.setText(content);
	    Map<String,Object> map = new HashMap<String, Object>();
	    map.put("type", type);
	    map.put("jdId", jdId);
	    map.put("rsId", rsId);
	    // Uses the same attributes as sendText, plus sendType.
	    map.put("sendType", sendType);
	    bossOrWorker(map);
	    textMsg.setAttrs(map);
	    sendMsg(textMsg, null, sendCallback, id);
  }
  
  /**
   * 发送微信或者qq
   */
  public void sendTextWx(String content, long id, int type, int jdId,int rsId,String wx) {
	    AVIMTextMessage textMsg = new AVIMTextMessage();
	    textMsg.setText(content);
	    Map<String,Object> map = new HashMap<String, Object>();
	    map.put("type", type);
	    map.put("jdId", jdId);
	    map.put("rsId", rsId);
	    // Adds wx as one more attribute next to the ones sendText sets.
	    map.put("wx", wx);
	    bossOrWorker(map);
	    textMsg.setAttrs(map);
	    sendMsg(textMsg, null, sendCallback, id);
  }
  
  /**
   * 发送带JD的消息
   */
  public void sendJD(String content, Map<String,Object> userMap, long id, int type, int jdId,int rsId) {
	    AVIMTextMessage textMsg = new AVIMTextMessage();
	    textMsg.setText(content);
	    Map<String,Object> map = new HashMap<String, Object>();
	    map.put("type", type);
	    map.put("jdId", jdId);
	    map.put("rsId", rsId);
	    bossOrWorker(map);
	    textMsg.setAttrs(map);
	    sendMsg(textMsg, null, sendCallback, id);
  }

  /**
   * 发送图片消息
   * @param imagePath
   */
  public void sendImage(String imagePath,long id,int jdId,int rsId) {
    // The image is compressed into a new file named by a fresh uuid under the chat file path, and
    // that copy is sent instead of the original.
    String newPath = PathUtils.getChatFilePath(Utils.uuid());
    PhotoUtils.compressImage(imagePath, newPath);
    try {
      AVIMImageMessage imageMsg = new AVIMImageMessage(newPath);
      Map<String,Object> map = new HashMap<String, Object>();
      map.put("jdId", jdId);
      map.put("rsId", rsId);
      bossOrWorker(map);
      imageMsg.setAttrs(map);
      sendMsg(imageMsg, null, sendCallback,id);
    } catch (IOException e) {
      LogUtils.logException(e);
    }
  }
  
  /**
   * 发送地理位置消息
   * @param latitude    纬度
   * @param longitude   经度
   * @param address	  位置信息
   */
  public void sendLocation(double latitude,double longitude,String address) {
	  AVIMLocationMessage locationMsg = new AVIMLocationMessage();
	  AVGeoPoint geoPoint = new AVGeoPoint(latitude,longitude);
	  locationMsg.setLocation(geoPoint);
	  locationMsg.setText(address);
	  // Location messages carry no job or résumé attributes, and their status update uses local id
	  // 0.
	  sendMsg(locationMsg, null, sendCallback, 0);
  }
  
      /**
   * 发送语音消息
   * @param audioPath       语音文件的路径 
   */
 public void sendAudio(String audioPath,long id,int jdId,int rsId){
	  try {
			// Audio is sent straight from audioPath without a copy. An IOException is logged and
			// the send is skipped, as in sendImage.
			AVIMAudioMessage audioMsg = new AVIMAudioMessage(audioPath);
			Map<String,Object> map = new HashMap<String, Object>();
		    map.put("jdId", jdId);
		    map.put("rsId", rsId);
		    bossOrWorker(map);
		    audioMsg.setAttrs(map);
		    sendMsg(audioMsg, null, sendCallback, id);

		} catch (IOException e) {			
			LogUtils.logException(e);
		}
	  }

  /**
   * onSuccess and onError receive the local id that was passed to the send method.
   */
  public interface SendCallback {
    void onSuccess(long id);
    void onError(long id);
    void onStart();
  }


}
