/*
 * Wraps the rs endpoints for creating, viewing, editing and listing records, along with their job
 * and edu sub-entries. It also covers a category lookup, two calls to another host and a QR-code
 * login. Every method builds its URL in the shared buffer and copies it out before anything else
 * touches the buffer. Most then take the signed map from getParams and add fields, while
 * getListByNoSign sends a null map. Requests go through ThreadHandler with a ParseJsonImp; every
 * add, update and delete and the login call pass true as the third argument, and the reads pass
 * false.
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
 * 简历
 */
public class ResumeService extends BaseService {

    /**
     * 简历的添加
     */
    public static void create(Map<String, Object> param,
                              ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        url.append("http://203.0.113.10/v1/").append("rs");

        String uri = url.toString();
        Map<String, Object> map = getParams(uri);
        // Values are copied as objects, unlike update, addEdu and updateEdu, which convert them
        // with toString. A caller key named uid, timestamp or sign overwrites the signed value.
        Iterator<String> iterator = param.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = param.get(key);
            map.put(key, value);
        }
        ThreadHandler.getInstance().sendHttpRequest(uri, map, true,
                new ParseJsonImp(), listener);
    }

    /**
     * 查看简历详情
     */
    public static void getResumeInfoById(int id,
                                         ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        url.append("http://203.0.113.10/v1/").append("rs/browser");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);
        // The numeric id is a request field, while the path stays rs/browser.
        map.put("id", id);

        ThreadHandler.getInstance().sendHttpRequest(uri, map, false,
                new ParseJsonImp(), listener);
    }

    /**
     * 简历的编辑
     */
    public static void update(Map<String, Object> param,
                              ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        // param must contain id; for id 5 the path is rs/5, and the id is sent again in the body.
        url.append("http://203.0.113.10/v1/").append("rs").append("/")
                .append(param.get("id").toString());
        String uri = url.toString();
        // getParams runs after the URL is copied, so the sign covers the path that includes the
        // id.
        Map<String, Object> map = getParams(uri);

        Iterator<String> iterator = param.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // toString turns every value into a String and throws NullPointerException on a null
            // value.
            String value = param.get(key).toString();
            map.put(key, value);
        }

        ThreadHandler.getInstance().sendHttpRequest(uri, map, true,
                new ParseJsonImp(), listener);
    }

    /**
     * 工作经验添加
     */
    public static void addJob(Map<String, Object> param,
                              ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        // addJob posts to rs/job without an id; updateJob adds the id segment.
        url.append("http://203.0.113.10/v1/").append("rs/job");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);

        Iterator<String> iterator = param.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Raw objects are kept here, so the values keep their original types in the map.
            Object value = param.get(key);
            map.put(key, value);
        }

        ThreadHandler.getInstance().sendHttpRequest(uri, map, true,
                new ParseJsonImp(), listener);
    }

    /**
     * 工作经验编辑
     */
    public static void updateJob(Map<String, Object> param,
                                 ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        // For id 3 the path is rs/job/3, and the loop below also puts the id into the body.
        url.append("http://203.0.113.10/v1/").append("rs/job").append("/")
                .append(param.get("id").toString());
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);

        Iterator<String> iterator = param.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = param.get(key);
            map.put(key, value);
        }

        ThreadHandler.getInstance().sendHttpRequest(uri, map, true,
                new ParseJsonImp(), listener);
    }

    /**
     * 工作经验删除
     */
    public static void delJob(int id, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        // Delete paths take the form rs/job/{id}/delete, as in rs/job/9/delete, and send only the
        // signed fields.
        url.append("http://203.0.113.10/v1/").append("rs/job").append("/")
                .append(id).append("/").append("delete");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);

        ThreadHandler.getInstance().sendHttpRequest(uri, map, true,
                new ParseJsonImp(), listener);
    }

    /**
     * 教育经历添加
     */
    public static void addEdu(Map<String, Object> param,
                              ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        url.append("http://203.0.113.10/v1/").append("rs/edu");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);

        Iterator<String> iterator = param.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Unlike addJob, edu values are converted to Strings, so a null value throws here.
            String value = param.get(key).toString();
            map.put(key, value);
        }

        ThreadHandler.getInstance().sendHttpRequest(uri, map, true,
                new ParseJsonImp(), listener);
    }

    /**
     * 教育经历删除
     */
    public static void delEdu(int id, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        // Same shape as delJob under rs/edu, as in rs/edu/9/delete.
        url.append("http://203.0.113.10/v1/").append("rs/edu").append("/")
                .append(id).append("/").append("delete");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);

        ThreadHandler.getInstance().sendHttpRequest(uri, map, true,
                new ParseJsonImp(), listener);
    }

    /**
     * 教育经历编辑
     */
    public static void updateEdu(Map<String, Object> param,
                                 ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        // param must hold id; it forms the last path segment and is also copied into the body.
        url.append("http://203.0.113.10/v1/").append("rs/edu").append("/")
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
     * 关键字的请求，选择关键字
     */
    public static void getCategory(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        // The category list is read from a jd path, even though the rest of this class uses rs
        // paths.
        url.append("http://203.0.113.10/v1/").append("jd/my/category");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);

        ThreadHandler.getInstance().sendHttpRequest(uri, map, false,
                new ParseJsonImp(), listener);
    }

    /**
     * 列表
     */
    public static void list(Condition condition, Pager pager,
                            ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();

        // An empty key picks rs/list and any text picks rs/search; the sign is computed over the
        // chosen path.
        if (TextUtils.isEmpty(condition.getKey())) {
            url.append("http://203.0.113.10/v1/").append("rs/list");
        } else {
            url.append("http://203.0.113.10/v1/").append("rs/search");
        }
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);

        map.put("salary_id", condition.getSalaryId());
        map.put("year_id", condition.getExperienceId());
        map.put("education_id", condition.getEducationId());
        // Besides the fields the jd list sends, this list also filters by sub_category_id.
        map.put("sub_category_id", condition.getSubCategoryId());

        // key is sent only when searching.
        if (!TextUtils.isEmpty(condition.getKey())) {
            map.put("key", condition.getKey());
        }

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
        // head and Banner send the same requests as their JDService namesakes.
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
        // userStatus is the only field added to the signed map.
        map.put("userStatus", userStatus);
        ThreadHandler.getInstance().sendHttpRequest(uri, map, false,
                new ParseJsonImp(), listener);
    }

    /**
     * 简历列表（不带签名）
     */
    public static void getListByNoSign(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        url.append("http://203.0.113.10/v1/").append("rs/pre_list");
        String uri = url.toString();

        // Sent with a null map, so no uid, timestamp or sign is attached.
        ThreadHandler.getInstance().sendHttpRequest(uri, null, false,
                new ParseJsonImp(), listener);
    }


    /**
     * 二维码扫描登陆
     */
    public static void WebLogin(String id, String code, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        // Goes to a separate host, with no v1 segment in the path.
        url.append("http://203.0.113.20/getLoginUidAndQrcode");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);
        // The passed id replaces the stored uid from getParams, and qrcode carries the scanned
        // code; the sign still uses the stored token.
        map.put("uid", id);
        map.put("qrcode", code);


        ThreadHandler.getInstance().sendHttpRequest(uri, map, true,
                new ParseJsonImp(), listener);


    }


}
