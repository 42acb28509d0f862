/*
 * Constants the API classes inherit: host, cache age, the with value placed in URL query strings,
 * and the not-logged-in code and tip.
 */
package com.gardetec.app.apimanager.api;

import beauty.fenxingqiu.util.ResourceHelper;

public class BaseApi {

    /**
     * 2 * 60 * 1000 = 120000 ms, passed to expire() by cached requests.
     */
    public static long expire = 2 * 60 * 1000;
    public static int with = ResourceHelper.getpxTodp(ResourceHelper.getWith() - 20);
    /** The system property gardetec.api overrides this default host. */
    public static String HOST = System.getProperty("gardetec.api", "https://www.app-host.example/api");
    public static int UN_LOGIN = -1;
    public static String UN_LONGIN_TIPS = "请登录";


}
