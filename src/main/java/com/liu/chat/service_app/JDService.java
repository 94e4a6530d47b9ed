/*
 * Wraps the jd endpoints: listing and searching, the stored user's or another user's entries,
 * details by id, create, edit, delete and show/hide, plus unsigned preview and recommend lists.
 * Each method fills the shared StringBuffer with a URL and copies it to a String. Most then call
 * getParams, so the sign is computed over that exact string before extra fields are added. The map
 * and a ParseJsonImp go to ThreadHandler with the caller's listener; create, edit, delete, update
 * and getReleaseHotOffice pass true as the third argument, and the rest pass false.
 */
package com.liu.chat.service_app;

import android.text.TextUtils;

import com.liu.chat.entity_app.Condition;
import com.liu.chat.entity_app.Pager;
import com.liu.chat.json.ParseJsonImp;
import com.liu.chat.thread.ThreadHandler;

import java.util.Iterator;
import java.util.Map;

/**
 * 职位
 */
public class JDService extends BaseService {

    /**
     * 获取所有的职位
     */
    public static void myJdAll(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uri = getStringBuffer();
        uri.append("http://203.0.113.10/v1/").append("jd/my/all");
        String url = uri.toString();
        Map<String, Object> map = getParams(url);
        ThreadHandler.getInstance().sendHttpRequest(url, map, false,
                new ParseJsonImp(), listener);
    }

    /**
     * 获取当前用户发布的工作
     */
    public static void myJd(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        url.append("http://203.0.113.10/v1/").append("jd/my");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);

        ThreadHandler.getInstance().sendHttpRequest(uri, map, false,
                new ParseJsonImp(), listener);
    }

    /**
     * 获取 当前用户 或 其他
     */
    public static void userJd(int uid, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        url.append("http://203.0.113.10/v1/").append("jd/user");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);

        // The target user goes under the key userId, beside the uid that getParams puts in for the
        // stored user.
        map.put("userId", uid);
        ThreadHandler.getInstance().sendHttpRequest(uri, map, false,
                new ParseJsonImp(), listener);
    }

    /**
     * 列表
     */
    public static void list(Condition condition, Pager pager,
                            ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        // An empty or null key selects jd/list and any text selects jd/search, and the sign is
        // made over whichever path was chosen.
        if (TextUtils.isEmpty(condition.getKey())) {
            url.append("http://203.0.113.10/v1/").append("jd/list");
        } else {
            url.append("http://203.0.113.10/v1/").append("jd/search");
        }
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);

        map.put("salary_id", condition.getSalaryId());
        map.put("year_id", condition.getExperienceId());
        map.put("education_id", condition.getEducationId());

        // The key field is sent only for a search, matching the path choice above.
        if (!TextUtils.isEmpty(condition.getKey())) {
            map.put("key", condition.getKey());
        }
        // Paging values come straight from Pager as page_num and limit.
        map.put("page_num", pager.getPagerNum());
        map.put("limit", pager.getPageSize());

        ThreadHandler.getInstance().sendHttpRequest(uri, map, false,
                new ParseJsonImp(), listener);
    }


    /**
     * 获取图片
     */
    public static void head(int userStatus, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        // head and Banner call a different host from the rest of the class, and the sign is
        // computed over that full URL.
        url.append("http://api.service.example//v1/getHomeImage");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);
        map.put("userStatus", userStatus);
        ThreadHandler.getInstance().sendHttpRequest(uri, map, false,
                new ParseJsonImp(), listener);
    }


    /**
     * 获取求职者信息
     */
    public static void Banner(int userStatus, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        url.append("http://api.service.example/v1/user/getApplicantInfo");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);
        map.put("userStatus", userStatus);
        ThreadHandler.getInstance().sendHttpRequest(uri, map, false,
                new ParseJsonImp(), listener);
    }


    /**
     * 根据id获取详细岗位信息
     */
    public static void getInfoById(String jdId,ThreadHandler.OnThreadHandlerListener listener){
        StringBuffer url = getStringBuffer();
        url.append("http://203.0.113.10/v1/").append("jd/browser");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);
        // The id travels as a request field, not in the path.
        map.put("id",jdId);

        ThreadHandler.getInstance().sendHttpRequest(uri, map, false,
                new ParseJsonImp(), listener);

    }



    /**
     * 发布岗位
     */
    public static void create(Map<String, Object> param,
                              ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        url.append("http://203.0.113.10/v1/").append("jd");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);


        // Each caller entry is copied over the signed base map as a String. A caller key named
        // uid, timestamp or sign therefore replaces the signed value, and a null value throws
        // NullPointerException at toString.
        Iterator<String> iterator = param.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = param.get(key).toString();
            map.put(key, value);
        }

        ThreadHandler.getInstance().sendHttpRequest(uri, map, true,
                new ParseJsonImp(), listener);
    }



    /**
     * 修改岗位
     */
    public static void edit(Map<String, Object> param,
                            ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        // param must hold an id: its text forms the last path segment, so id 12 gives jd/12, and
        // the loop below also sends it in the body.
        url.append("http://203.0.113.10/v1/").append("jd").append("/")
                .append(param.get("id").toString());

        String uri = url.toString();
        Map<String, Object> map = getParams(uri);

        Iterator<String> iterator = param.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = param.get(key).toString();
            map.put(key, value);
        }

        ThreadHandler.getInstance().sendHttpRequest(uri, map, true,
                new ParseJsonImp(), listener);
    }

    /**
     * 删除岗位
     */
    public static void delete(String jdId, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        // For jdId "42" the path becomes jd/42/delete, and only the signed fields are sent.
        url.append("http://203.0.113.10/v1/").append("jd").append("/")
                .append(jdId).append("/").append("delete");
        String uri = url.toString();

        Map<String, Object> map = getParams(uri);
        ThreadHandler.getInstance().sendHttpRequest(uri, map, true,
                new ParseJsonImp(), listener);
    }

    /**
     * 隐藏/显示岗位
     */
    public static void update(int state, String jdId,
                              ThreadHandler.OnThreadHandlerListener listener) {
        // state is inverted before sending: 0 becomes 1 and 1 becomes 0; any other number is sent
        // unchanged.
        if (state == 0) {
            state = 1;
        } else if (state == 1) {
            state = 0;
        }
        StringBuffer url = getStringBuffer();
        url.append("http://203.0.113.10/v1/").append("jd").append("/")
                .append(jdId).append("/").append("update");
        String uri = url.toString();

        Map<String, Object> map = getParams(uri);
        map.put("state", state);
        // The id is sent both in the path and as a field.
        map.put("id", jdId);

        ThreadHandler.getInstance().sendHttpRequest(uri, map, true,
                new ParseJsonImp(), listener);
    }

    /**
     * 岗位列表（不带签名）
     */
    public static void getListByNoSign(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        url.append("http://203.0.113.10/v1/").append("jd/pre_list");
        String uri = url.toString();

        // There is no getParams call: the request carries a null parameter map, so no uid,
        // timestamp or sign is sent.
        ThreadHandler.getInstance().sendHttpRequest(uri, null, false, new ParseJsonImp(), listener);
    }

    /**
     * 推荐岗位（不带签名）
     */
    public static void getRecommend(String value,
                                    ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        // value is appended as it stands as the last path segment, with no encoding.
        url.append("http://203.0.113.10/v1/").append("jd/recommend").append("/")
                .append(value);
        String uri = url.toString();
        ThreadHandler.getInstance().sendHttpRequest(uri, null, false,
                new ParseJsonImp(), listener);
    }

    /**
     * 获取用户发布的岗位
     */
    public static void getReleaseHotOffice(Object uid,
                                           ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uri = getStringBuffer();
        uri.append("http://api.service.example/v1/jd/getJdsFromUser");
        String url = uri.toString();

        Map<String, Object> map = getParams(url);
        // Replaces the uid put in by getParams with the given one, while the sign stays computed
        // from the stored user's token.
        map.put("uid", uid);

        ThreadHandler.getInstance().sendHttpRequest(url, map, true,
                new ParseJsonImp(), listener);
    }


    /**
     * Reads from the other host, sending only the signed parameters.
     */
    public static void getFirm(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uri = getStringBuffer();
        uri.append("http://api.service.example/v1/prise");
        String url = uri.toString();

        Map<String, Object> map = getParams(url);

        ThreadHandler.getInstance().sendHttpRequest(url, map, false,
                new ParseJsonImp(), listener);
    }

}
