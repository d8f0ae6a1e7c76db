/*
 * Turns store rows into the maps the other applications' services answer with: a reference x
 * (held as a DynamicObject, or as a bare id Number) becomes x_id, a Long; other values keep their key.
 */
package stub;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public final class Rows {

    private Rows() {
    }

    /** The row as a map; every Number other than "id" is taken as a reference held by its id. */
    public static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        row.getValues().forEach((key, value) -> {
            if ("id".equals(key)) {
                map.put(key, row.getLong(key));
            } else if (value instanceof DynamicObject || value instanceof Number) {
                map.put(key + "_id", row.getLong(key));
            } else {
                map.put(key, value);
            }
        });
        return map;
    }

    public static List<Map<String, Object>> toMaps(List<DynamicObject> rows) {
        return rows.stream().map(Rows::toMap).collect(Collectors.toList());
    }
}
