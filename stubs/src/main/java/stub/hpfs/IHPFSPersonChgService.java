/*
 * Stand-in of the person change app's (hpfs) change service: change records (hpfs_chgrecord,
 * one per appoint/remove affair, "pending" until stopped) and their details (hpfs_chgdetail).
 */
package stub.hpfs;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stub.Store;

public class IHPFSPersonChgService {

    private static final String RECORD = "hpfs_chgrecord";
    private static final String PENDING = "pending";

    /** {data: {data: [{entity, chgmode, idafter}]}}: the details of the record. */
    public Map<String, Map<String, Object>> getChgInfoDetailByRecordId(Long recordId) {
        List<Map<String, Object>> details = Store.select("hpfs_chgdetail", new QFilter("record", "=", recordId)).stream()
                .map(row -> {
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("entity", row.getString("entity"));
                    detail.put("chgmode", row.getString("chgmode"));
                    detail.put("idafter", row.getLong("idafter"));
                    return detail;
                }).collect(Collectors.toList());
        return Collections.singletonMap("data", Collections.singletonMap("data", details));
    }

    /** Records a pending change from {affair, employee, person, action, effectdate}; answers the record id. */
    public Long savePersonChg(Map<String, Object> change) {
        DynamicObject record = Store.put(RECORD, "affair", change.get("affair"), "employee", change.get("employee"),
                "person", change.get("person"), "action", change.get("action"),
                "effectdate", change.get("effectdate"), "status", PENDING);
        return record.getLong("id");
    }

    /** Sets the pending records of these affairs to "stopped". */
    public void stopPersonChg(List<Long> affairIds) {
        for (DynamicObject record : Store.select(RECORD, new QFilter("affair", "in", affairIds), new QFilter("status", "=", PENDING))) {
            record.set("status", "stopped");
            Store.save(RECORD, record);
        }
    }

    /** Person id -> messages: one "error" message when the person has a pending record, else none. */
    public Map<Long, List<Map<String, String>>> checkPersonChgOverlap(List<Long> personIds) {
        Map<Long, List<Map<String, String>>> msgs = new LinkedHashMap<>();
        for (Long personId : personIds) {
            List<DynamicObject> pending = Store.select(RECORD, new QFilter("person", "=", personId), new QFilter("status", "=", PENDING));
            msgs.put(personId, pending.stream().limit(1).map(record -> {
                Map<String, String> msg = new HashMap<>();
                msg.put("msgType", "error");
                msg.put("msgInfo", "The person has a pending person change (record " + record.getLong("id") + ").");
                return msg;
            }).collect(Collectors.toList()));
        }
        return msgs;
    }
}
