/*
 * Application subclass that stores itself as the static instance once onCreate finds a base
 * context attached, then prepares ResourceHelper and initializes ShareSDK with itself.
 */
package com.gardetec.app.application;

import android.app.Application;

import beauty.fenxingqiu.util.ResourceHelper;

import cn.sharesdk.framework.ShareSDK;

public class GardeTecApp extends Application {

    private static GardeTecApp instance;

    public synchronized static GardeTecApp getInstance() {
        if (instance == null) {
            instance = new GardeTecApp();
        }

        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (getBaseContext() != null) {
            instance = this;
        }

        ResourceHelper.prepare(this);
        ShareSDK.initSDK(this);
    }
}
