/*
 * Wraps the server's account endpoints in static calls, and each call starts one request and
 * returns at once, with the reply going to the caller's ICallback. Every method follows the same
 * steps: wrap the endpoint URL in a NetOption, join it with the result class and the callback in a
 * NetCallback, add form fields with param, and pass the NetCallback to a fresh AQuery that applies
 * an ApiTransFormer. Calls that act on a signed-in account also attach a UserAuthHandle, which
 * sends the saved login cookie, or sends the user to the login screen and fails the request when
 * no cookie is saved. Sending or checking a code, logging in, resetting a password and signing up
 * run without it.
 */
package com.gardetec.app.apimanager.api;

import android.content.Context;

import app.gardetec.com.manager.modle.index.Verify;
import app.gardetec.com.manager.modle.user.User;

import com.androidquery.AQuery;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.youxiachai.ajax.ICallback;
import com.youxiachai.ajax.NetCallback;
import com.youxiachai.ajax.NetOption;

/**
 * Holds no state, and every path is appended to HOST from BaseApi, so changing HOST moves all
 * endpoints together.
 */
public class LoginApi extends BaseApi {

    /**
     * USER already carries a query string, so any further query on it must be joined with "&", not
     * "?".
     */
    public static final String URL_VERIFY = HOST + "/send_sms.json";
    public static final String URL_VALIDATE = HOST + "/validate.json";
    public static final String URL_VERIFY_EMAIL = HOST + "/send_vcode.json";
    public static final String URL_LOGIN = HOST + "/login.json";
    public static final String USER = HOST + "/user.json?v=2";
    public static final String UPDATE_USER_NAME = HOST + "/update_nickname.json";
    public static final String UPDATE_PASSWORD = HOST + "/change_pwd.json";
    public static final String RESET_PASSWORD = HOST + "/reset_pwd.json";
    public static final String SINUP = HOST + "/signup.json";
    public static final String LOG_OUT = HOST + "/logout.json";
    public static final String BIND_PHONE = HOST + "/bind_phone.json";
    public static final String BIND_PHONE_UPDATE = HOST + "/update_phone.json";
    public static final String BIND_EMAIL = HOST + "/bind_email.json";
    public static final String BIND_EMAIL_UPDATE = HOST + "/update_email.json";


    /**
     * 获取验证码
     *
     * @param ctx
     * @param phone
     * @param callback
     */
    public static void getVerify(Context ctx, String phone, ICallback<Verify> callback) {
        Class<Verify> clazz = Verify.class;
        NetOption netOption = new NetOption(URL_VERIFY);
        NetCallback<Verify> response = new NetCallback<Verify>(clazz, netOption, callback);
        // The phone number is the only field, and the reply is parsed into Verify for callback;
        // with no auth handle this works before login.
        response.param("phone", phone);
        new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
    }


    /**
     * 校验验证码
     *
     * @param ctx
     * @param phone
     * @param callback
     */
    public static void postValidate(Context ctx, String phone, String vCode, ICallback<Verify> callback) {
        Class<Verify> clazz = Verify.class;
        NetOption netOption = new NetOption(URL_VALIDATE);
        NetCallback<Verify> response = new NetCallback<Verify>(clazz, netOption, callback);
        // The phone argument goes under the field name phone_or_mail, not phone as in getVerify,
        // and vCode goes as vcode.
        response.param("phone_or_mail", phone);
        response.param("vcode", vCode);
        new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
    }

    /**
     * 登录
     *
     * @param ctx
     * @param userName
     * @param callback
     */
    public static void login(Context ctx, String userName, String password, ICallback<User> callback) {
        Class<User> clazz = User.class;
        NetOption netOption = new NetOption(URL_LOGIN);
        NetCallback<User> response = new NetCallback<User>(clazz, netOption, callback);
        // userName and password are sent as username and passwd, with no auth handle, since no
        // cookie exists yet; nothing here stores the cookie the reply sets, and
        // UserAuthHandle.setUserInfo is the shown method that saves it.
        response.param("username", userName);
        response.param("passwd", password);
        new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
    }


    /**
     * 更新昵称
     *
     * @param ctx
     * @param callback
     */
    public static void updateUserName(Context ctx, String username, ICallback<User> callback) {
        Class<User> clazz = User.class;
        NetOption netOption = new NetOption(UPDATE_USER_NAME);
        NetCallback<User> response = new NetCallback<User>(clazz, netOption, callback);
        response.param("nickname", username);
        // auth must come before ajax in the chain so the handle is in place when the request
        // starts; with no saved cookie the request is not sent and ends as an AUTH_ERROR failure.
        new AQuery(ctx)
                .auth(new UserAuthHandle(ctx))
                .transformer(new ApiTransFormer())
                .ajax(response);
    }


    /**
     * 退出
     *
     * @param ctx
     * @param callback
     */
    public static void logout(Context ctx, ICallback<User> callback) {
        Class<User> clazz = User.class;
        NetOption netOption = new NetOption(LOG_OUT);
        NetCallback<User> response = new NetCallback<User>(clazz, netOption, callback);
        // Sends no fields, so the cookie from the handle is what names the session; local login
        // state is not cleared here, UserAuthHandle.logout does that.
        new AQuery(ctx)
                .auth(new UserAuthHandle(ctx))
                .transformer(new ApiTransFormer())
                .ajax(response);
    }


    /**
     * 重置密码
     *
     * @param ctx
     * @param phone
     * @param newPassword
     * @param vcode
     * @param callback
     */
    public static void resetPassword(Context ctx, String phone, String newPassword, String vcode, ICallback<Verify> callback) {
        Class<Verify> clazz = Verify.class;
        NetOption netOption = new NetOption(RESET_PASSWORD);
        NetCallback<Verify> response = new NetCallback<Verify>(clazz, netOption, callback);
        response.param("phone", phone);
        response.param("vcode", vcode);
        // Runs without an auth handle, so no saved login is needed; the new password goes as pwd,
        // while updatePassword and sinUp use pass.
        response.param("pwd", newPassword);
        new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
    }


    /**
     * 更新密码
     *
     * @param ctx
     * @param oldPassword
     * @param newPassword
     * @param callback
     */
    public static void updatePassword(Context ctx, String oldPassword, String newPassword, ICallback<User> callback) {
        Class<User> clazz = User.class;
        NetOption netOption = new NetOption(UPDATE_PASSWORD);
        NetCallback<User> response = new NetCallback<User>(clazz, netOption, callback);
        // The old password travels as old_pass and the new one as pass; the reply is parsed as
        // User, unlike resetPassword, which expects Verify.
        response.param("old_pass", oldPassword);
        response.param("pass", newPassword);
        new AQuery(ctx)
                .auth(new UserAuthHandle(ctx))
                .transformer(new ApiTransFormer())
                .ajax(response);
    }


    /**
     * 绑定手机
     *
     * @param ctx
     * @param phone
     * @param verificode
     * @param callback
     */
    public static void bindPhone(Context ctx, String phone, String verificode, ICallback<Verify> callback) {
        Class<Verify> clazz = Verify.class;
        NetOption netOption = new NetOption(BIND_PHONE);
        NetCallback<Verify> response = new NetCallback<Verify>(clazz, netOption, callback);
        // verificode goes as vcode; the stored user is not changed here, and
        // UserAuthHandle.updateBinded is the shown method that records a bound phone.
        response.param("phone", phone);
        response.param("vcode", verificode);
        new AQuery(ctx)
                .auth(new UserAuthHandle(ctx))
                .transformer(new ApiTransFormer())
                .ajax(response);
    }


    /**
     * 修改绑定手机
     *
     * @param ctx
     * @param oldPhone
     * @param phone
     * @param verificode
     * @param callback
     */
    public static void updateBindPhone(Context ctx, String oldPhone, String phone, String verificode, ICallback<Verify> callback) {
        Class<Verify> clazz = Verify.class;
        NetOption netOption = new NetOption(BIND_PHONE_UPDATE);
        NetCallback<Verify> response = new NetCallback<Verify>(clazz, netOption, callback);
        // oldPhone goes in the field phone and the new number in new_phone, so swapping the two
        // arguments sends them the wrong way round.
        response.param("phone", oldPhone);
        response.param("new_phone", phone);
        response.param("vcode", verificode);
        new AQuery(ctx)
                .auth(new UserAuthHandle(ctx))
                .transformer(new ApiTransFormer())
                .ajax(response);
    }


    /**
     * 绑定邮箱
     *
     * @param ctx
     * @param email
     * @param verificode
     * @param callback
     */
    public static void bindEmail(Context ctx, String email, String verificode, ICallback<Verify> callback) {
        Class<Verify> clazz = Verify.class;
        NetOption netOption = new NetOption(BIND_EMAIL);
        NetCallback<Verify> response = new NetCallback<Verify>(clazz, netOption, callback);
        // Same shape as bindPhone, with email in place of phone and the reply parsed as Verify.
        response.param("email", email);
        response.param("vcode", verificode);
        new AQuery(ctx)
                .auth(new UserAuthHandle(ctx))
                .transformer(new ApiTransFormer())
                .ajax(response);
    }


    /**
     * 修改绑定邮箱
     *
     * @param ctx
     * @param oldEmail
     * @param email
     * @param verificode
     * @param callback
     */
    public static void updateBindEmail(Context ctx, String oldEmail, String email, String verificode, ICallback<User> callback) {
        Class<User> clazz = User.class;
        NetOption netOption = new NetOption(BIND_EMAIL_UPDATE);
        NetCallback<User> response = new NetCallback<User>(clazz, netOption, callback);
        // oldEmail goes under email and the new address under new_email; unlike updateBindPhone,
        // the reply is parsed as User, so callback must be an ICallback<User>.
        response.param("email", oldEmail);
        response.param("new_email", email);
        response.param("vcode", verificode);
        new AQuery(ctx)
                .auth(new UserAuthHandle(ctx))
                .transformer(new ApiTransFormer())
                .ajax(response);
    }


    /**
     * 注册
     *
     * @param ctx
     * @param callback
     * @param display_name
     * @param password
     * @param verifyCode
     * @param phone
     */
    public static void sinUp(Context ctx, String phone, String display_name, String password, String verifyCode, ICallback<User> callback) {
        Class<User> clazz = User.class;
        NetOption netOption = new NetOption(SINUP);
        NetCallback<User> response = new NetCallback<User>(clazz, netOption, callback);
        response.param("display_name", display_name);
        response.param("pass", password);
        response.param("vcode", verifyCode);
        // type is fixed to phone and the phone number is sent as username, with display_name, pass
        // and vcode carrying the rest; like login, it needs no auth handle.
        response.param("type", "phone");
        response.param("username", phone);
        new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
    }

}
