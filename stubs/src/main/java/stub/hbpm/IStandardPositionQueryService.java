/* Stand-in of the position app's (hbpm) standard position query service: hbpm_stposition rows by admin org. */
package stub.hbpm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import stub.Rows;
import stub.Store;

public class IStandardPositionQueryService {

    /** Org id (as a String) -> the standard positions of that org, as maps. */
    public Map<String, Object> queryStandardPositionByOrg(List<Long> orgIds) {
        Map<String, Object> positions = new LinkedHashMap<>();
        orgIds.forEach(orgId -> positions.put(String.valueOf(orgId),
                Rows.toMaps(Store.select("hbpm_stposition", new QFilter("adminorg", "=", orgId)))));
        return positions;
    }
}
