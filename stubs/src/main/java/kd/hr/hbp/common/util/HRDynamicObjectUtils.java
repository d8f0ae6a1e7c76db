/* Stand-in of the HR platform's data object helper: copies values from one object onto another. */
package kd.hr.hbp.common.util;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    /** Sets every value of from (deep-copied) onto to, except the ignored names. */
    public static void copy(DynamicObject from, DynamicObject to, Set<String> ignoredFields) {
        from.copy().getValues().forEach((name, value) -> {
            if (!ignoredFields.contains(name)) {
                to.set(name, value);
            }
        });
    }
}
