/* Stand-in of the cadre base application's person id service: person ids to hrpi person ids. */
package kd.sihc.soebs.business.application.external;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SihcIHRPIPersonService {

    private SihcIHRPIPersonService() {
    }

    /** Each given person id mapped to its hrpi person id, which here is the same id. */
    public static Map<Long, Long> convertPersonId(List<Long> personIds) {
        Map<Long, Long> hrpiPersonIds = new LinkedHashMap<>();
        personIds.forEach(personId -> hrpiPersonIds.put(personId, personId));
        return hrpiPersonIds;
    }
}
