/* Stand-in of the cadre base application's cadre info helper over the store (soebs_cadrefile). */
package kd.sihc.soebs.business.message.apiconsumer.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class CadreInfoConsumerHelper {

    private CadreInfoConsumerHelper() {
    }

    /** The valid cadre files (businessstatus "1") of the employees. */
    public static DynamicObject[] getCadreByEmployeeIdsEffect(List<Long> employeeIds) {
        QFilter filter = new QFilter("employee", "in", employeeIds).and("businessstatus", "=", "1");
        return new HRBaseServiceHelper("soebs_cadrefile").loadDynamicObjectArray(filter.toArray());
    }
}
