/*
 * Keeps one process-wide in-memory map from post id to its Feel data. The holder class creates the
 * single instance on the first getInstance call. Setting an id again replaces its entry, and
 * getFeel returns null for an id that was never set.
 */
package com.gardetec.app.detail;

import app.gardetec.com.manager.modle.index.Feel;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述:在内存中按帖子id缓存心情数据
 */
public class DetailCache {
    private Map<Integer, Feel> feelStatus;

    private DetailCache() {
        this.feelStatus = new HashMap<>();
    }

    public static DetailCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setFeel(int postId, Feel newFeel) {
        feelStatus.put(postId, newFeel);
    }

    public Feel getFeel(int postId) {
        return feelStatus.get(postId);
    }

    private static class SingletonHolder {
        private static final DetailCache INSTANCE=new DetailCache();
    }
}
