/*
 * Sends favorite requests: adding, listing and deleting favorites, plus fetching chat and favorite
 * counts and detail pages. Each method builds its URI in the shared buffer and turns it into a
 * String. It then gets signed base parameters for that URI, adds its own fields and hands
 * everything to the ThreadHandler singleton with the caller's listener.
 */
package com.valtavo.hc.zhipin.service;

import com.valtavo.hc.zhipin.entity.Pager;
import com.liu.chat.json.IParseJson;
import com.liu.chat.json.ParseJsonImp;
import com.valtavo.hc.zhipin.thread.ThreadHandler;

import java.util.Map;

/**
 * Collect Service class
 */
public class CollectService extends BaseService {

    /**
     * 添加收藏
     * @param type 收藏类型
     * @param id 关联的ID
     * @param listener
     */
    public static void add(int type, String id, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("my/favorite");
        // The URI must be a String before getParams runs, because signing clears and reuses this
        // same buffer.
        String uri = uriSb.toString();
        
        Map<String, Object> params = getParams(uri);
        // Fields added after getParams are not part of the sign, which covers only the URI, token
        // and timestamp.
        params.put("type", type);
        params.put("origin_id", id);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
        
    }
    
    /**
     * 列出收藏列表
     * @param type 收藏类型
     * @param listener
     */
    public static void list(int type, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("my/favorite");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        
        params.put("type", type);
        // Types 1 and 2 both get a ParseJsonImp. Any other type leaves the parser null, and null
        // is what gets passed on.
        IParseJson iParseJson = null;
        if (type == 1) {
            iParseJson = new ParseJsonImp();
        } else if (type == 2) {
            iParseJson = new ParseJsonImp();
        }
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, iParseJson, listener);
    }
    
    /**
     * 删除收藏
     * @param favoriteId
     * @param type 收藏类型
     * @param listener
     */
    public static void delete(int favoriteId, int type, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // The favorite id is part of the path, so it is also covered by the sign. Id 7 gives a
        // path ending in favorite/7/delete.
        uriSb.append("http://203.0.113.10/v1/").append("my/favorite/").append(favoriteId).append("/delete");
        String uri = uriSb.toString();
        
        Map<String, Object> params = getParams(uri);
        params.put("type", type);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }
    
    /**
     * 统计用户聊天和收藏的信息和数量
     * @param listener
     */
    public static void getChatAndCollect(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/Communicate");
        String uri = uriSb.toString();
        
        // This endpoint needs only the signed base fields. If no user is stored, params is empty
        // and the request carries nothing.
        Map<String, Object> params = getParams(uri);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }
    
    /**
     * 获取用户聊天或者收藏详情信息
     * @param listener
     */
    public static void getChatOrCollectList(Pager pager, int type, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/cmcDetail");
        String uri = uriSb.toString();
        
        Map<String, Object> params = getParams(uri);
        // pager must be non-null. Its page number and page size are sent as page_num and limit,
        // next to the type.
        params.put("page_num", pager.getPagerNum());
        params.put("limit", pager.getPageSize());
        params.put("type", type);
        
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }
}
