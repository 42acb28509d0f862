/*
 * Turns second-based Unix timestamps into display text, either a relative "minutes, hours or days
 * ago" label or a yyyy-MM-dd date, and offers int conversions from days, hours and minutes to
 * seconds. formatIntervalTime picks a range, computes a count and hands both to getString, which
 * uses the string resource and falls back to a built-in Chinese text only when the resource id is
 * not positive. getTimeStr and formatYMD give the plain date form.
 */
package com.gardetec.app.common.utils;

import android.support.annotation.StringRes;

import beauty.fenxingqiu.util.ResourceHelper;

import com.gardetec.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 时间格式转换的辅助类
 */
public class TimeUtil {
    /**
     * The seconds constants are ints, so the *ToSecs helpers below multiply in int arithmetic.
     */
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_HOUR = 3600;
    public static final int SECONDS_PER_DAY = 86400;
    public static final long MILLIS_SECONDS_PER_SECOND = 1000;
    // int最大能表示68年
    public static final long MILLIS_SECONDS_PER_MINUTE = 60 * MILLIS_SECONDS_PER_SECOND;
    public static final long MILLIS_SECONDS_PER_HOUR = 60 * MILLIS_SECONDS_PER_MINUTE;
    public static final long MILLIS_SECONDS_PER_DAY = 24 * MILLIS_SECONDS_PER_HOUR;
    public static final long MILLIS_SECONDS_PER_MONTH = 30 * MILLIS_SECONDS_PER_DAY;
    public static final long MILLIS_SECONDS_PER_YEAR = 365 * MILLIS_SECONDS_PER_DAY;


    /**
     * 将天转换为秒
     * @param days 天
     * @return 秒
     */
    public static int daysToSecs(int days) {
        // Wraps around past 24,855 days, since 24,856 × 86,400 exceeds Integer.MAX_VALUE.
        return days * SECONDS_PER_DAY;
    }

    /**
     * 将分钟转换为秒
     * @param minutes 分钟
     * @return 秒
     */
    public static int minutesToSecs(int minutes) {
        return minutes * SECONDS_PER_MINUTE;
    }

    /**
     * 将小时转换为秒
     * @param hours 小时
     * @return 秒
     */
    public static int hoursToSecs(int hours) {
        return hours * SECONDS_PER_HOUR;
    }

    /**
     * 将时间戳转换为时间间隔的格式
     *
     * @param timestamp 时间戳（秒）
     * @return 规定格式的时间间隔
     * 显示规则，1小时内，显示"xx分钟前"（至少1分钟）；
     * 在24小时内，显示"xx小时前"；30天内，显示"xx天前"；
     * 其他，显示"yyyy-MM-dd"
     */
    public static String formatIntervalTime(long timestamp) {
        // The input is in seconds and is scaled to milliseconds to match
        // System.currentTimeMillis().
        timestamp = timestamp * MILLIS_SECONDS_PER_SECOND;
        //获取系统当前时间戳
        long currentTime = System.currentTimeMillis();
        //计算时间差
        long intervalTime = currentTime - timestamp;
        Calendar calendar = GregorianCalendar.getInstance();

        calendar.setTimeInMillis(currentTime);
        int currentMorning = calendar.get(Calendar.AM_PM);
        int currentHour = calendar.get(Calendar.HOUR);
        int currentMinute = calendar.get(Calendar.MINUTE);
        String date = "";

        // A timestamp in the future gives a negative interval and lands here; getTimes then turns
        // the count into 1.
        if (intervalTime < MILLIS_SECONDS_PER_HOUR) {//小于1小时则以XX分钟前显示
            int times = (int) (intervalTime / MILLIS_SECONDS_PER_MINUTE);
            times = getTimes(times);

            date = getString(R.string.before_minutes_format, times, String.format("%d分钟前", times));
        } else if (intervalTime < MILLIS_SECONDS_PER_DAY) {//小于1天则以XX小时前显示
            // Example: a timestamp 7,200 s old gives 7,200,000 ms, which is at least one hour and
            // under one day, so times = 2 and the text reads "2小时前".
            int times = (int) (intervalTime / MILLIS_SECONDS_PER_HOUR);
            times = getTimes(times);

            date = getString(R.string.before_hours_format, times, String.format("%d小时前", times));
        } else if (intervalTime < MILLIS_SECONDS_PER_MONTH) {
            // Within this range times is 1 to 29, so it needs no getTimes clamp to reach at least
            // 1.
            int times = (int) (intervalTime / MILLIS_SECONDS_PER_DAY);

            date = getString(R.string.before_month_format, times, String.format("%d天前", times));
        } else {
            // A new SimpleDateFormat is built on each call, and it formats in the device's default
            // time zone.
            date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp));
        }

        return date;
    }

    private static int getTimes(int times) {
        // Clamps counts of zero or less to 1, so a very recent post reads "1 minute ago" rather
        // than "0 minutes ago".
        return times <= 0 ? 1 : times;
    }

    private static String getString(@StringRes int resId, int times, String backup) {
        String res = backup;
        if (resId > 0) {
            // With a positive count the resource is used as a format string that takes the count;
            // otherwise its raw text is returned.
            res = (times > 0 ? ResourceHelper.getString(resId, times) : ResourceHelper.getString(resId));
        }

        return res;
    }


    public static String getTimeStr(long timeStamp) {
        // The argument is in seconds; multiplying by a long constant keeps the product in long
        // arithmetic.
        Date date = new Date(MILLIS_SECONDS_PER_SECOND * timeStamp);//timeStamp单位秒

        return formatYMD(date);
    }

    public static String formatYMD(Date date) {
        SimpleDateFormat yMDSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String s = "";
        try {
            // Any formatting exception is printed and turns into an empty string instead of being
            // thrown.
            s = yMDSimpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

}
