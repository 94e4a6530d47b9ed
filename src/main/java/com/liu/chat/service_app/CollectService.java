/*
 * Sends the favorite requests: add, list and delete each build the URL in the shared buffer, copy
 * it to a String, attach the signed parameters and hand everything to ThreadHandler with a parser
 * and the caller's listener.
 */
package com.liu.chat.service_app;

import com.liu.chat.json.IParseJson;
import com.liu.chat.json.ParseJsonImp;
import com.liu.chat.thread.ThreadHandler;

import java.util.Map;

public class CollectService extends BaseService {

    /**
     * 添加到收藏
     */
    public static void add(int type, String id,
                           ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        url.append("http://203.0.113.10/v1/").append("my/favorite");
        // The URL must be copied out before getParams, because getSign clears and refills this
        // same buffer.
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);
        map.put("type", type);
        map.put("origin_id", id);
        ThreadHandler.getInstance().sendHttpRequest(uri, map, true,
                new ParseJsonImp(), listener);
    }

    /**
     * 收藏列表
     */
    public static void list(int type, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        url.append("http://203.0.113.10/v1/").append("my/favorite");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);
        map.put("type", type);

        IParseJson json = null;
        // Types 1 and 2 get the same parser; any other type leaves json null, and it is passed on
        // as it is.
        if (type == 1) {
            json = new ParseJsonImp();
        } else if (type == 2) {
            json = new ParseJsonImp();
        }

        ThreadHandler.getInstance().sendHttpRequest(uri, map, false, json,
                listener);
    }

    /**
     * 删除收藏
     */
    public static void delete(int favoriteId, int type,
                              ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        // For favoriteId 7 the path ends in my/favorite/7/delete, and the sign is computed over
        // that full path.
        url.append("http://203.0.113.10/v1/").append("my/favorite").append("/")
                .append(favoriteId).append("/").append("delete");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);
        map.put("type", type);
        ThreadHandler.getInstance().sendHttpRequest(uri, map, true,
                new ParseJsonImp(), listener);
    }

}
