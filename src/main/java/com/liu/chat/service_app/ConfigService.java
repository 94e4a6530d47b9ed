/*
 * Fetches app configuration data: common config, the city list, the server version, the about-us
 * page and help content. Every method follows the same order: build the URL in the shared buffer,
 * copy it out before getParams reuses that buffer, then send with false as the third argument.
 * Only the parser differs: ConfigJsonImp for common config, CityJsonImp for cities and
 * ParseJsonImp for the rest.
 */
package com.liu.chat.service_app;

import com.liu.chat.json.CityJsonImp;
import com.liu.chat.json.ConfigJsonImp;
import com.liu.chat.json.ParseJsonImp;
import com.liu.chat.thread.ThreadHandler;

import java.util.Map;

public class ConfigService extends BaseService {

    /**
     * 通用配置
     */
    public static void getConfigInfo(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriStr = getStringBuffer();
        uriStr.append("http://203.0.113.10/v1/").append("conf/comm");
        String uri = uriStr.toString();
        // Signed fields are added only when a user is stored; otherwise the map sent is empty.
        Map<String, Object> map = getParams(uri);

        ThreadHandler.getInstance().sendHttpRequest(uri, map, false,
                new ConfigJsonImp(), listener);
    }

    /**
     * 城市列表
     */
    public static void getCityInfo(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        url.append("http://203.0.113.10/v1/").append("conf/city");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);

        // Unlike the other calls here, cities are parsed by CityJsonImp.
        ThreadHandler.getInstance().sendHttpRequest(uri, map, false,
                new CityJsonImp(), listener);
    }

    /**
     * 服务器版本号
     */
    public static void getServerVersion(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        // This path sits under android/ rather than conf/, unlike the other calls in this class.
        url.append("http://203.0.113.10/v1/").append("android/version");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);

        ThreadHandler.getInstance().sendHttpRequest(uri, map, false,
                new ParseJsonImp(), listener);
    }

    /**
     * 关于我们
     */
    public static void aboutUs(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        url.append("http://203.0.113.10/v1/").append("conf/about_us");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);

        // Same request shape as help; only the path differs.
        ThreadHandler.getInstance().sendHttpRequest(uri, map, false,
                new ParseJsonImp(), listener);
    }

    /**
     * 帮助中心
     */
    public static void help(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer url = getStringBuffer();
        url.append("http://203.0.113.10/v1/").append("conf/help");
        String uri = url.toString();
        Map<String, Object> map = getParams(uri);

        ThreadHandler.getInstance().sendHttpRequest(uri, map, false,
                new ParseJsonImp(), listener);
    }

}
