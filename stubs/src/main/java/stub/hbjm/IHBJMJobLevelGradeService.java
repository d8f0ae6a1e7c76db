/*
 * Stand-in of the job app's (hbjm) job level and grade service: ranges of job grades (hbjm_jobgrade)
 * and job levels (hbjm_joblevel), ordered by their numeric "sequence".
 */
package stub.hbjm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stub.Store;

public class IHBJMJobLevelGradeService {

    private static final String GRADE = "hbjm_jobgrade";
    private static final String LEVEL = "hbjm_joblevel";

    /** Position id -> {jobGradeRang, jobLevelRang} from the position's (hbpm_position) low and high grade and level. */
    public Map<Long, Map<String, Object>> getJobLevelGradeRangeInfo(List<Long> positionIds) {
        Map<Long, Map<String, Object>> infos = new LinkedHashMap<>();
        for (Long positionId : positionIds) {
            DynamicObject position = Store.get("hbpm_position", positionId);
            if (position != null) {
                Map<String, Object> info = new HashMap<>();
                info.put("jobGradeRang", range(GRADE, position.getLong("lowjobgrade"), position.getLong("highjobgrade")));
                info.put("jobLevelRang", range(LEVEL, position.getLong("lowjoblevel"), position.getLong("highjoblevel")));
                infos.put(positionId, info);
            }
        }
        return infos;
    }

    /** Per request {lowjobgrade, highjobgrade} -> {jobGradeRang}, or {lowjoblevel, highjoblevel} -> {jobLevelRang}. */
    public Map<String, Object> getJobGradeAndLevelRange(List<Map<String, Long>> requests) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Long> request : requests) {
            data.add(request.containsKey("lowjobgrade")
                    ? Collections.singletonMap("jobGradeRang", range(GRADE, request.get("lowjobgrade"), request.get("highjobgrade")))
                    : Collections.singletonMap("jobLevelRang", range(LEVEL, request.get("lowjoblevel"), request.get("highjoblevel"))));
        }
        return Collections.singletonMap("data", data);
    }

    /** {ranges: rows whose sequence lies between those of the low and the high row}, empty when one is missing. */
    private static Map<String, Object> range(String entity, Long lowId, Long highId) {
        DynamicObject low = Store.get(entity, lowId);
        DynamicObject high = Store.get(entity, highId);
        List<DynamicObject> ranges = new ArrayList<>();
        if (low != null && high != null) {
            ranges = Store.select(entity, new QFilter("sequence", ">=", low.getLong("sequence")),
                    new QFilter("sequence", "<=", high.getLong("sequence")));
            ranges.sort(Comparator.comparingLong(row -> row.getLong("sequence")));
        }
        return Collections.singletonMap("ranges", ranges);
    }
}
