/*
 * Gathers UI helpers: date formatting, loading wrapped HTML into a WebView, dp-to-px conversion, a
 * reused Toast, title-casing words, slide-up and slide-down animations, and reading width and
 * height from an image URL's query. Each method stands alone, and the only shared state is the
 * static toast.
 */
package com.gardetec.app.common.utils;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Toast;

import beauty.fenxingqiu.util.ResourceHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
	public static final long MILLSECONDS_OF_SECOND = 1000;
	/**
	 * One Toast is shared so that quick calls replace its text instead of queueing; it keeps the
	 * application Context, so no activity is held.
	 */
	public static Toast toast = null;
	
	/**
	 * Takes Unix seconds and gives a date with a two-digit year, for example "16-03-05".
	 */
	public static String formatUnixTime(long longTime) {

		String ret = "";
		// 先把unix时间，转化成java时间戳
        longTime = longTime * MILLSECONDS_OF_SECOND;
		ret = new SimpleDateFormat("yy-MM-dd").format(new Date(longTime));
		return ret;
	}
	
	/**
	 * 把内容包装成html后显示在web view中
	 * @param url 内容
	 */
	public static void loadWebView(Context context, WebView webView,String url) {

		// An empty or null url leaves the WebView untouched.
		if (!TextUtils.isEmpty(url)) {
			String htmlString = ResourceHelper.getContentHtml(context,url);
			Log.i("action", htmlString);
			// The fixed base URL acts as the page origin, so relative links inside the generated
			// HTML resolve against it.
			webView.loadDataWithBaseURL( "http://www.appsite.example",htmlString, "text/html", "utf-8",  null);
		}
	}

	/**
	 * 转换 dip 为 px
	 * @param dpValue
	 * @return
	 */
	public static int dipTopx(Context act, int dpValue) {
		// The cast truncates, so 3 dp at a density of 1.5 gives 4.5 and returns 4.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpValue, act.getResources()
						.getDisplayMetrics());
	}

	public static void toast(Context context, String str){
		if (toast == null) {
			// The first caller's Context fixes the application context; every later call only
			// swaps the text.
			toast = Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_LONG);
		}else {
			toast.setText(str);
		}
		toast.show();

	}

	/**
	 * Upper-cases the first letter of each space-separated word, for example "png" gives "Png".
	 */
	public static String ucwords(String str) {
		StringBuilder sb = new StringBuilder(str);
		for (int i = 0; i < sb.length(); i++) {
			// Only a space counts as a word break, so a letter after a tab or hyphen keeps its
			// case. A null str throws from the StringBuilder constructor.
			if (i == 0 || sb.charAt(i - 1) == ' ') {
				sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
			}
		}
		return sb.toString();
	}

	private static final long DURATION = 300L;
	public static void setTranslateAnimationUpHide(View view) {
		// Slides the view up by its own height. If the view has not been laid out yet, its height
		// is 0 and nothing visibly moves.
		Animation tr = new TranslateAnimation(0, 0, 0, -view.getHeight());
		tr.setDuration(DURATION);
		view.startAnimation(tr);
	}

	public static void setTranslateAnimationDownShow(View view) {
		Animation tr = new TranslateAnimation(0, 0, -view.getHeight(), 0);
		tr.setDuration(DURATION);
		view.startAnimation(tr);
	}
	/*
	 * 从提供的URL图片的query中（.../w/宽/h/高），获取图片的宽度和高度，取不到时为0
	 */
	public static Pair<Integer, Integer> getImageWH(String url){
		String W = "", H = "";
		try {
			URL url_ = new URL(url);
			String query = url_.getQuery();
			if (query != null) {
				int iW = query.lastIndexOf("w/");
				int iH = query.lastIndexOf("/h/");
				// The check keeps "/h/" after "w/". For a query such as "imageView2/w/300/h/200",
				// W is "300" and H is "200".
				if(iW >= 0 && iH >= iW + 2){
					W = query.substring(iW + 2, iH);
					H = query.substring(iH + 3);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		int w = 0, h = 0;
		try {
			// If W parses but H does not, w keeps its value and h stays 0.
			w = Integer.parseInt(W);
			h = Integer.parseInt(H);
		} catch (Exception e) {
		}
		return new Pair<Integer, Integer>(w,h);
	}
	
}
