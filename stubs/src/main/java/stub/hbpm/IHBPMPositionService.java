/*
 * Stand-in of the position app's (hbpm) position service: creates dark positions (hbpm_position,
 * each with its work role hbpm_workrole) for a job or a standard position, and disables them.
 */
package stub.hbpm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import stub.Store;

public class IHBPMPositionService {

    private static final String POSITION = "hbpm_position";

    /** Requests {user, effect, org, job}; answers {data: [{user, org, job, position, workrole}]}. */
    public Map<String, Object> addDarkPositionByJob(List<Map<String, Object>> requests) {
        return create(requests, "job", "job");
    }

    /** Requests {user, effect, org, standardposition}; answers {data: [{user, org, standardposition, position, workrole}]}. */
    public Map<String, Object> addDarkPosition(List<Map<String, Object>> requests) {
        return create(requests, "standardposition", "stdposition");
    }

    /** Requests {position}: sets each position's "enable" to "0"; answers {data: [disabled position ids]}. */
    public Map<String, Object> disableDarkPosition(List<Map<String, Object>> requests) {
        List<Long> disabled = new ArrayList<>();
        for (Map<String, Object> request : requests) {
            DynamicObject position = Store.get(POSITION, request.get("position"));
            if (position != null) {
                position.set("enable", "0");
                Store.save(POSITION, position);
                disabled.add(position.getLong("id"));
            }
        }
        return Collections.singletonMap("data", disabled);
    }

    private static Map<String, Object> create(List<Map<String, Object>> requests, String key, String field) {
        List<Map<String, Object>> created = new ArrayList<>();
        for (Map<String, Object> request : requests) {
            long workRoleId = Store.put("hbpm_workrole", "adminorg", request.get("org"), field, request.get(key)).getLong("id");
            long positionId = Store.put(POSITION, "adminorg", request.get("org"), field, request.get(key),
                    "workrole", workRoleId, "effectdate", request.get("effect"), "enable", "1").getLong("id");
            Map<String, Object> answer = new HashMap<>();
            answer.put("user", request.get("user"));
            answer.put("org", request.get("org"));
            answer.put(key, request.get(key));
            answer.put("position", positionId);
            answer.put("workrole", workRoleId);
            created.add(answer);
        }
        return Collections.singletonMap("data", created);
    }
}
