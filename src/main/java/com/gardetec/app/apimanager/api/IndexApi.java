/*
 * Builds request URLs for post feeds, post detail, tags, author pages, favourites, search, votes,
 * ads, menu and view counts. Each one goes through AQuery with a NetCallback that hands the parsed
 * model to the caller's ICallback. All URL strings are fixed at class load from BaseApi.HOST and
 * with, so a later change to HOST does not reach them. Feeds page with first_time or last_time
 * cursors, favourites and sorted feeds page by number, and user actions add UserAuthHandle. Every
 * request parses with ApiTransFormer except getMenu.
 */
package com.gardetec.app.apimanager.api;

import android.content.Context;
import android.os.Bundle;

import app.gardetec.com.manager.modle.index.Index;
import app.gardetec.com.manager.modle.index.Post;

import com.androidquery.AQuery;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.youxiachai.ajax.ICallback;
import com.youxiachai.ajax.NetCallback;
import com.youxiachai.ajax.NetOption;
import com.youxiachai.api.ApiCommon;

import java.util.ArrayList;

public class IndexApi extends BaseApi {

  /**
   * Has no query string, so the paging methods append ?first_time= or ?last_time= here, while
   * categoryUrl already has one and takes &.
   */
  public static String indexUrl = HOST + "/get_posts.json";
  public static String indexDetailUrl = HOST + "/get_post.json?v=2&width=" + with + "&p=";
  public static String categoryUrl = HOST
      + "/get_posts.json?x=1&v=2&width="
      + with
      + "&cat=";
  public static String authorUrl = HOST
      + "/get_posts.json?v=2&width="
      + with
      + "&author_name=";
  public static String URL_TAG = HOST + "/get_posts.json?v=2&width=" + with + "&tag_id=";
  public static String URL_LIKE = HOST + "/post_fav.json?v=2&width=" + with;

  public static String URL_LIKES = HOST + "/get_user_favs.json?x=1";
  public static String URL_SEARCH = HOST + "/get_posts.json";

  /**
   * The String.format template takes feel and sort as strings and page as a number, inserted as
   * given. For example, "a", "new" and 2 give ...?x=1&feel=a&sort=new&days=all&paged=2.
   */
  public static String URL_FEEL_SORT =
      IndexApi.HOST + "/get_posts.json?x=1&feel=%s&sort=%s&days=all&paged=%d";

  public static String URL_POST_VOTE = IndexApi.HOST + "/post_vote.json";

  /**　广告 */
  public static String URL_AD = IndexApi.HOST + "/get_open_ads.json";

  public static String URL_MENU = IndexApi.HOST + "/get_menu.json";
  public static String URL_VIEWS = IndexApi.HOST + "/get_views.json?pid=";

  /**
   * Its first_time and last_time fields match the cursor parameters of getRefreshBrandsById and
   * getLoadMoreBrandsById.
   */
  public static class BrandsDetailList {
    public long first_time;
    public int has_more;
    public long last_time;
    public ArrayList<Post> posts;
  }

  public static void getIndexDetailById(Context ctx, int id, ICallback<Post> callback) {
    NetOption no = new NetOption(indexDetailUrl + id);
    NetCallback<Post> response = new NetCallback<Post>(Post.class, no, callback);
    // Passes BaseApi.expire, 120000 ms, as the cache age.
    response.expire(expire);
    new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
  }

  public static void getRefreshBrandsById(Context ctx, String id, long first_time,
      ICallback<BrandsDetailList> callback) {
    // No expire is set here, while getLoadMoreBrandsById passes BaseApi.expire, so refresh does
    // not use the two-minute value.
    NetOption no = new NetOption(authorUrl + id + "&first_time=" + first_time);
    NetCallback<BrandsDetailList> response =
        new NetCallback<BrandsDetailList>(BrandsDetailList.class, no, callback);
    new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
  }

  public static void getLoadMoreBrandsById(Context ctx, String id, long last_time,
      ICallback<BrandsDetailList> callback) {
    NetOption no = new NetOption(authorUrl + id + "&last_time=" + last_time);
    NetCallback<BrandsDetailList> response =
        new NetCallback<BrandsDetailList>(BrandsDetailList.class, no, callback);
    response.expire(expire);
    new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
  }

  public static void getIndex(Context ctx, String catId, ICallback<Index.Result> callback) {
    String url;
    // catId must not be null. "0" selects the unfiltered feed; any other value is appended after
    // &cat=, so "12" gives ...&width=W&cat=12.
    if (catId.equals("0")) {
      url = indexUrl;
    } else {
      url = categoryUrl + catId;
    }
    NetOption no = new NetOption(url);
    NetCallback<Index.Result> response = new NetCallback<Index.Result>(Index.Result.class, no, callback);
    response.expire(expire);
    new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
  }

  public static void getFeelSortIndex(
      Context ctx,
      String feel,
      String sort,
      int page,
      long expir,
      ICallback<Index.FeelSortResult> callback) {

    String url = String.format(URL_FEEL_SORT, feel, sort, page);
    NetOption no = new NetOption(url);
    NetCallback<Index.FeelSortResult> response =
        new NetCallback<Index.FeelSortResult>(Index.FeelSortResult.class, no, callback);
    // The caller chooses the cache age here, not BaseApi.expire.
    response.expire(expir);
    new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
  }

  /** 下拉刷新 */
  public static void getPullRefreshIndex(Context ctx, String categoryId, long first_time,
      ICallback<Index.Result> callback) {
    String url;
    // For example, category "3" with first_time 1500 gives categoryUrl + "3&first_time=1500", and
    // "0" gives get_posts.json?first_time=1500.
    if (categoryId.equals("0")) {
      url = indexUrl + "?first_time=" + first_time;
    } else {
      url = categoryUrl + categoryId + "&first_time=" + first_time;
    }
    NetOption no = new NetOption(url);

    NetCallback<Index.Result> response = new NetCallback<Index.Result>(Index.Result.class, no, callback);
    new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
  }

  public static void getLoadMoreIndex(Context ctx, String categoryId, long last_time,
      ICallback<Index.Result> callback) {

    String url;
    if (categoryId.equals("0")) {
      url = indexUrl + "?last_time=" + last_time;
    } else {
      url = categoryUrl + categoryId + "&last_time=" + last_time;
    }
    NetOption no = new NetOption(url);

    NetCallback<Index.Result> response = new NetCallback<Index.Result>(Index.Result.class, no, callback);
    response.expire(expire);
    new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
  }

  public static void getIndexListByTag(Context ctx, String tagId, long last_time,
      ICallback<Index.Result> callback) {

    // Tag feeds page by last_time here and by first_time in the pull-refresh variant; neither sets
    // expire.
    String url = URL_TAG + tagId + "&last_time=" + last_time;
    NetOption no = new NetOption(url);

    NetCallback<Index.Result> response = new NetCallback<Index.Result>(Index.Result.class, no, callback);
    new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
  }

  /** 下拉刷新: posts of the tag newer than first_time. */
  public static void getPullRefreshIndexListByTag(Context ctx, String tagId, long first_time,
      ICallback<Index.Result> callback) {
    NetOption no = new NetOption(URL_TAG + tagId + "&first_time=" + first_time);
    NetCallback<Index.Result> response = new NetCallback<Index.Result>(Index.Result.class, no, callback);
    new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
  }

  public static void getFollowList(Context ctx, int page, ICallback<Index.FollowList> callback) {
    // Favourites page by page number rather than a time cursor and go through UserAuthHandle.
    NetOption no = new NetOption(URL_LIKES + "&paged=" + page);
    NetCallback<Index.FollowList> response = new NetCallback<Index.FollowList>(Index.FollowList.class, no, callback);
    new AQuery(ctx).auth(new UserAuthHandle(ctx)).transformer(new ApiTransFormer()).ajax(response);
  }

  public static void follow(Context ctx, String post_id, ICallback<Index.FollowInfo> callback) {
    NetOption no = new NetOption(URL_LIKE);
    NetCallback<Index.FollowInfo> response = new NetCallback<Index.FollowInfo>(Index.FollowInfo.class, no, callback);
    // The post id is sent as "id"; like() uses the same URL with "post_id".
    response.param("id", post_id);
    new AQuery(ctx).auth(new UserAuthHandle(ctx)).transformer(new ApiTransFormer()).ajax(response);
  }

  public static void getAd(Context ctx, ICallback<Index.AdList> callback) {
    NetOption no = new NetOption(URL_AD);
    NetCallback<Index.AdList> response =
        new NetCallback<Index.AdList>(Index.AdList.class, no, callback);
    new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
  }

  public static void getMenu(Context ctx, ICallback<Index.MenuList> callback) {
    NetOption no = new NetOption(URL_MENU);
    NetCallback<Index.MenuList> response =
        new NetCallback<Index.MenuList>(Index.MenuList.class, no, callback);
    // ApiTransJsonArrayFormer expects a top-level JSON array and wraps it into Index.MenuList, so
    // it fits this request alone.
    new AQuery(ctx).transformer(new ApiTransJsonArrayFormer()).ajax(response);
  }

  public static void getViews(Context ctx, int pid, ICallback<Index.Views> callback) {
    NetOption no = new NetOption(URL_VIEWS + pid);
    NetCallback<Index.Views> response =
        new NetCallback<Index.Views>(Index.Views.class, no, callback);
    new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
  }

  private static void like(Context ctx, String post_id, String type,
      ICallback<Index.FollowInfo> callback) {
    NetOption no = new NetOption(URL_LIKE);
    NetCallback<Index.FollowInfo> response = new NetCallback<Index.FollowInfo>(Index.FollowInfo.class, no, callback);
    response.param("post_id", post_id);
    new AQuery(ctx).auth(new UserAuthHandle(ctx)).transformer(new ApiTransFormer()).ajax(response);
  }

  public static void search(Context ctx, String key, String cat, String sort, int paged,
      ICallback<Index.SearchList> callback) {
    // Bundle holds strings, so paged is converted with "" + paged. ApiCommon.encodeUrl turns the
    // bundle into the text appended to URL_SEARCH.
    Bundle bundle = new Bundle();
    bundle.putString("s", key);
    bundle.putString("cat", cat);
    bundle.putString("sort", sort);
    bundle.putString("paged", "" + paged);
    NetOption no = new NetOption(URL_SEARCH + ApiCommon.encodeUrl(bundle));
    NetCallback<Index.SearchList> response = new NetCallback<Index.SearchList>(Index.SearchList.class, no, callback);
    new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
  }

  public static void postVote(Context ctx, int id, String type, ICallback<Index.FollowInfo> callback) {
    NetOption no = new NetOption(URL_POST_VOTE);
    NetCallback<Index.FollowInfo> response = new NetCallback<Index.FollowInfo>(Index.FollowInfo.class, no, callback);
    response.param("type", type);
    // Unlike follow, the vote is sent without UserAuthHandle.
    response.param("post_id", id);
    new AQuery(ctx).transformer(new ApiTransFormer()).ajax(response);
  }

  /**
   * A non-static inner class, so an instance needs an enclosing IndexApi instance. Its fields
   * match BrandsDetailList.
   */
  public class RelateDetail {

    public long first_time;
    public int has_more;
    public long last_time;
    public ArrayList<Post> posts;

  }

}
