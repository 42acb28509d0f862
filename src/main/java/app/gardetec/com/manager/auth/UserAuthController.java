/*
 * Keeps login state in the default SharedPreferences through one shared instance: a session string
 * whose emptiness decides isLogin, a separate cookie string, and the user as JSON, with the parsed
 * User cached in memory. setUserInfo(User) stores and caches the user, while setUserInfo(String)
 * stores the JSON and drops the cache so getUserInfo parses it again. The cookie methods and
 * setters go through ResourceHelper, so ResourceHelper.prepare must run first because its
 * preferences are null until then.
 */
package app.gardetec.com.manager.auth;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.gardetec.com.manager.modle.user.User;

import beauty.fenxingqiu.util.GsonUtil;
import beauty.fenxingqiu.util.ResourceHelper;

import com.google.gson.Gson;

public class UserAuthController {
    public static final String TAG = UserAuthController.class.getSimpleName();
    private User userInfo;
    private static UserAuthController instance;

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls share one
     * object.
     */
    public static synchronized UserAuthController newInstance() {
        if (instance == null)
            instance = new UserAuthController();

        return instance;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getCookie());
    }

    /**
     * Only blanks the session string; the cached User and the stored user JSON are kept.
     */
    public void loginOut(Context context) {
        clearCookie();
    }

    private void clearCookie() {
        setCookie("");
    }

    /**
     * Returns the cached user when there is one. Otherwise it parses the JSON stored under
     * CookieKey.USER_INFO. When nothing is stored it returns a new, uncached User.
     */
    public User getUserInfo(Context ctx) {
        // A value cached by an earlier parse or by setUserInfo(User) is returned without reading
        // preferences again.
        if (userInfo != null)
            return userInfo;

        String userInfoJsonStr = PreferenceManager.getDefaultSharedPreferences(ctx).getString(CookieKey.USER_INFO, "");
        if (TextUtils.isEmpty(userInfoJsonStr))
            return new User();

        userInfo = GsonUtil.getGson().fromJson(userInfoJsonStr, User.class);
        return userInfo;
    }

    public String getCookieAll() {
        return ResourceHelper.getDefaultSharedPreferences().getString(CookieKey.USER_COOKIES, "");
    }

    public void setCookieAll(String cookieValue) {
        ResourceHelper.getDefaultSharedPreferences().edit().putString(CookieKey.USER_COOKIES, cookieValue).commit();
    }

    public String getCookie() {
        return ResourceHelper.getDefaultSharedPreferences().getString(CookieKey.USER_LOGIN, "");
    }

    public void setCookie(String cookieValue) {
        // commit blocks until the write reaches storage; its boolean result is ignored.
        ResourceHelper.getDefaultSharedPreferences().edit().putString(CookieKey.USER_LOGIN, cookieValue).commit();
    }

    public void setUserInfo(User userInfo) {

        String userInfoJsonStr = "";

        this.userInfo = userInfo;
        // A null user stores an empty string, which getUserInfo treats as no stored user.
        if (userInfo != null)
            userInfoJsonStr = new Gson().toJson(userInfo);

        ResourceHelper.getDefaultSharedPreferences().edit().putString(CookieKey.USER_INFO, userInfoJsonStr).commit();
    }

    public void setUserInfo(String userInfoJsonStr) {
        // Dropping the cache makes the next getUserInfo parse this stored JSON.
        this.userInfo = null;
        ResourceHelper.getDefaultSharedPreferences().edit().putString(CookieKey.USER_INFO, userInfoJsonStr).commit();
    }

    public interface CookieKey {
        String USER_LOGIN = "PHPSESSID";
        String USER_COOKIES = "cookies_all";
        String USER_INFO = "userinfo";
    }
}
