/*
 * Handles WeChat, QQ and Weibo login through ShareSDK. A button click picks a platform, drops its
 * stored account, registers this object as listener and calls authorize(). The SDK then reports
 * through onComplete, onError or onCancel, each of which detaches the listener and updates the two
 * state flags. A completed login continues on the main thread, where a progress dialog is shown
 * and login is called with the platform name plus the user id and token from the platform's stored
 * data.
 */
package com.gardetec.app.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import beauty.fenxingqiu.util.UIUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.gardetec.app.R;
import com.gardetec.app.client.login.LoginActivity;

import java.util.HashMap;

public class ThirdLoginSdkController implements PlatformActionListener, View.OnClickListener {

    private static final String TAG = ThirdLoginSdkController.class.getSimpleName();

    String platformType = "";//微信 qq ...
    String type;

    Platform platform;
    Activity mActivity;
    /**
     * isThirdpartyLogin becomes true only on completion; isError is set by both error and cancel
     * and is cleared on completion.
     */
    boolean isThirdpartyLogin = false;
    boolean isError = false;


    public ThirdLoginSdkController(LoginActivity activity) {
        mActivity = activity;
        activity.findViewById(R.id.login_weibo).setOnClickListener(this);
        activity.findViewById(R.id.login_weixin).setOnClickListener(this);
        activity.findViewById(R.id.login_qq).setOnClickListener(this);
    }


    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> data) {

        // Detaches the listener from the platform started by the click before the field is
        // replaced with the reporting platform.
        if (platform != null) {
            Log.i(TAG, "remove listener for complete");
            platform.setPlatformActionListener(null);
        }
        // This assignment must come before the post, because getUserId and getToken inside the
        // runnable read this field.
        platform = plat;
        isThirdpartyLogin = true;
        isError = false;

        // continue on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UIUtils.showProgress(mActivity, "正在验证第三方登录信息, 请稍等");
                login(plat.getName(), getUserId(), getToken());

            }
        });


    }

    public void login(String name, String userId, String token) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        isError = true;
        // The parameter shadows the field, so here it is the reporting platform that loses its
        // listener.
        if (platform != null) {
            platform.setPlatformActionListener(null);
        }
        isThirdpartyLogin = false;
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (platform != null) {
            Log.i(TAG, "remove listener for cancel");
            platform.setPlatformActionListener(null);
        }
        isError = true;
        isThirdpartyLogin = false;
    }

    /**
     * 微博
     */
    public void loginByWeibo() {
        type = LoginActivity.TYPE.WEIBO.value;

        platformType = SinaWeibo.NAME;
        platform = ShareSDK.getPlatform(platformType);
        // Drops the account data stored for this platform before authorize() runs.
        platform.removeAccount(true);

        platform.SSOSetting(false); //设置false表示使用SSO授权方式
        platform.setPlatformActionListener(this);
        platform.authorize();
    }

    /**
     * QQ
     */
    public void loginByQQ() {
        type = LoginActivity.TYPE.QQ.value;

        platformType = QQ.NAME;
        platform = ShareSDK.getPlatform(platformType);
        platform.removeAccount(true);

        platform.SSOSetting(false); //设置false表示使用SSO授权方式
        platform.setPlatformActionListener(this);
        platform.authorize();
    }

    /**
     * 微信
     */
    public void loginByWeChat() {
        type = LoginActivity.TYPE.WEIXIN.value;
        platformType = Wechat.NAME;

        platform = ShareSDK.getPlatform(Wechat.NAME);

        // WeChat uses the no-argument removeAccount and leaves the SSO setting untouched, unlike
        // the Weibo and QQ paths.
        platform.removeAccount();
        platform.setPlatformActionListener(this);
        platform.authorize();
    }


    public String getUserId() {
        // Reads from whichever platform the field last held, so the value is meaningful only after
        // onComplete has stored the reporting platform.
        return platform.getDb().getUserId();
    }

    public String getToken() {

        return platform.getDb().getToken();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.login_weixin:// 微信方式登录
                loginByWeChat();
                break;
            case R.id.login_qq:// qq方式登录
                loginByQQ();
                break;
            case R.id.login_weibo:// 微博方式登录
                loginByWeibo();
                break;

            default:
                break;
        }
    }

}
