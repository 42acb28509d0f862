/*
 * Builds Retrofit proxies of OkAPIs against one endpoint and keeps the session cookie for later
 * requests. newAPI installs CustomCookieManager on an OkHttpClient. When a response sets a
 * PHPSESSID cookie, the manager stores it through UserAuthController and calls init, which
 * replaces the static interceptor with one that sends that cookie as a header. newAuthAPI takes
 * whichever interceptor is current when it builds, so proxies made before a session cookie is seen
 * keep the empty one.
 */
package app.gardetec.com.manager;

import app.gardetec.com.manager.auth.UserAuthController;

import beauty.fenxingqiu.util.LogUtils;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.List;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class ApiLoader {

    private static final String DEBUG_SITE = "http://203.0.113.16:1456/api/v1";

    /**
     * The endpoint comes from the gardetec.api system property, falling back to the built-in
     * address when that property is unset.
     */
    private static final String WEB_SITE = System.getProperty("gardetec.api", "http://www.designapp.example/api");



    public static class CustomCookieManager extends CookieManager {

        private final String SET_COOKIE_KEY = "Set-Cookie";

        private final String SESSION_KEY    = "PHPSESSID";

        public CustomCookieManager() {

            // 设置 cookie 策略
            super.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        }

        /**
         * Lets the default manager store cookies first, then saves each full header value and
         * scans its semicolon-separated parts. On the first part that starts with PHPSESSID and
         * holds an equals sign, it stores that part, switches the interceptor and returns, so
         * later headers in the same response are not examined.
         */
        @Override
        public void put(URI uri, Map<String, List<String>> responseHeaders)
                throws IOException {

            super.put(uri, responseHeaders);

            if(responseHeaders!=null && responseHeaders.get (SET_COOKIE_KEY)!=null) {

                for (final String possibleSessionCookieValues : responseHeaders.get(SET_COOKIE_KEY)) {

                    if (possibleSessionCookieValues != null) {

                        UserAuthController.newInstance ().setCookieAll (possibleSessionCookieValues);


                        for (final String possibleSessionCookie : possibleSessionCookieValues.split(";")) {

                            if (possibleSessionCookie.startsWith(SESSION_KEY) && possibleSessionCookie.contains("=")) {

                                UserAuthController.newInstance ().setCookie (possibleSessionCookie);
                                ApiLoader.init();

                                LogUtils.d ("Cookie保存成功", SESSION_KEY);

                                return;
                            }

                        }

                    }

                }


            }



        }

        @Override
        public CookieStore getCookieStore() {

            return super.getCookieStore();

        }

    }

    /**
     * Adds no headers to start with; init swaps in the cookie-sending version.
     */
    private static RequestInterceptor interceptor = new RequestInterceptor() {


        @Override
        public void intercept(RequestFacade request) {



        }

    };

    /**
     * Uses Retrofit's default client with the current interceptor and no cookie manager, so the
     * session travels only as the explicit Cookie header.
     */
    public static OkAPIs newAuthAPI(Class clazz){

        RestAdapter restAdapter = new RestAdapter.Builder ()
                .setLogLevel (RestAdapter.LogLevel.FULL)
                .setEndpoint (WEB_SITE)
                .setRequestInterceptor (interceptor)
                .setConverter (new GsonConverter(JsonProcessor.getJsonParser (clazz)))
                .build ();

        return restAdapter.create (OkAPIs.class);

    }

    //登录后为后续请求带上会话 Cookie
    public static void init(){

        interceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Reads the cookie on every request, so a value stored later is used without
                // rebuilding the interceptor.
                request.addHeader ("Cookie", UserAuthController.newInstance ().getCookie ());

            }
        };

    }


    /**
     * Each call creates its own OkHttpClient and cookie manager, so cookies held by one manager
     * are not shared with other proxies.
     */
    public static OkAPIs newAPI(Class clazz){

        OkHttpClient okClient = new OkHttpClient ();

        CustomCookieManager customCookieManager = new CustomCookieManager ();

        okClient.setCookieHandler (customCookieManager);

        RestAdapter restAdapter = new RestAdapter.Builder ()
                .setClient (new OkClient (okClient))
                .setLogLevel (RestAdapter.LogLevel.FULL)
                .setEndpoint (WEB_SITE)
                .setConverter (new GsonConverter(JsonProcessor.getJsonParser (clazz)))
                .build ();

        return restAdapter.create (OkAPIs.class);

    }





}
