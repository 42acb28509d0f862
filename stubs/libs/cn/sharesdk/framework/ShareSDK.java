/*
 * Stand-in for ShareSDK (cn.sharesdk): the entry point. No sign-in service is rebuilt, so the
 * platforms it gives out refuse to authorize (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    /** Nothing to set up: there is no service behind the stand-in. */
    public static void initSDK(Context context) {
    }

    /** The platform of that NAME (SinaWeibo.NAME, QQ.NAME, Wechat.NAME), or null. */
    public static Platform getPlatform(String name) {
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        }
        if (QQ.NAME.equals(name)) {
            return new QQ();
        }
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        }
        return null;
    }
}
