/*
 * Stand-in for ShareSDK (cn.sharesdk): the WeChat platform (Wechat.NAME for ShareSDK.getPlatform).
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
