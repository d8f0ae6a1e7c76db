/* Stand-in of the HR platform's log text helper: a filter as text, "null" for none. */
package kd.hr.hbp.common.util;

import kd.bos.orm.query.QFilter;

public final class LoggerStrUtil {

    private LoggerStrUtil() {
    }

    public static String qFilterToString(QFilter filter) {
        return String.valueOf(filter);
    }
}
