/*
 * Stand-in for ShareSDK (cn.sharesdk): the Sina Weibo platform (SinaWeibo.NAME for
 * ShareSDK.getPlatform).
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
