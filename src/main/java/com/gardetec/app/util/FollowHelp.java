/*
 * Keeps one shared in-memory list of followed posts and mirrors it as JSON in a shared-preferences
 * entry. The single instance loads the stored list once, when it is first created. After that,
 * follow and unFollow change only the in-memory list and then rewrite the whole stored entry.
 * Posts are matched by id alone.
 */
package com.gardetec.app.util;

import android.text.TextUtils;

import app.gardetec.com.manager.modle.index.Post;

import beauty.fenxingqiu.util.GsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FollowHelp {
    /**
     * Created lazily by newInstance; the synchronized method guards only this creation.
     */
    private static FollowHelp instance;

    private PostFollow postFollow;

    /**
     * Newest first, because follow inserts at index 0; the constructor replaces it with the stored
     * list.
     */
    private List<Post> postList = new ArrayList<>();

    private FollowHelp() {
        postList = getFollowedData();
    }

    /**
     * Despite the name, every call after the first returns the same instance.
     */
    public static synchronized FollowHelp newInstance() {
        if (instance == null) {
            instance = new FollowHelp();
        }
        return instance;
    }

    /**
     * Linear scan comparing ids with ==, so two Post objects with the same id count as the same
     * post.
     */
    public boolean isFollowed(Post post) {
        boolean isFollow = false;
        for (Post info : postList) {
            if (info.id == post.id) {
                isFollow = true;
                break;
            }
        }
        return isFollow;
    }

    /**
     * A new list is returned so callers can't reorder or resize the held list; the Post objects
     * themselves are shared.
     */
    public ArrayList<Post> getFollowData() {
        return new ArrayList<>(postList);
    }

    /**
     * A duplicate id is ignored and nothing is saved. Following A and then B gives [B, A].
     */
    public void follow(Post post) {
        boolean isAdded = false;
        for (Post info : postList) {
            if (info.id == post.id) {
                isAdded = true;
                break;
            }
        }
        if (!isAdded) {
            postList.add(0, post);
            updateFollowData();
        }
    }

    /**
     * Removes every entry with a matching id, and saves even when nothing matched.
     */
    public void unFollow(Post post) {
        Iterator<Post> iterator = postList.iterator();
        while (iterator.hasNext()) {
            Post info = iterator.next();
            if (info.id == post.id) {
                iterator.remove();
            }
        }
        updateFollowData();
    }

    private void updateFollowData() {
        postFollow = new PostFollow();
        postFollow.data = postList;
        saveFollowData(postFollow);
    }

    /**
     * A null or empty list is stored as an empty string, which getFollowedData reads back as an
     * empty list.
     */
    public void saveFollowData(PostFollow postFollow) {
        String json = "";
        if (postFollow != null && postFollow.data != null && !postFollow.data.isEmpty()) {
            json = GsonUtil.getGson().toJson(postFollow);
        }
        PreferencesUtil.PreferencesProxy.getPreferencesProxy("follow").putString("follow", json);
    }

    /**
     * Reads key "follow" from the preference file "follow", the same place saveFollowData writes.
     */
    private List<Post> getFollowedData() {
        List<Post> postList = new ArrayList<>();
        String result = PreferencesUtil.PreferencesProxy.getPreferencesProxy("follow").getString("follow", "");
        if (!TextUtils.isEmpty(result)) {
            PostFollow followData = GsonUtil.getGson().fromJson(result, PostFollow.class);
            postList = followData.data;
        }
        return postList;
    }

    public static class PostFollow {
        public List<Post> data;
    }
}
