/*
 * Stand-in for the host platform's date formatting.
 */
package kd.ebg.egf.common.utils.datetime;

import java.util.Date;

public class DateUtil {
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(Date date) {
        return DateTimeUtils.format(date, "yyyy-MM-dd HH:mm:ss");
    }
}
