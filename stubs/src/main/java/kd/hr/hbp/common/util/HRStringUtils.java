/* Stand-in of the HR platform's string helper. */
package kd.hr.hbp.common.util;

import java.util.Objects;

public final class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean equals(String left, String right) {
        return Objects.equals(left, right);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** The text before the last separator; the whole text when the separator is absent. */
    public static String substringBeforeLast(String text, String separator) {
        if (isEmpty(text) || isEmpty(separator)) {
            return text;
        }
        int at = text.lastIndexOf(separator);
        return at < 0 ? text : text.substring(0, at);
    }
}
