/*
 * Starts WeChat or Weibo OAuth through the UMShareAPI handed over by the login screen. The
 * constructor registers this object on both login buttons. A click records the matching
 * LoginActivity type and platform, and doOauthVerify then reports back to this object's
 * onComplete, onError or onCancel.
 */
package com.gardetec.app.share;

import android.view.View;

import com.gardetec.app.R;
import com.gardetec.app.client.login.LoginActivity;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class ThirdLoginController implements UMAuthListener, View.OnClickListener {

    /**
     * Holds the LoginActivity.TYPE value of the last clicked button; only a click sets it.
     */
    private String loginType;
    private LoginActivity activity;

    private UMShareAPI mShareAPI = null;

    public ThirdLoginController(LoginActivity activity, UMShareAPI shareAPI) {
        this.activity = activity;
        this.mShareAPI = shareAPI;
        activity.findViewById(R.id.login_weibo).setOnClickListener(this);
        activity.findViewById(R.id.login_weixin).setOnClickListener(this);

    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {

    }

    public void login(String loginType, String userId, String token) {

    }

    @Override
    public void onClick(View view) {
        SHARE_MEDIA platform = null;
        switch (view.getId()) {

            case R.id.login_weixin:// 微信方式登录
                loginType = LoginActivity.TYPE.WEIXIN.value;
                platform = SHARE_MEDIA.WEIXIN;

                break;
            case R.id.login_weibo:// 微博方式登录
                loginType = LoginActivity.TYPE.WEIBO.value;
                platform = SHARE_MEDIA.SINA;

                break;

            default:
                break;
        }

        // Config.SinaSSO is a static flag, so setting it before each request affects every later
        // Sina authorization in the process.
        Config.SinaSSO = false;
        mShareAPI.doOauthVerify(activity, platform, this);
    }
}
