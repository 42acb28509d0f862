/*
 * Static wrappers over android.util.Log at debug, error, info, warn and verbose levels, plus
 * System.out printing, with each call guarded by the DEBUG constant. Number and boolean overloads
 * convert with String.valueOf, and string overloads prepend an empty string, so a null message is
 * logged as the text null.
 */
package beauty.fenxingqiu.util;

import android.util.Log;

public class LogUtils {

	/**
	 * A compile-time constant set to true, so every method logs; setting it to false turns every
	 * method into a no-op.
	 */
	private static final boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, "" + msg);
	}

	/**
	 * The tag must be a String at runtime or the cast throws ClassCastException. With the format
	 * page %d of %d and args 2 and 5, the message is page 2 of 5. A format that does not match its
	 * args throws.
	 */
	public static void d(Object tag, String msgFormat, Object... args){
		if (DEBUG){
			String msg = String.format(msgFormat, args);
			Log.d((String)tag, msg);
		}
	}

	public static void d(String tag, long msg) {
		if (DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, int msg) {
		if (DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, float msg) {
		if (DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, double msg) {
		if (DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, boolean msg) {
		if (DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	/**
	 * The error-level overloads mirror the debug set but call Log.e.
	 */
	public static void e(String tag, String msg) {
		if (DEBUG)
			Log.e(tag, "" + msg);
	}

	public static void e(String tag, long msg) {
		if (DEBUG)
			Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, int msg) {
		if (DEBUG)
			Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, float msg) {
		if (DEBUG)
			Log.e(tag, "" + String.valueOf(msg));
	}

	public static void e(String tag, double msg) {
		if (DEBUG)
			Log.e(tag, "" + String.valueOf(msg));
	}

	public static void e(String tag, boolean msg) {
		if (DEBUG)
			Log.e(tag, "" + String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, "" + msg);
	}

	public static void i(String tag, long msg) {
		if (DEBUG)
			Log.i(tag, "" + String.valueOf(msg));
	}

	public static void i(String tag, int msg) {
		if (DEBUG)
			Log.i(tag, "" + String.valueOf(msg));
	}

	public static void i(String tag, float msg) {
		if (DEBUG)
			Log.i(tag, "" + String.valueOf(msg));
	}

	public static void i(String tag, double msg) {
		if (DEBUG)
			Log.i(tag, "" + String.valueOf(msg));
	}

	public static void i(String tag, boolean msg) {
		if (DEBUG)
			Log.i(tag, "" + String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (DEBUG)
			Log.w(tag, "" + msg);
	}

	public static void w(String tag, long msg) {
		if (DEBUG)
			Log.w(tag, "" + String.valueOf(msg));
	}

	public static void w(String tag, int msg) {
		if (DEBUG)
			Log.w(tag, "" + String.valueOf(msg));
	}

	public static void w(String tag, float msg) {
		if (DEBUG)
			Log.w(tag, "" + String.valueOf(msg));
	}

	public static void w(String tag, double msg) {
		if (DEBUG)
			Log.w(tag, "" + String.valueOf(msg));
	}

	public static void w(String tag, boolean msg) {
		if (DEBUG)
			Log.w(tag, "" + String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (DEBUG)
			Log.v(tag, "" + msg);
	}

	public static void v(String tag, long msg) {
		if (DEBUG)
			Log.v(tag, "" + String.valueOf(msg));
	}

	public static void v(String tag, int msg) {
		if (DEBUG)
			Log.v(tag, "" + String.valueOf(msg));
	}

	public static void v(String tag, float msg) {
		if (DEBUG)
			Log.v(tag, "" + String.valueOf(msg));
	}

	public static void v(String tag, double msg) {
		if (DEBUG)
			Log.v(tag, "" + String.valueOf(msg));
	}

	public static void v(String tag, boolean msg) {
		if (DEBUG)
			Log.v(tag, "" + String.valueOf(msg));
	}

	/**
	 * Writes to standard output rather than to the Android log.
	 */
	public static void out(String msg) {
		if (DEBUG)
			System.out.println("" + msg);
	}

	public static void out(int msg) {
		// Delegates to out(String), which checks DEBUG again.
		if (DEBUG)
			out(String.valueOf(msg));
	}
}
