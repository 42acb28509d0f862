package com.gardetec.app.util;

import com.gardetec.app.application.GardeTecApp;

import java.io.File;

public class FileUtil {

    /**
     * The "thumb" folder in the app's external files dir. It is not created here; callers make the
     * folders they need below it.
     */
    public String getAppThumbDirPath() {
        return new File(GardeTecApp.getInstance().getExternalFilesDir(null), "thumb").getAbsolutePath();
    }
}
