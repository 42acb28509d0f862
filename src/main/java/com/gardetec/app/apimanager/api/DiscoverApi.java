/*
 * Fetches the featured-tags list into a Discover model through AQuery and ApiTransFormer, without
 * an auth handler.
 */
package com.gardetec.app.apimanager.api;

import android.content.Context;

import app.gardetec.com.manager.modle.index.Discover;

import com.androidquery.AQuery;
import com.youxiachai.ajax.ICallback;
import com.youxiachai.ajax.NetCallback;
import com.youxiachai.ajax.NetOption;

public class DiscoverApi extends BaseApi {

    static String URL = HOST + "/get_featured_tags.json?v=2";


    public static void getDiscoverInfo(Context ctx, ICallback<Discover> callback) {
        NetOption no = new NetOption(URL);
        NetCallback<Discover> response = new NetCallback<Discover>(Discover.class, no, callback);
        // Passes the shared two-minute BaseApi.expire value.
        response.expire(expire);
        new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);

    }

    public static void refreshDiscoverInfo(Context ctx, int first_time, ICallback<Discover> callback) {
        NetOption no = new NetOption(URL);
        NetCallback<Discover> response = new NetCallback<Discover>(Discover.class, no, callback);
        // Passes -1 instead, so this call does not use the shared cache age.
        response.expire(-1l);
        new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
    }


}
