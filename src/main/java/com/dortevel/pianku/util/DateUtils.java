/*
 * Formats a millisecond timestamp using the caller's pattern and time zone; for example, 0 with
 * "yyyy" in UTC gives "1970".
 */
package com.dortevel.pianku.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String formatTime(long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }
}
