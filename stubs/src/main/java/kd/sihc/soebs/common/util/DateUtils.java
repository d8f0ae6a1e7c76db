/* Stand-in of the cadre base application's date helper: parses text with a pattern. */
package kd.sihc.soebs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a " + pattern + " date: " + text, e);
        }
    }
}
