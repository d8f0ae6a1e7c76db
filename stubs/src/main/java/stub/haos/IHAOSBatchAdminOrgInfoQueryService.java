/* Stand-in of the org app's (haos) admin org query service: the orgs (haos_adminorg) below given orgs through "parent". */
package stub.haos;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stub.Rows;
import stub.Store;

public class IHAOSBatchAdminOrgInfoQueryService {

    private static final String ENTITY = "haos_adminorg";

    /** Every org below each given one (children, their children...), each once, as maps; the date is not used. */
    public List<Map<String, Object>> batchGetAllSubOrg(List<Long> orgs, Date date) {
        Set<Long> seen = new LinkedHashSet<>(orgs);
        List<DynamicObject> subOrgs = new ArrayList<>();
        Deque<Long> parents = new ArrayDeque<>(orgs);
        while (!parents.isEmpty()) {
            for (DynamicObject child : Store.select(ENTITY, new QFilter("parent", "=", parents.poll()))) {
                if (seen.add(child.getLong("id"))) {
                    subOrgs.add(child);
                    parents.add(child.getLong("id"));
                }
            }
        }
        return Rows.toMaps(subOrgs);
    }
}
