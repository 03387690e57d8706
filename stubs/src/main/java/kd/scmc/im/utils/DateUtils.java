// Stand-in for the SCM DateUtils: parses "yyyy-MM-dd" / "yyyy-MM-dd HH:mm:ss" (or "yyyy/MM/dd") dates.
package kd.scmc.im.utils;

import java.text.ParseException;
import java.util.Date;

import kd.bos.exception.KDBizException;

public class DateUtils {
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};

    public static Date parseDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return org.apache.commons.lang3.time.DateUtils.parseDateStrictly(text.trim(), PATTERNS);
        } catch (ParseException e) {
            throw new KDBizException("Not a date: " + text);
        }
    }
}
