package com.gardetec.app.share;

import android.content.Context;

import app.gardetec.com.manager.modle.index.Post;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * Builds the share of a post (title, link to its page on the site, thumbnail) and hands it to
 * ShareSDK's one-key share.
 */
public class ShareUtil {
    /**
     * The site's page for a post, by id.
     */
    private static final String POST_URL = "http://www.appsite.example/?p=";

    public static void showShare(Context context, Post post) {
        String url = POST_URL + post.id;
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(post.title);
        oks.setTitleUrl(url);
        // The text carries the link too, for platforms that share text only.
        oks.setText(post.title + " " + url);
        oks.setUrl(url);
        oks.setImageUrl(post.thumb);
        oks.show(context);
    }
}
