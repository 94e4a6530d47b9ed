// Stands in for LeanCloud's SDK: the IM account (_User) and the logged-in user, kept in memory and in prefs.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AVUser extends AVObject {
    static AVUser current;

    AVUser(JSONObject data) {
        super(data);
    }

    private static SharedPreferences prefs() {
        return AVOSCloud.context.getSharedPreferences("avoscloud_stub", Context.MODE_PRIVATE);
    }

    /** After a cold start the user saved by the last login is found again. */
    public static synchronized AVUser getCurrentUser() {
        if (current == null && AVOSCloud.context != null) {
            String saved = prefs().getString("currentUser", null);
            try {
                if (saved != null)
                    current = new AVUser(new JSONObject(saved));
            } catch (JSONException ignored) {
            }
        }
        return current;
    }

    public static void logInInBackground(final String username, final String password, final LogInCallback<AVUser> callback) {
        AVOSCloud.async(() -> {
            AVUser user = new AVUser(AVOSCloud.post("login", new JSONObject().put("username", username).put("password", password)));
            synchronized (AVUser.class) {
                current = user;
                prefs().edit().putString("currentUser", user.data.toString()).commit();
            }
            return user;
        }, callback::done);
    }

    public static synchronized void logOut() {
        current = null;
        prefs().edit().remove("currentUser").commit();
    }
}
