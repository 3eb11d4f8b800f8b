/*
 * Formats the current time with a caller-supplied SimpleDateFormat pattern in the default locale.
 */
package com.albeza.box.alipay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
