/*
 * Stand-in of the HR common service app's (hrcs) strategy service: the HR business unit of an org
 * for a business type and business object, from hrcs_strategy rows (org, businesstype, bizobject, hrbu).
 */
package stub.hrcs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stub.Store;

public class IHRCSStrategyService {

    /** One {org, businesstype, hrbu} per org and business type asked that has a strategy row. */
    public List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgId2BusinessType, Long businessObjectId) {
        List<Map<String, Long>> hrBus = new ArrayList<>();
        orgId2BusinessType.forEach((orgId, businessTypes) -> {
            for (Long businessType : businessTypes) {
                for (DynamicObject row : Store.select("hrcs_strategy", new QFilter("org", "=", orgId),
                        new QFilter("businesstype", "=", businessType), new QFilter("bizobject", "=", businessObjectId))) {
                    Map<String, Long> hrBu = new HashMap<>();
                    hrBu.put("org", orgId);
                    hrBu.put("businesstype", businessType);
                    hrBu.put("hrbu", row.getLong("hrbu"));
                    hrBus.add(hrBu);
                }
            }
        });
        return hrBus;
    }
}
