/*
 * Sends job-posting requests. These cover the user's own postings and another user's, filtered and
 * paged search, and reading, creating, editing, deleting and toggling a posting. They also cover
 * home images, company data, invitations and a pay request. Most methods build a URI in the shared
 * buffer, convert it to a String and get signed uid, timestamp and sign from getParams. They then
 * add their own fields and pass everything to the ThreadHandler singleton with the caller's
 * listener. getListByNoSign and getRecommend skip signing and send null parameters. inviteInfo and
 * inviteDetail use sendHttpRequestJson, which takes no parser.
 */
package com.valtavo.hc.zhipin.service;

import android.text.TextUtils;

import com.valtavo.hc.zhipin.entity.Condition;
import com.valtavo.hc.zhipin.entity.Pager;
import com.liu.chat.json.ParseJsonImp;
import com.valtavo.hc.zhipin.thread.ThreadHandler;

import java.util.Map;

/**
 * Jd Service  class
 */
public class JDService extends BaseService {

    /**
     * 获取登录用户的全部职位
     * @param listener
     */
    public static void myJdAll(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("jd/my/all");
        // The URI is converted before getParams, because getParams clears this shared buffer while
        // signing.
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }
    
    /**
     * 获取登录用户的职位列表
     * @param listener
     */
    public static void myJd(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("jd/my");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }
    
    /**
     * 根据用户id获取用户的职位信息
     * @param uid
     * @param listener
     */
    public static void userJd(int uid, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("jd/user");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        // The target user's id travels as userId. The logged-in user's uid from getParams stays
        // unchanged.
        params.put("userId", uid);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }
    
    /**
     * 根据条件获取职位列表
     * @param pager{页码, 返回条数}
     * @param condition{对象条件}
     * @param listener{列表}
     */
    public static void list(boolean isTourist, Condition condition, Pager pager, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // A logged-in user with no keyword gets the plain list endpoint; a tourist, or anyone with
        // a keyword, gets search. For example, isTourist false with key "java" chooses search.
        // condition must be non-null.
        if (!isTourist && TextUtils.isEmpty(condition.getKey())) {
            uriSb.append("http://203.0.113.10/v1/").append("jd/list");
        } else {
            uriSb.append("http://203.0.113.10/v1/").append("jd/search");
        }
        String uri = uriSb.toString();
        // The sign covers whichever endpoint was chosen above, so the branch must run before this
        // call.
        Map<String, Object> params = getParams(uri);
        params.put("salary_id", condition.getSalaryId());
        params.put("year_id", condition.getExperienceId());
        params.put("education_id", condition.getEducationId());
        // The key is sent only when it is non-empty, so a request to the list endpoint never
        // carries one.
        if (!TextUtils.isEmpty(condition.getKey())) {
            params.put("key", condition.getKey());
        }
        // pager must be non-null. Page number and page size go out as page_num and limit.
        params.put("page_num", pager.getPagerNum());
        params.put("limit", pager.getPageSize());
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }

    /**
     * 获取首页图片
     * @param userStatus
     * @param listener
     */
    public static void head(int userStatus, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // This address is complete on its own rather than built from the shared base prefix, and
        // the signed uri is exactly this string.
        uriSb.append("http://api.jobs.example//v1/getHomeImage");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        params.put("userStatus", userStatus);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }

    /**
     * 获取首页图片列表
     * @param userStatus
     * @param listener
     */
    public static void headList(int userStatus, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // Built the same way as head. Only the endpoint differs, and the same userStatus field is
        // sent.
        uriSb.append("http://api.jobs.example//v1/getHomeImageList");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        params.put("userStatus", userStatus);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }

    /**
     * 获取求职者信息
     * @param userStatus
     * @param listener
     */
    public static void Banner(int userStatus, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // Another complete address outside the shared prefix. The signed uri is this full string,
        // and userStatus is added after signing.
        uriSb.append("http://api.jobs.example/v1/user/getApplicantInfo");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        params.put("userStatus", userStatus);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }


    /**
     * 获取指定职位详细信息
     * @param jdId
     * @param listener
     */
    public static void getInfoById(String jdId, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("jd/browser");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        // The posting id is sent as a body field, not in the path, so it is not covered by the
        // sign.
        params.put("id", jdId);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }
    
    /**
     * 职位入场（创建）
     * @param map{职位對象}
     * @param listener
     */
    public static void create(Map<String, Object> map, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("jd");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        
        // Each caller value is sent as its toString, so values must be non-null. A key named uid,
        // timestamp or sign replaces the value put by getParams.
        for (String key: map.keySet()) {
            Object value = map.get(key);
            params.put(key, value.toString());
        }
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }
    
    /**
     * 职位修改
     * @param map{职位對象}
     * @param listener
     */
    public static void edit(Map<String, Object> map, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // map must hold an id. It goes into the path, and the loop below also copies it into the
        // body; id 12 gives a path ending in jd/12.
        uriSb.append("http://203.0.113.10/v1/").append("jd/").append(map.get("id").toString());
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        
        for (String key: map.keySet()) {
            Object value = map.get(key);
            params.put(key, value.toString());
        }
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }
    
    /**
     * 根据Id删除职位信息
     * @param jdId
     * @param listener
     */
    public static void delete(String jdId, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // jdId sits in the path, so it is part of the signed URI; only the base fields go in the
        // body.
        uriSb.append("http://203.0.113.10/v1/").append("jd/").append(jdId).append("/delete");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }
    
    /**
     * 根据Id修改职位状态
     * @param jdId
     * @param state
     * @param listener
     */
    public static void update(int state, String jdId, ThreadHandler.OnThreadHandlerListener listener) {
        // The state is flipped before sending: 0 goes out as 1, 1 goes out as 0, and any other
        // value is unchanged. The server therefore receives the opposite of the given state.
        if (state == 0) {
            state = 1;
        } else if (state == 1) {
            state = 0;
        }
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("jd/").append(jdId).append("/update");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        params.put("state", state);
        // jdId is sent twice, once in the path and once as the id field.
        params.put("id", jdId);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }
    
    /**
     * 获取(未登录的)职位列表
     * @param listener
     */
    public static void getListByNoSign(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("jd/pre_list");
        // There is no getParams call and params is null, so this request has no uid, timestamp or
        // sign.
        ThreadHandler.getInstance().sendHttpRequest(uriSb.toString(), null, false, new ParseJsonImp(), listener);
    }
    
    /**
     * 获取推荐
     * @param value
     * @param listener
     */
    public static void getRecommend(String value, ThreadHandler.OnThreadHandlerListener listener) {
    	StringBuffer uriSb = getStringBuffer();
        // value goes straight into the path, and as in getListByNoSign nothing is signed.
        uriSb.append("http://203.0.113.10/v1/").append("jd/recommend/").append(value);
        ThreadHandler.getInstance().sendHttpRequest(uriSb.toString(), null, false, new ParseJsonImp(), listener);
    }
    
    
    /**
     * 获取发布职位信息
     * @param listener
     */
    public static void getReleaseHotOffice(Object uid, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://api.jobs.example/v1/jd/getJdsFromUser");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        // This overwrites the logged-in uid from getParams with the given uid. The sign depends
        // only on uri, token and timestamp, so it is not affected.
        params.put("uid", uid);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }
    
    /**
     * 获取公司职位信息
     * @param listener
     */
    public static void getFirmOffice(Object id, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // The posting list is keyed by the given id, added to the body after signing.
        uriSb.append("http://203.0.113.10/v1/").append("new/getJdsFromPriseId");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        params.put("id", id);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }
    
    /**
     * 获取公司信息
     * @param listener
     */
    public static void getFirm(Pager pager, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://api.jobs.example/v1/new/prise");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        
        // pager must be non-null, as in list.
        params.put("page_num", pager.getPagerNum());
        params.put("limit", pager.getPageSize());
        
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }
    
    /**
     * 是否可邀请
     * @param jdId
     * @param listener
     */
    public static void canInvite(String jdId, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("jd/can_invite");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        
        // Only jdId is added. The check is tied to the logged-in user through the signed base
        // fields.
        params.put("jdId", jdId);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }
    
    /**
     * 发出邀请
     * @param jdId
     * @param listener
     */
    public static void invite(String jdId, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("jd/invite");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        
        // Same fields as canInvite. Only the endpoint differs.
        params.put("jdId", jdId);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }
    
    /**
     * 检测是否发出邀请
     * @param jdId
     * @param listener
     */
    public static void isInvite(String jdId, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("jd/is_invite");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        
        // Same fields as canInvite and invite, sent to the is_invite endpoint.
        params.put("jdId", jdId);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }
    
    /**
     * 发出邀请
     * @param jdId
     * @param id
     * @param listener
     */
    public static void invite(String jdId, String id, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // The two-argument variants use their own invite1 and is_invite1 endpoints and send id
        // together with jdId.
        uriSb.append("http://203.0.113.10/v1/").append("jd/invite1");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        
        params.put("jdId", jdId);
        params.put("id", id);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }

    /**
     * 检测是否发出邀请
     * @param jdId
     * @param id
     * @param listener
     */
    public static void isInvite(String jdId, String id, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // Mirrors the two-argument invite: same fields, checking endpoint.
        uriSb.append("http://203.0.113.10/v1/").append("jd/is_invite1");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        
        params.put("jdId", jdId);
        params.put("id", id);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);        
    }   
    
    /**
     * 获取用户与公司对话列表
     * @param listener
     */
    public static void leaveMeassage(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("jd/communicate");
        String uri = uriSb.toString();
        // No extra fields; the signed base parameters alone identify the user.
        Map<String, Object> params = getParams(uri);
        
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }
    
    /**
     * 获取Invite列表
     * @param listener
     */
    public static void inviteInfo(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("invite_info");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        
        // sendHttpRequestJson takes no parser argument, unlike the other calls in this class.
        ThreadHandler.getInstance().sendHttpRequestJson(uri, params, false, listener);
    }
    
    /**
     * 获取当前邀请的信息
     * @param inviteId
     * @param listener
     */
    public static void inviteDetail(String inviteId, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("invite_item_info");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        // inviteId is added after signing, so it is not covered by the sign.
        params.put("inviteId", inviteId);
        
        ThreadHandler.getInstance().sendHttpRequestJson(uri, params, false, listener);
    }
    
    /**
     * 充值请求
     * @param listener
     */
    public static void payRequest(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/payRequest");
        String uri = uriSb.toString();
        // Like leaveMeassage, this sends only the signed base fields.
        Map<String, Object> params =getParams(uri);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }
}
