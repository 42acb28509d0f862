/*
 * Shared FragmentActivity base for the title-bar activities; adds no behavior.
 */
package com.gardetec.app.client.app;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
