/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize). No sign-in service is rebuilt: every
 * OAuth request is refused through the listener's onError.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onError(platform, UMAuthListener.ACTION_AUTHORIZE,
                new UnsupportedOperationException(platform + " sign-in is not available"));
    }
}
