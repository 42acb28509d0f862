/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize): its process-wide settings.
 */
package com.umeng.socialize;

public class Config {

    /** Whether Sina Weibo signs in through its app (SSO); kept as set. */
    public static boolean SinaSSO = true;
}
