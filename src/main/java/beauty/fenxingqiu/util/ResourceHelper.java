/*
 * Gives static code access to one held Context, set by the first non-null prepare call, for
 * strings, resources, preferences, files and the package name; each of these returns null while no
 * Context is held. getContentHtml loads the index.html asset once, strips carriage returns,
 * newlines and tabs, caches the result, and fills its {{html_content}} placeholder with the given
 * content.
 */
package beauty.fenxingqiu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class to get string resource from static context
 */
public class ResourceHelper {
    private static Context contextHolder = null;

    /**
     * Once a Context is held, later calls are ignored, so the first one passed is kept for the
     * life of the process.
     */
    public static synchronized void prepare(Context applicationContext) {
        if (contextHolder == null && applicationContext != null) {
            contextHolder = applicationContext;
        }
    }

    public static String getString(final int id, Object... formatArgs) {
        if (contextHolder != null) {
            return contextHolder.getString(id, formatArgs);
        } else {
            return null;
        }
    }

    public static String getString(final int id) {
        if (contextHolder != null) {
            return contextHolder.getString(id);
        } else {
            return null;
        }
    }

    public static SharedPreferences getPreferences(String key) {
        if (contextHolder != null) {
            return contextHolder.getSharedPreferences(key, Context.MODE_MULTI_PROCESS);
        } else {
            return null;

        }
    }

    public static CharSequence getText(int resId, CharSequence def) {
        if (contextHolder != null) {
            return contextHolder.getResources().getText(resId, def);
        } else {
            return null;
        }
    }

    /**
     * Unlike the other accessors, these two pass the held Context on even while it is still null.
     */
    public static int getWith() {
        return ScreenUtils.getDisplayWidth(contextHolder);
    }

    public static int getpxTodp(int padding) {
        return (int) (ScreenUtils.pxToDp(contextHolder, padding));
    }

    public static Resources getResources() {
        if (contextHolder != null) {
            return contextHolder.getResources();
        }
        return null;
    }
    private static String rootHtml;

    public static String getContentHtml(Context context, String content) {
        // On the cached path, template <p>{{html_content}}</p> with content hi gives <p>hi</p>.
        if (!TextUtils.isEmpty(rootHtml)) {
            return rootHtml.replace("{{html_content}}", content);
        }
        AssetManager assetManager = context.getAssets();
        try {
            rootHtml = readTextFile(assetManager.open("index.html"));
            // The whitespace is stripped once, before caching, so every later call reuses the
            // compacted template.
            rootHtml = rootHtml.replaceAll("\r", "");
            rootHtml = rootHtml.replaceAll("\n", "");
            rootHtml = rootHtml.replaceAll("\t", "");
            return rootHtml.replace("{{html_content}}", content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when opening the asset fails; rootHtml stays empty, so the next call tries
        // again.
        return "";

    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then decodes with the platform
     * default charset; on a read error it returns whatever was copied so far.
     */
    private static String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        }
        catch (IOException e) {
        }
        return outputStream.toString();
    }

    /**
     * UserAuthController reads and writes its login state through the preferences returned here.
     */
    public static SharedPreferences getDefaultSharedPreferences() {
        if (contextHolder != null) {
            return PreferenceManager.getDefaultSharedPreferences(contextHolder);
        }
        return null;
    }

    public static File getFilesDir() {
        if (contextHolder != null) {
            return contextHolder.getFilesDir();
        }
        return null;
    }

    public static String getPackageName() {
        if (contextHolder != null) {
            return contextHolder.getPackageName();
        }
        return null;
    }

}
