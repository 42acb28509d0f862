/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize): the third-party platforms.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, WEIXIN
}
