/*
 * Fetches and marks notices and private messages for the signed-in user, using the same request
 * chain as LoginApi: a NetCallback built from the result class, a NetOption URL and the caller's
 * ICallback, passed to a fresh AQuery with an ApiTransFormer. Every call here attaches a
 * UserAuthHandle, so without a saved login cookie nothing is sent and the user is taken to the
 * login screen. The two list calls append the page number to the URL instead of sending it as a
 * form field.
 */
package com.gardetec.app.apimanager.api;

import android.content.Context;

import app.gardetec.com.manager.modle.index.Verify;
import app.gardetec.com.manager.modle.message.MessageResult;
import app.gardetec.com.manager.modle.message.NoteMessageResult;
import app.gardetec.com.manager.modle.user.User;

import com.androidquery.AQuery;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.youxiachai.ajax.ICallback;
import com.youxiachai.ajax.NetCallback;
import com.youxiachai.ajax.NetOption;

public class MessageApi extends BaseApi {


    /**
     * The list URLs end in paged= and the page number is appended as text, so URL_NOTICES_ALL with
     * page 2 becomes .../get_notices.json?paged=2; URL_MESSAGE_ALL already has type=all, so its
     * page joins with "&".
     */
    public static final String URL_NOTICES_ALL = HOST + "/get_notices.json?paged=";
    public static final String URL_NOTICES_MARK_READ = HOST + "/notice_mark_read.json";
    public static final String URL_NOTICES_UNREAD = HOST + "/get_unread_notice.json";
    public static final String URL_MESSAGE_UNREAD = HOST + "/get_pm.json?type=unread";
    public static final String URL_MESSAGE_ALL = HOST + "/get_pm.json?type=all&paged=";
    public static final String URL_MESSAGE_MARK_READ = HOST + "/set_pm_status.json";


    /**
     * 通知消息
     *
     * @param ctx
     * @param callback
     * @param page
     */
    public static void getNoticesMessageAll(Context ctx, int page, ICallback<NoteMessageResult> callback) {
        Class<NoteMessageResult> clazz = NoteMessageResult.class;
        // page becomes text through string concatenation with no range check, so 0 or a negative
        // number is sent as it is.
        NetOption netOption = new NetOption(URL_NOTICES_ALL + page);
        NetCallback<NoteMessageResult> response = new NetCallback<NoteMessageResult>(clazz, netOption, callback);
        new AQuery(ctx)
                .auth(new UserAuthHandle(ctx))
                .transformer(new ApiTransFormer())
                .ajax(response);
    }


    /**
     * 通知标示已读消息
     *
     * @param ctx
     * @param callback
     * @param id
     */
    public static void postNoticeRead(Context ctx, String id, ICallback<Verify> callback) {
        Class<Verify> clazz = Verify.class;
        NetOption netOption = new NetOption(URL_NOTICES_MARK_READ);
        NetCallback<Verify> response = new NetCallback<Verify>(clazz, netOption, callback);
        // id is the notice id as a string and the only form field; the reply is parsed as Verify.
        response.param("id", id);
        new AQuery(ctx)
                .auth(new UserAuthHandle(ctx))
                .transformer(new ApiTransFormer())
                .ajax(response);
    }


    /**
     * 未读通知消息
     *
     * @param ctx
     * @param callback
     */
    public static void getNoticeUnread(Context ctx, ICallback<NoteMessageResult> callback) {
        Class<NoteMessageResult> clazz = NoteMessageResult.class;
        NetOption netOption = new NetOption(URL_NOTICES_UNREAD);
        NetCallback<NoteMessageResult> response = new NetCallback<NoteMessageResult>(clazz, netOption, callback);
        // Takes no page, so the unread endpoint is fetched in one request and parsed as
        // NoteMessageResult, like the paged list.
        new AQuery(ctx).auth(new UserAuthHandle(ctx)).transformer(new ApiTransFormer()).ajax(response);
    }


    /**
     * 消息列表
     *
     * @param ctx
     * @param callback
     * @param page
     */
    public static void getMessageAll(Context ctx, int page, ICallback<MessageResult> callback) {
        Class<MessageResult> clazz = MessageResult.class;
        // The page is appended after type=all, e.g. page 3 gives .../get_pm.json?type=all&paged=3.
        NetOption netOption = new NetOption(URL_MESSAGE_ALL + page);
        NetCallback<MessageResult> response = new NetCallback<MessageResult>(clazz, netOption, callback);
        new AQuery(ctx)
                .auth(new UserAuthHandle(ctx))
                .transformer(new ApiTransFormer())
                .ajax(response);
    }


    /**
     * 标示一条消息已读
     *
     * @param ctx
     * @param callback
     * @param id
     */
    public static void postMessageRead(Context ctx, String id, ICallback<User> callback) {
        Class<User> clazz = User.class;
        NetOption netOption = new NetOption(URL_MESSAGE_MARK_READ);
        NetCallback<User> response = new NetCallback<User>(clazz, netOption, callback);
        response.param("id", id);
        // status is sent as the fixed int 1 beside id, and the reply is parsed as User, not Verify
        // as in postNoticeRead.
        response.param("status", 1);
        new AQuery(ctx).auth(new UserAuthHandle(ctx)).transformer(new ApiTransFormer()).ajax(response);
    }

    /**
     * 未读私信
     *
     * @param ctx
     * @param callback
     */
    public static void getMessageUnread(Context ctx, ICallback<MessageResult> callback) {
        Class<MessageResult> clazz = MessageResult.class;
        NetOption netOption = new NetOption(URL_MESSAGE_UNREAD);
        NetCallback<MessageResult> response = new NetCallback<MessageResult>(clazz, netOption, callback);
        // type=unread is part of URL_MESSAGE_UNREAD, so no field is added; the reply is parsed as
        // MessageResult, as for getMessageAll.
        new AQuery(ctx).auth(new UserAuthHandle(ctx)).transformer(new ApiTransFormer()).ajax(response);
    }


}
