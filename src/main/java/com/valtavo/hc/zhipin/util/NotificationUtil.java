/*
 * Posts one chat notification per friend and lets callers cancel them. showNotification asks
 * getNotificationId for the friend's id, which also increments that friend's unread count in the
 * static map keyed by friend object id. getTitle turns the message type into a summary line. Ids,
 * counts and the NotificationManager live in static fields, so clear and clearAll only act after
 * showNotification has run at least once in the process.
 */
package com.valtavo.hc.zhipin.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.WelcomeAct;
import com.valtavo.hc.zhipin.config.CommonConfig;
import com.valtavo.hc.zhipin.entity.Notify;
import com.liu.chat.act.R;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.service.IMClientService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class NotificationUtil {
	/**
	 * Maps a friend object id to a Notify holding that friend's notification id and unread count.
	 */
	private static Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Last id handed out. New friends get num + 1, so ids start at 1 and are not reused after
	 * clear or clearAll.
	 */
	private static int num = 0;
	private static NotificationManager manager;
	private static StringBuffer mSb;

    public static void showNotification(Context context, ChatMsg chatMsg, String sound) {
        if(mSb == null){
            mSb = new StringBuffer();
        }
        CommonConfig.notification = 1;
        Intent intent = new Intent();
        intent.putExtra("conver_jdId", chatMsg.getJdId());
        intent.putExtra("conver_friendObjectId", chatMsg.getFriendObjectId());
        // Opens the welcome screen when the app is in the background or no current IM client
        // exists, otherwise the main screen.
        if(CommonConfig.isBackstage || IMClientService.getInstance ().getCurrentClient () == null) {
            intent.setClass(context, WelcomeAct.class);
        } else {
            intent.setClass(context, MainAct.class);
        }
        // Needed to start an activity from a context that is not an activity, such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This must run before map.get below, because it creates the friend's Notify entry and
        // bumps its count. Its id is also the request code, so each friend keeps a PendingIntent
        // of its own, which FLAG_UPDATE_CURRENT refreshes with this friend's extras only.
        int notifyId = getNotificationId(chatMsg);
        PendingIntent contentIntent = PendingIntent.getActivity (context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = getTitle(chatMsg, context);
        // The shared buffer is reused: first for the ticker "name : title", then for the content
        // text.
        mSb.setLength(0);
        mSb.append(chatMsg.getName()).append(" : ").append(title);
        String ticker = mSb.toString();
        mSb.setLength(0);
        Notify noti = (Notify) map.get(chatMsg.getFriendObjectId());
        // Example: a friend's third unread message gives "[3", then the tiao string, then "]",
        // followed by the title.
        mSb.append("[").append(noti.getInfoNum()).append(context.getResources().getString(R.string.tiao)).append("]").append(title);
        NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(chatMsg.getName())
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentText(mSb.toString())
                .setTicker(ticker);
        manager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        // A non-blank sound replaces the default sound with a resource URI built from it.
        if(sound!=null&&sound.trim().length()>0) {
            notification.sound = Uri.parse("android.resource://"+sound);
        }
        // Reusing the friend's id replaces that friend's earlier notification instead of adding
        // another one.
        manager.notify(notifyId, notification);
    }

    private static String getTitle(ChatMsg chatMsg, Context context) {
        String title = "";
        // Types 2 and 3 use the audio and image strings, 0 uses jd_info, -1 uses the title field
        // of the JSON body, and 1 uses the raw text. Any other type, or JSON that fails to parse,
        // gives an empty title.
        int msgType = chatMsg.getMsgType ();
        if(msgType == 2) {
            title = context.getResources ().getString (com.valtavo.hc.zhipin.act.R.string.audio);
        } else if(msgType == 3) {
            title = context.getResources ().getString (com.valtavo.hc.zhipin.act.R.string.image);
        } else if(msgType == 0) {
            title = context.getResources ().getString (R.string.jd_info);
        } else if(msgType == -1) {
            try {
                title = JsonUtils.getJsonMap (chatMsg.getMsg ()).get ("title").toString ();
            } catch(JSONException e) {
                e.printStackTrace ();
            }
        } else if(msgType == 1) {
            title = chatMsg.getMsg ();
        }
        return title;
    }

    /**
     * Not read-only: every call for a known friend adds one to its count, so it must be called
     * once per incoming message.
     */
    public static int getNotificationId(ChatMsg chatMsg) {
		String id = chatMsg.getFriendObjectId();
		int notifyId = 0;
		if(map.containsKey(id)) {
			Notify notify = (Notify) map.get(id);
			notify.setInfoNum(notify.getInfoNum() + 1);
			notifyId = notify.getId();
		} else {
			Notify notify = new Notify();
			num = num + 1;
			notify.setId(num);
			notify.setInfoNum(1);
			map.put(id, notify);
			notifyId = num;
		}
		return notifyId;
	}

	/**
	 * Does nothing, not even clearing the map, until a notification has been shown and manager is
	 * set.
	 */
	public static void clearAll() {
		if(manager != null) {
			manager.cancelAll();
			map.clear();
		}
	}

	public static void clear(String keyId) {
		if(manager != null) {
			int id = -1;
			// Scans with TextUtils.equals. -1 means no match, since real ids start at 1. After
			// removal, the friend's next message gets a new id and its count restarts at 1.
			for(String key : map.keySet()) {
				if(TextUtils.equals(key, keyId)) {
					Notify notify = (Notify) map.get(key);
					id = notify.getId();
					break;
				}
			}

			if(id != -1) {
				manager.cancel(id);
				map.remove(keyId);
			}
		}
	}

}
