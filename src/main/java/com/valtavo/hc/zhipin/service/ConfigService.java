/*
 * Fetches configuration content: common settings, city data, the server's Android version,
 * about-us text and help text. Every method follows the same order: build the URI in the shared
 * buffer, copy it to a String, sign it through getParams, then send it. The parser varies:
 * ConfigJsonImp for settings, CityJsonImp for cities and ParseJsonImp for the rest.
 */
package com.valtavo.hc.zhipin.service;

import com.liu.chat.json.CityJsonImp;
import com.liu.chat.json.ConfigJsonImp;
import com.liu.chat.json.ParseJsonImp;
import com.valtavo.hc.zhipin.thread.ThreadHandler;

import java.util.Map;

/**
 * Config Service class
 */
public class ConfigService extends BaseService {

    /**
     * 获取配置数据
     * @param listener
     */
    public static void getConfigInfo(ThreadHandler.OnThreadHandlerListener listener) {
    	
    	StringBuffer uriStr = getStringBuffer();
    	uriStr.append("http://203.0.113.10/v1/").append("conf/comm");
        // Copying the URI out before getParams matters, because getParams clears this buffer while
        // computing the sign.
        String uri = uriStr.toString();
        // With no stored user, params is empty, so these requests go out without uid, timestamp or
        // sign.
        Map<String, Object> params = getParams(uri);
    	ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ConfigJsonImp(), listener);
    }
    
    /**
     * 获取城市信息
     * @param listener
     */
    public static void getCityInfo(ThreadHandler.OnThreadHandlerListener listener) {
    	
    	StringBuffer uriSb = getStringBuffer();
    	uriSb.append("http://203.0.113.10/v1/").append("conf/city");
    	String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        // City data goes through CityJsonImp, so the listener gets that parser's result rather
        // than the generic one.
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new CityJsonImp(), listener);
    }

    /**
     *获取服务器安卓版本号
     * @param listener
     */
    public static void getServerVersion(ThreadHandler.OnThreadHandlerListener listener) {

        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("android/version");
        String uri = uriSb.toString();
        // Same sequence as above, with the generic ParseJsonImp parser.
        Map<String, Object> params = getParams(uri);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }
    /**
     * 关于我们
     * @param listener
     */
    public static void aboutUs(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("conf/about_us");
        String uri = uriSb.toString();
        Map<String, Object> params =getParams(uri);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);

    }

    /**
     * 帮助
     * @param listener
     */
    public static void help(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("conf/help");
        String uri=uriSb.toString();
        Map<String, Object> params = getParams(uri);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }
}
