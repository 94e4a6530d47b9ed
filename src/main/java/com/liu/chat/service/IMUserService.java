/*
 * Thin static wrappers over the SDK user API: login and logout act on the current session, and
 * getList fetches every user except the current one, newest first, from the network or else the
 * cache.
 */
package com.liu.chat.service;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogInCallback;

public class IMUserService {

    public static void login(String userName, String pwd, LogInCallback<AVUser> callback){
        AVUser.logInInBackground(userName,pwd,callback);
    }

    public static void logout() {
        AVUser.logOut();
    }

    /**
     * Needs a logged-in user, since it reads the current user's object id.
     */
    public static void getList(FindCallback<AVUser> findCallback){
        AVQuery<AVUser> query = AVObject.getQuery(AVUser.class);
        query.whereNotEqualTo("objectId", AVUser.getCurrentUser().getObjectId());
        query.orderByDescending("createdAt");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(findCallback);
    }
}
