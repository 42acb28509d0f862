/*
 * Stand-in for ShareSDK (cn.sharesdk): the QQ platform (QQ.NAME for ShareSDK.getPlatform).
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
