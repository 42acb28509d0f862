package com.gardetec.app.client.app;

import com.gardetec.app.application.GardeTecApp;

import java.io.File;

/**
 * App-wide string values, read through static fields by name.
 */
public class Constants {
    public static String PERFORMANCE = "performance";

    /**
     * The "temp" folder in the app's external cache dir, created if it is missing.
     */
    public static String getTEMP_DIR() {
        File dir = new File(GardeTecApp.getInstance().getExternalCacheDir(), "temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
