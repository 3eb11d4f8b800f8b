/*
 * Converts between epoch milliseconds and formatted date strings with SimpleDateFormat, using the
 * Chinese locale and the device's default time zone.
 */
package com.albeza.albeza_shop.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式转换
 */
public class TimeUtil {

    public static String longToString(long time, String pattern) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe,
        // across callers.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 解析失败返回 0
     */
    public static long stringToLong(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 毫秒数字符串转 yyyy-MM-dd，空串原样返回
     */
    public static String longToYMDStr(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        // A non-numeric string throws NumberFormatException; only empty input is handled before
        // this.
        return longToString(Long.parseLong(time), "yyyy-MM-dd");
    }

    /**
     * yyyy-MM-dd HH:mm:ss 格式的时间转成 pattern 格式，无法解析则原样返回
     */
    public static String dateStrToString(String dateStr, String pattern) {
        if (TextUtils.isEmpty(dateStr)) {
            return "";
        }
        try {
            // parse reads from the start and ignores trailing text, so input with extra characters
            // after the seconds still converts.
            return longToString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateStr).getTime(), pattern);
        } catch (ParseException e) {
            return dateStr;
        }
    }
}
