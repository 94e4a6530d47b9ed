/*
 * Builds the resume and listing requests for a signed-in user. Each method appends a fixed base
 * and path to the buffer from getStringBuffer, starts its parameters from getParams(uri) and adds
 * its own fields. It then hands everything to ThreadHandler.sendHttpRequest with a new
 * ParseJsonImp and the caller's listener. Calls that create, edit, delete or submit something pass
 * true as the flag; calls that only fetch pass false. Nothing is cached here, and each call sends
 * one request.
 */
package com.valtavo.hc.zhipin.service;

import android.text.TextUtils;

import com.valtavo.hc.zhipin.entity.Condition;
import com.valtavo.hc.zhipin.entity.Pager;
import com.liu.chat.json.ParseJsonImp;
import com.valtavo.hc.zhipin.thread.ThreadHandler;

import java.util.Map;

/**
 * Resume Service class
 */
public class ResumeService extends BaseService {

    /**
     * 简历的添加
     * @param param{简历字段}
     * @param listener
     */
    public static void create(Map<String, Object> param, ThreadHandler.OnThreadHandlerListener listener) {
        // Values are copied into params unchanged, so numbers stay numbers, and a same-named key
        // from getParams is overwritten by the one in param.
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("rs");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        for (String key : param.keySet()) {
            params.put(key, param.get(key));
        }
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * 查看简历详情
     * @param id
     * @param listener
     */
    public static void getResumeInfoById(int id, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("rs/browser");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        // The id goes in as a parameter here, not into the path as update and delJob do.
        params.put("id", id);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }

    /**
     * 简历的编辑
     * @param param{简历字段, 含 id}
     * @param listener
     */
    public static void update(Map<String, Object> param, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // param must hold a non-null id; it is put into the path and, because the loop copies
        // every key, also sent again as a parameter, e.g. id 7 gives a path ending in rs/7.
        uriSb.append("http://203.0.113.10/v1/").append("rs/").append(param.get("id").toString());
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        for (String key : param.keySet()) {
            // Unlike create, each value is turned into a string here, so every value in param must
            // be non-null or toString throws NullPointerException.
            params.put(key, param.get(key).toString());
        }
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * 工作经验添加
     * @param param{工作经验字段}
     * @param listener
     */
    public static void addJob(Map<String, Object> param, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // Same shape as create: values are copied as they are and no id is expected.
        uriSb.append("http://203.0.113.10/v1/").append("rs/job");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        for (String key : param.keySet()) {
            params.put(key, param.get(key));
        }
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * 工作经验编辑
     * @param param{工作经验字段, 含 id}
     * @param listener
     */
    public static void updateJob(Map<String, Object> param, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // Needs a non-null id like update, but copies values without toString, so a null value
        // passes through instead of throwing.
        uriSb.append("http://203.0.113.10/v1/").append("rs/job/").append(param.get("id").toString());
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        for (String key : param.keySet()) {
            params.put(key, param.get(key));
        }
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * 工作经验删除
     * @param id
     * @param listener
     */
    public static void delJob(int id, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // The id appears only in the path, e.g. 42 gives rs/job/42/delete, and only getParams's
        // entries are sent.
        uriSb.append("http://203.0.113.10/v1/").append("rs/job/").append(id).append("/delete");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * 教育经历添加
     * @param param{教育经历字段}
     * @param listener
     */
    public static void addEdu(Map<String, Object> param, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("rs/edu");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        for (String key : param.keySet()) {
            // toString is applied to each value as in update, so null values are not allowed here
            // either.
            params.put(key, param.get(key).toString());
        }
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * 教育经历编辑
     * @param param{教育经历字段, 含 id}
     * @param listener
     */
    public static void updateEdu(Map<String, Object> param, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // Same rules as update: a required non-null id in the path and string-converted values,
        // the id included.
        uriSb.append("http://203.0.113.10/v1/").append("rs/edu/").append(param.get("id").toString());
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        for (String key : param.keySet()) {
            params.put(key, param.get(key).toString());
        }
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * 教育经历删除
     * @param id
     * @param listener
     */
    public static void delEdu(int id, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // Mirrors delJob for education entries: the id goes only into the path, followed by
        // /delete.
        uriSb.append("http://203.0.113.10/v1/").append("rs/edu/").append(id).append("/delete");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * 获取我发布的职位的分类 (boss 首页的标签)
     * @param listener
     */
    public static void getCategory(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("jd/my/category");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        // Sends only what getParams supplies, with the flag set to false.
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }

    /**
     * 根据条件获取简历列表
     * @param condition{对象条件}
     * @param pager{页码, 返回条数}
     * @param isEmpty 我还没有发布职位 (没有分类): 不按分类筛选
     * @param listener
     */
    public static void list(Condition condition, Pager pager, boolean isEmpty, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // TextUtils.isEmpty treats both null and "" as no key, which picks the list path and
        // leaves key out of params; any other key picks the search path. E.g. key "java" on page 2
        // goes to rs/search with key, page_num 2 and limit 10.
        if (TextUtils.isEmpty(condition.getKey())) {
            uriSb.append("http://203.0.113.10/v1/").append("rs/list");
        } else {
            uriSb.append("http://203.0.113.10/v1/").append("rs/search");
        }
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        params.put("salary_id", condition.getSalaryId());
        params.put("year_id", condition.getExperienceId());
        params.put("education_id", condition.getEducationId());
        // When isEmpty is true the sub category is sent as 0, whatever the condition holds.
        params.put("sub_category_id", isEmpty ? 0 : condition.getSubCategoryId());
        if (!TextUtils.isEmpty(condition.getKey())) {
            params.put("key", condition.getKey());
        }
        params.put("page_num", pager.getPagerNum());
        params.put("limit", pager.getPageSize());
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }

    /**
     * 获取首页图片列表
     * @param userStatus
     * @param listener
     */
    public static void headList(int userStatus, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // Goes to a separate host from the rs endpoints, still with getParams and the flag false.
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
        // Sends only userStatus beyond getParams's entries, to the same separate host as headList.
        uriSb.append("http://api.jobs.example/v1/user/getApplicantInfo");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        params.put("userStatus", userStatus);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }

    /**
     * 二维码扫描登录网页版
     * @param id 用户 id
     * @param code 扫描到的二维码
     * @param listener
     */
    public static void WebLogin(String id, String code, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // Targets its own host without the versioned base; id and code go out as uid and qrcode,
        // with the flag true.
        uriSb.append("http://203.0.113.20/getLoginUidAndQrcode");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        params.put("uid", id);
        params.put("qrcode", code);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * 删除附件简历
     * @param listener
     */
    public static void deleteRs(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("resume/deleteRs");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        // Sends nothing beyond getParams's entries, with the flag true.
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * 选择投递的简历
     * @param sendType "1" 在线简历, "2" 附件简历
     * @param listener
     */
    public static void selectSendRs(String sendType, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("resume/selectSendRs");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        // sendType is passed through unchecked, so values other than "1" and "2" still reach the
        // server.
        params.put("send_type", sendType);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }
}
