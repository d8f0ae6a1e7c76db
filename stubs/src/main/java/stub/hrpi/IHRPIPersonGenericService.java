/* Stand-in of the person app's (hrpi) generic data service: deletes rows by entity and id. */
package stub.hrpi;

import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import stub.Store;

public class IHRPIPersonGenericService {

    /** Deletes the rows of each entity with the listed ids; data: entity -> number of rows deleted. */
    public Map<String, Object> deleteBatch(Map<String, Object> batch) {
        Map<String, Integer> deleted = new HashMap<>();
        batch.forEach((entity, ids) -> deleted.put(entity, Store.delete(entity, new QFilter("id", "in", ids))));
        Map<String, Object> reply = new HashMap<>();
        reply.put("success", true);
        reply.put("data", deleted);
        return reply;
    }
}
