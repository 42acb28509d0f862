/*
 * Sends comments on a post and loads a post's comment list through AQuery, parsing with
 * ApiTransFormer into Comment or PostComments. Both posting methods send post_id, content and
 * parent as parameters and go through UserAuthHandle. The list fetch has no auth handler and puts
 * the post id into the URL.
 */
package com.gardetec.app.apimanager.api;

import android.content.Context;

import app.gardetec.com.manager.modle.index.Comment;
import app.gardetec.com.manager.modle.index.PostComments;

import com.androidquery.AQuery;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.youxiachai.ajax.ICallback;
import com.youxiachai.ajax.NetCallback;
import com.youxiachai.ajax.NetOption;

public class CommentApi extends BaseApi {


    static String postUrl = HOST + "/comment.json?v=2";
    static String obtainUrl = HOST + "/get_comments.json?v=2&post_id=";

    public static void postComment(Context ctx, int postId, String content, ICallback<Comment> callback) {
        NetOption no = new NetOption(postUrl);
        NetCallback<Comment> response = new NetCallback<Comment>(Comment.class, no, callback);
        response.param("post_id", postId);
        response.param("content", content);
        // A parent of 0 is sent here; postCommentByComment sends a comment id in its place.
        response.param("parent", 0);
        new AQuery(ctx).auth(new UserAuthHandle(ctx)).transformer(new ApiTransFormer()).ajax(response);

    }

    public static void postCommentByComment(Context ctx, int postId, String content, String commentId, ICallback<Comment> callback) {
        NetOption no = new NetOption(postUrl);
        NetCallback<Comment> response = new NetCallback<Comment>(Comment.class, no, callback);
        response.param("post_id", postId);
        response.param("content", content);
        response.param("parent", commentId);
        new AQuery(ctx).auth(new UserAuthHandle(ctx)).transformer(new ApiTransFormer()).ajax(response);

    }

    public static void getCommentList(Context ctx, int postId, ICallback<PostComments> callback) {
        NetOption no = new NetOption(obtainUrl + postId);
        NetCallback<PostComments> response = new NetCallback<PostComments>(PostComments.class, no, callback);
        // Sets expire to -1 instead of the shared BaseApi.expire.
        response.expire(-1l);
        new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
    }

}
