/*
 * Keeps the login state in the default shared preferences and plugs it into AQuery as an
 * AccountHandle. setUserInfo stores the login cookie's name and value, the session cookie and the
 * user as JSON; the static getters read them back, and logout blanks the cookie value and user.
 * Each instance copies the saved cookie when built, and AQuery asks authenticated before a
 * request, adds the cookie through applyToken, and on an expired reply calls reauth, which logs
 * out.
 */
package com.gardetec.app.apimanager.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.gardetec.com.manager.modle.user.Binded;
import app.gardetec.com.manager.modle.user.User;

import beauty.fenxingqiu.util.GsonUtil;
import beauty.fenxingqiu.util.ResourceHelper;

import com.androidquery.auth.AccountHandle;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.gardetec.app.client.home.MainActivity;
import com.gardetec.app.client.login.LoginActivity;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.HttpStatus;

public class UserAuthHandle extends AccountHandle {

    /**
     * USER_LOGIN_VALUE does two jobs: it is the preference key for the login cookie's value and
     * the text searched for in cookie names; USER_LOGIN_KEY holds that cookie's full name.
     */
    public interface CookieKey {
        public String USER_INFO = "userinfo";  //退出时清空
        public String USER_LOGIN_KEY = "app_key";
        public String USER_LOGIN_VALUE = "wp_logged_in_";  //退出时清空
        public String JSESSIONID = "PHPSESSID";
    }

    public static String getAuthCookie(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(CookieKey.USER_LOGIN_VALUE, "");
    }

    /**
     * 是否已经登录了
     *
     * @return
     */
    public static boolean isLogin() {
        // Reads through ResourceHelper's preferences, not a passed Context, and counts any
        // non-empty cookie value as logged in without asking the server.
        String cookie = ResourceHelper.getDefaultSharedPreferences().getString(
                CookieKey.USER_LOGIN_VALUE, "");
        return !TextUtils.isEmpty(cookie);
    }

    private static void setAuthCookie(Context context, List<Cookie> cookies) {
        //保存 cookie
        for (Cookie cookie : cookies) {
            Log.d("cookie", cookie.getName());
            // Matches by contains, not equals, so a name holding the prefix plus more text
            // matches, and its full name is saved for applyToken; if several cookies match, the
            // last one wins, and continue keeps a match from also being tested as the session
            // cookie.
            if (cookie.getName().contains(CookieKey.USER_LOGIN_VALUE)) {
                saveCookieKey(context, cookie.getName());
                String cookieValue = cookie.getValue();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CookieKey.USER_LOGIN_VALUE, cookieValue).commit();
                continue;
            }
            if (cookie.getName().equals(CookieKey.JSESSIONID)) {
                String cookieValue = cookie.getValue();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CookieKey.JSESSIONID, cookieValue).commit();
            }


        }
    }

    private static void saveCookieKey(Context context, String name) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CookieKey.USER_LOGIN_KEY, name).commit();
    }

    public static String getCookieKey(Context mAct) {
        return PreferenceManager.getDefaultSharedPreferences(mAct).getString(CookieKey.USER_LOGIN_KEY, "");
    }

    public static String getSession(Context mAct) {
        return PreferenceManager.getDefaultSharedPreferences(mAct).getString(CookieKey.JSESSIONID, "");
    }

    public static void setAuthUserInfo(Context context, String userInfo) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CookieKey.USER_INFO, userInfo).commit();
    }

    /**
     * 设置用户信息
     *
     * @param context
     * @param cookies
     * @param userInfo
     */
    public static void setUserInfo(Context context, List<Cookie> cookies, String userInfo) {
        // The cookies and user are saved only when both are non-null, yet the screen still closes
        // and MainActivity opens either way.
        boolean statusBool = (cookies != null) & (userInfo != null);
        if (statusBool) {
            setAuthCookie(context, cookies);
            setAuthUserInfo(context, userInfo);
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        toHome(context);
    }

    public static User getUserInfo(Context context) {
        String userInfo = PreferenceManager.getDefaultSharedPreferences(context).getString(CookieKey.USER_INFO, "");
        // Text that was never saved or was blanked by logout gives null, so callers must handle
        // null.
        if (TextUtils.isEmpty(userInfo)) {
            return null;
        }
        return GsonUtil.getGson().fromJson(userInfo, User.class);
    }

    public static void updateAuthUserInfo(Context mAct, User user) {
        setAuthUserInfo(mAct, GsonUtil.getGson().toJson(user));
    }

    /**
     * Records a newly bound phone or e-mail in the stored user; null leaves that one as it is.
     */
    public static void updateBinded(Context mAct, String phone, String email) {
        User user = getUserInfo(mAct);
        if (user != null && user.data != null) {
            if (user.data.binded == null) {
                user.data.binded = new Binded();
            }
            if (phone != null) {
                user.data.binded.phone = phone;
            }
            if (email != null) {
                user.data.binded.email = email;
            }
            updateAuthUserInfo(mAct, user);
        }
    }

    /**
     * 退出操作
     *
     * @param context
     */
    public static void logout(Context context) {
        // Only the login value and user info are blanked; app_key and PHPSESSID stay, but with an
        // empty value, authenticated and isLogin report logged out.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CookieKey.USER_LOGIN_VALUE, "").putString(CookieKey.USER_INFO, "").commit();
        // Clears AQuery's cache in the background, so cached replies from this account are not
        // served afterwards.
        AQUtility.cleanCacheAsync(context);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        LoginActivity.start(context);
    }

    private Context mAct;
    private String cookieValue;
    private String cookieKey;

    /**
     * The cookie is read once here, so a handle built before login stays unauthenticated; the Api
     * classes build a new one for each request.
     */
    public UserAuthHandle(Context ctx) {
        mAct = ctx;
        cookieValue = getAuthCookie(ctx);
        cookieKey = getCookieKey(ctx);
    }

    /**
     * AQuery parks a request here when there is no login cookie: the user goes to the login
     * screen, and the parked requests end as failures.
     */
    @Override
    protected void auth() {
        toLogin();
        failure(mAct, AjaxStatus.AUTH_ERROR, "请先登录");
    }


    private static void toHome(Context mAct) {
        Intent intent = new Intent();
        intent.setClass(mAct, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and closes the activities above
        // it; NEW_TASK allows the start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mAct.startActivity(intent);
    }

    private void toLogin() {
        Intent intent = new Intent();
        intent.setClass(mAct, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mAct.startActivity(intent);
    }


    /**
     * Reports the value copied at construction, not the current preference.
     */
    @Override
    public boolean authenticated() {
        return !TextUtils.isEmpty(cookieValue);
    }

    /**
     * The saved name and value form one pair, e.g. name wp_logged_in_ab with value cd gives the
     * header Cookie: wp_logged_in_ab=cd.
     */
    @Override
    public void applyToken(AbstractAjaxCallback<?, ?> cb, HttpRequest request) {
        super.applyToken(cb, request);
        // AQuery has already written cb's cookies into the request when it calls this, so the
        // login cookie goes on the request itself.
        request.addHeader("Cookie", cookieKey + "=" + cookieValue);
    }


    @Override
    public boolean expired(AbstractAjaxCallback<?, ?> callback, AjaxStatus status) {
        // 401 and 403 count as an expired login, and so does 500, so any server error also leads
        // to reauth and a logout.
        int statusCode = status.getCode();
        return statusCode == HttpStatus.SC_FORBIDDEN || statusCode == HttpStatus.SC_UNAUTHORIZED || statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR;
    }

    @Override
    public boolean reauth(AbstractAjaxCallback<?, ?> callback) {
        // Logs out, which clears the stored cookie and opens the login screen. false is always
        // returned, so the request ends with the server's code.
        UserAuthHandle.logout(mAct);
        return false;
    }


}
