/* Stand-in of the person app's (hrpi) person sync service: a person's rows of an info entity. */
package stub.hrpi;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import stub.Rows;
import stub.Store;

public class IHRPIPersonSyncService {

    /** Rows of the entity whose person is id, narrowed to that boid and that employee when given. */
    public List<Map<String, Object>> listInfo(String entity, Long id, Long boId, Long relationId) {
        QFilter filter = new QFilter("person", "=", id);
        if (boId != null) {
            filter.and("boid", "=", boId);
        }
        if (relationId != null) {
            filter.and("employee", "=", relationId);
        }
        return Rows.toMaps(Store.select(entity, filter));
    }
}
