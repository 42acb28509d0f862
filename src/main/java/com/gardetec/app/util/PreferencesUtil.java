/*
 * Wraps one named SharedPreferences file behind string get and put calls. Each getPreferencesProxy
 * call opens the file again through ResourceHelper; no proxy is cached.
 */
package com.gardetec.app.util;

import android.content.SharedPreferences;

import beauty.fenxingqiu.util.ResourceHelper;

public class PreferencesUtil {

    /**
     * Reads and writes one named preferences file, opened through ResourceHelper, so
     * ResourceHelper.prepare must have run.
     */
    public static class PreferencesProxy {
        private SharedPreferences preferences;

        private PreferencesProxy(String name) {
            preferences = ResourceHelper.getPreferences(name);
        }

        public static PreferencesProxy getPreferencesProxy(String name) {
            return new PreferencesProxy(name);
        }

        public String getString(String key, String defValue) {
            return preferences.getString(key, defValue);
        }

        public void putString(String key, String value) {
            // commit writes synchronously on the calling thread, so the value is stored by the
            // time putString returns.
            preferences.edit().putString(key, value).commit();
        }
    }
}
