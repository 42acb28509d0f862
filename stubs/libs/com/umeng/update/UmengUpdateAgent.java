/*
 * Stand-in for Umeng's update SDK (com.umeng.update): the update check. There is no update
 * service, so it never finds an update and shows nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
