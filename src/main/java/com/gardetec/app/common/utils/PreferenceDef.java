/*
 * Holds the string keys for the app's preference file and for its follow and first-start entries.
 */
package com.gardetec.app.common.utils;

public class PreferenceDef {
    public final static String PREFERENCE_FOLLOW = "follow";//标签关注
    public final static String FIRST_START = "first_start";//第一次默认关注
    public final static String PREFERENCE_APP = "gorgeous";//app配置文件
    public final static String FOLLOWED = "is_follow";//是否有关注标签
}
