package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's MobclickAgent (analytics). The served SDK (com.umeng.umsdk) fails to load
 * under Robolectric ("VerifyError: Expecting a stackmap frame") and would report to Umeng's
 * servers; this one records nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
