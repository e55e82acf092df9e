// Replacement of the treasury framework's date helper.
package kd.tmc.fbp.common.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String formatString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Timestamp getCurrentTime() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static Date getCurrentDate() {
        return truncateDate(new Date());
    }

    public static Date truncateDate(Date date) {
        return org.apache.commons.lang3.time.DateUtils.truncate(date, Calendar.DATE);
    }

    /** The date the given number of days earlier. */
    public static Date getLastDay(Date date, int days) {
        return org.apache.commons.lang3.time.DateUtils.addDays(date, -days);
    }

    public static boolean isSameDay(Date one, Date other) {
        return one != null && other != null && org.apache.commons.lang3.time.DateUtils.isSameDay(one, other);
    }
}
