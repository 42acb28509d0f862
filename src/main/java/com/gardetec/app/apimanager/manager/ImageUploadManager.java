/*
 * Posts a local file as the multipart field "avatar" to the avatar endpoint. uploadFile adds the
 * auth cookie, plus a PHPSESSID cookie when a session exists, to a PersistentCookieStore. It then
 * builds a fresh AsyncHttpClient whose Cookie header holds only the auth cookie, formatted by
 * makeCookie. The post runs asynchronously, and its outcome, including a missing file, reaches the
 * caller's responseHandler.
 */
package com.gardetec.app.apimanager.manager;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.gardetec.app.apimanager.auth.UserAuthHandle;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageUploadManager {
    private static AsyncHttpClient client;
    private static ImageUploadManager instance;

    public synchronized static ImageUploadManager newInstance() {
        if (instance == null) {
            instance = new ImageUploadManager();
        }

        return instance;
    }

    /**
     * The base URL comes from the "gardetec.api" system property, or the built-in host when it is
     * unset, with "/avatar.json" appended; it is read once when the class loads.
     */
    private static final String USER = System.getProperty("gardetec.api", "https://www.app-host.example/api") + "/avatar.json";

    public void uploadFile(Context context, String fileUrl, AsyncHttpResponseHandler responseHandler) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        String cookie_key = UserAuthHandle.getCookieKey(context);
        String cookie_value = UserAuthHandle.getAuthCookie(context);
        BasicClientCookie newCookie = new BasicClientCookie(cookie_key, cookie_value);

        myCookieStore.addCookie(newCookie);
        String session = UserAuthHandle.getSession(context);
        if (!TextUtils.isEmpty(session)) {
            BasicClientCookie sessionCookie = new BasicClientCookie("PHPSESSID", session);
            myCookieStore.addCookie(sessionCookie);
        }

        // A new client on each call means headers added below never pile up from earlier uploads.
        client = new AsyncHttpClient();
        Map<String, String> map = new HashMap<String, String>();
        map.put(cookie_key, cookie_value);
        // With one entry the header is just "key=value"; for example, key "auth" and value "abc"
        // give "auth=abc".
        String cookie = makeCookie(map);

        client.addHeader("Cookie", cookie);
        client.addHeader("User-Agent", "POST");
        client.setTimeout(30 * 1000);
        RequestParams params = new RequestParams();

        try {
            File file = new File(fileUrl);

            // If the file is missing, nothing is posted and responseHandler gets a failure.
            params.put("avatar", file);
            client.post(USER, params, responseHandler);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Status 0 with null headers and body tells the handler that the failure happened
            // locally, before any request was sent.
            responseHandler.sendFailureMessage(0, null, null, e);
        }
    }


    /**
     * Joins the entries as "key=value" pairs separated by "; ", in the map's iteration order, so
     * {a=1, b=2} could give "a=1; b=2". A null or empty map returns null.
     */
    private String makeCookie(Map<String, String> cookies) {
        String cookieString = null;

        if (cookies != null && cookies.size() != 0) {
            Iterator<String> keys = cookies.keySet().iterator();
            StringBuilder sb = new StringBuilder();

            while (keys.hasNext()) {
                String key = keys.next();
                String value = cookies.get(key);

                sb.append(key);
                sb.append("=");
                sb.append(value);
                if (keys.hasNext())
                    sb.append("; ");
            }
            cookieString = sb.toString();
        }
        return cookieString;
    }

}
