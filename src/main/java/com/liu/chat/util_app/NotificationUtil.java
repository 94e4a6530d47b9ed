package com.liu.chat.util_app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.avos.avospush.notification.NotificationCompat;
import com.liu.chat.act.R;
import com.liu.chat.config.CommonConfig;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.entity_app.Notify;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

@SuppressWarnings("deprecation")
public class NotificationUtil {
	private static int num = 0;
	private static NotificationManager manager;
	private static Map<String, Object> map = new HashMap<String, Object>();
	private static StringBuffer mSb;

	/**
	 * 显示通知栏
	 * */
	public static void showNotification(Context context, ChatMsg chatMsg, String sound) {
		if (mSb == null)
			mSb = new StringBuffer();
		CommonConfig.notification = 1;
		Intent intent = new Intent();
		intent.putExtra("conver_jdId", chatMsg.getJdId());
		intent.putExtra("conver_friendObjectId", chatMsg.getFriendObjectId());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// num is read before getNotificationId may raise it. Intents with equal request codes
		// share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with these.
		PendingIntent contentIntent = PendingIntent.getActivity(context, num, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// This must run before the lookup below because it creates the friend's Notify entry and
		// bumps its count.
		int notiId = getNotificationId(chatMsg);
		String title = getTitle(chatMsg, context);
		mSb.setLength(0);
		mSb.append(chatMsg.getName()).append(" : ").append(title);
		String ticker = mSb.toString();

		mSb.setLength(0);
		Notify noti = (Notify) map.get(chatMsg.getFriendObjectId());
		// The third unread message from one friend reads "[3" + tiao + "]" followed by the title.
		mSb.append("[").append(noti.getInfoNum()).append(context.getResources().getString(R.string.tiao)).append("]").append(title);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(chatMsg.getName()).setAutoCancel(true).setContentIntent(contentIntent)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setContentText(mSb.toString()).setTicker(ticker);
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = mBuilder.build();
		// 设置声音铃声
		if (sound != null && sound.trim().length() > 0)
			notification.sound = Uri.parse("android.resource://" + sound);
		manager.notify(notiId, notification);
	}

	/**
	 * 获取通知栏显示的文本
	 * */
	private static String getTitle(ChatMsg chatMsg, Context context) {
		String title = "";
		int msgType = chatMsg.getMsgType();
		// Type 2 is audio, 3 image, 0 job info, 1 plain text, and -1 JSON carrying a title. Other
		// types and unparsable JSON give an empty text.
		if (msgType == 2)
			title = context.getResources().getString(R.string.audio);
		else if (msgType == 3)
			title = context.getResources().getString(R.string.image);
		else if (msgType == 0)
			title = context.getResources().getString(R.string.jd_info);
		else if (msgType == 1)
			title = chatMsg.getMsg();
		else if (msgType == -1) {
			try {
				Map<String, Object> map = JsonUtils.getJsonMap(chatMsg.getMsg());
				title = map.get("title").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return title;
	}

	/**
	 * 设置通知栏显示的条数
	 * */
	public static int getNotificationId(ChatMsg chatMsg) {
		int id = 0;
		String objectId = chatMsg.getFriendObjectId();
		// Each friend object id keeps one notification id, so a new message replaces that friend's
		// notification and only its count grows.
		if (map.containsKey(objectId)) {
			Notify notify = (Notify) map.get(objectId);
			notify.setInfoNum(notify.getInfoNum() + 1);
			id = notify.getId();
		} else {
			Notify notify = new Notify();
			// Ids start at 1 and are never handed out again, even after clear.
			notify.setId(++num);
			notify.setInfoNum(1);
			map.put(objectId, notify);
			id = num;
		}
		return id;
	}

	/**
	 * 清除所有通知栏
	 * */
	public static void clearAll() {
		// Until showNotification has set manager, nothing is cancelled and the counts are kept.
		if (manager != null) {
			manager.cancelAll();
			map.clear();
		}
	}

	/**
	 * 删除通知栏
	 * */
	public static void clear(String keyId) {
		if (manager != null) {
			int notificationId = -1;
			for (String key : map.keySet()) {
				if (TextUtils.equals(key, keyId)) {
					Notify notify = (Notify) map.get(key);
					notificationId = notify.getId();
					break;
				}
			}
			if (notificationId != -1) {
				manager.cancel(notificationId);
				// Dropping the entry restarts the count at 1 and gives the friend a fresh id.
				map.remove(keyId);
			}
		}
	}

}
