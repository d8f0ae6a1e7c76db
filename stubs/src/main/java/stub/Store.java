/*
 * The in-memory store behind every stand-in: one table of rows per entity name. Loads give
 * copies marked as loaded from the store, saves store copies and give new rows ids, so nothing
 * changes in the store until it is saved. A loaded reference field named in REFERENCES that holds
 * a bare id comes back as an object of the referenced entity, as the host platform hands it back.
 */
package stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);
    /** Per entity, the reference fields whose reads need the referenced row, and that row's entity. */
    private static final Map<String, Map<String, String>> REFERENCES = Map.of("soecadm_appremaffairs",
            Map.of("aposition", "hbpm_position", "rposition", "hbpm_position"));

    private Store() {
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** Stores a row made of name/value pairs and answers it. */
    public static DynamicObject put(String entity, Object... nameValues) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
        for (int index = 0; index < nameValues.length; index += 2) {
            row.set((String) nameValues[index], nameValues[index + 1]);
        }
        return save(entity, row);
    }

    /** Copies of the rows of the entity that match every filter given (null filters are skipped). */
    public static synchronized List<DynamicObject> select(String entity, QFilter... filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (filters == null || Arrays.stream(filters).filter(Objects::nonNull).allMatch(f -> f.match(row))) {
                rows.add(loaded(entity, row));
            }
        }
        return rows;
    }

    public static synchronized DynamicObject get(String entity, Object pk) {
        DynamicObject row = pk instanceof Number ? table(entity).get(((Number) pk).longValue()) : null;
        return row == null ? null : loaded(entity, row);
    }

    /** Stores a copy of the object, giving it an id first when it has none. */
    public static synchronized DynamicObject save(String entity, DynamicObject object) {
        long id = object.getLong("id");
        if (id == 0L) {
            id = newId();
            object.set("id", id);
        }
        object.getDataEntityState().setFromDatabase(true);
        table(entity).put(id, object.copy());
        return object;
    }

    public static synchronized int delete(String entity, QFilter... filters) {
        List<DynamicObject> rows = select(entity, filters);
        rows.forEach(row -> table(entity).remove(row.getLong("id")));
        return rows.size();
    }

    private static DynamicObject loaded(String entity, DynamicObject row) {
        DynamicObject copy = row.copy();
        copy.getDataEntityState().setFromDatabase(true);
        REFERENCES.getOrDefault(entity, Map.of()).forEach((field, referenced) -> {
            Object id = copy.get(field);
            if (id instanceof Number && ((Number) id).longValue() != 0L) {
                DynamicObject target = get(referenced, id);
                if (target == null) {
                    target = new DynamicObject(new DynamicObjectType(referenced));
                    target.set("id", id);
                }
                copy.set(field, target);
            }
        });
        return copy;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }
}
