package beauty.fenxingqiu.util;

import android.content.Context;

/**
 * Screen size and unit conversion, read from the context's display metrics.
 */
public class ScreenUtils {

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * For example, 90px at density 3.0 gives 30dp.
     */
    public static float pxToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
