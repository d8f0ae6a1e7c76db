/* Stand-in of the cadre base application's cadre file service over the store (entity soebs_cadrefile). */
package kd.sihc.soebs.business.application.service.cadre;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.cadre.CadreFileAuthStatusDto;
import stub.Grants;

public class CadreFileApplicationService {

    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    /** The cadre files of the employees, whatever their business status. */
    public DynamicObject[] queryCadreStatusByEmployeeIds(List<Long> employeeIds) {
        return CADRE_FILE_HELPER.query("id,employee,person,businessstatus,org",
                new QFilter[]{new QFilter("employee", "in", employeeIds)});
    }

    /** The cadre files of the persons, whatever their business status. */
    public DynamicObject[] queryCadreStatusByPersonIds(List<Long> personIds) {
        return CADRE_FILE_HELPER.query("id,employee,person,businessstatus,org",
                new QFilter[]{new QFilter("person", "in", personIds)});
    }

    /**
     * Per cadre file of the employees: its business status, and whether the current user's granted
     * orgs cover the file's org.
     */
    public List<CadreFileAuthStatusDto> queryAuthCadreStatusByEmployeeIds(List<Long> employeeIds) {
        long userId = RequestContext.get().getCurrUserId();
        List<Long> grantedOrgs = Grants.orgsOf(userId);
        return Arrays.stream(queryCadreStatusByEmployeeIds(employeeIds)).map(cadreFile -> {
            CadreFileAuthStatusDto status = new CadreFileAuthStatusDto();
            status.setBusinesssSatus(cadreFile.getString("businessstatus"));
            status.setHaveAuth(grantedOrgs.contains(0L) || grantedOrgs.contains(cadreFile.getLong("org")));
            return status;
        }).collect(Collectors.toList());
    }
}
