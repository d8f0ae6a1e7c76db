/* Stand-in of the personnel file app's (hspm) service: employee files (hspm_ermanfile) by employment record. */
package stub.hspm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stub.Store;

public class IHSPMService {

    public DynamicObject[] getErmanFileByDepempId(List<Long> depempIds) {
        return Store.select("hspm_ermanfile", new QFilter("depemp", "in", depempIds)).toArray(new DynamicObject[0]);
    }
}
