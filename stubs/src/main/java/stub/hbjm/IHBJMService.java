/* Stand-in of the job app's (hbjm) service: job family schemes (hbjm_jobfamilyscm) by job scheme and job family. */
package stub.hbjm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stub.Store;

public class IHBJMService {

    public DynamicObject[] getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds(List<Long> jobScmIds, List<Long> jobFamilyIds) {
        return Store.select("hbjm_jobfamilyscm", new QFilter("jobscm", "in", jobScmIds),
                new QFilter("jobfamily", "in", jobFamilyIds)).toArray(new DynamicObject[0]);
    }
}
