/*
 * Person lookups the registration form needs: an employee's position relations and which post
 * types are enabled (hbss_postype).
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.application.external.PersonExternalService;

/**
 * 人员领域服务
 */
public class PersonDomainService {

    private static final HRBaseServiceHelper POSTYPE_SERVICE_HELPER = new HRBaseServiceHelper("hbss_postype");

    /**
     * 获取员工任职经历
     *
     * @param employeeId 员工id
     * @return the employee's position relation maps; an empty list when the lookup gives none
     */
    public static List<Map<String, Object>> getListEmpposorgrels(long employeeId) {
        List<Map<String, Object>> listEmpposorgrels = PersonExternalService.getListEmpposorgrelsWithEmployeeId(employeeId);
        return listEmpposorgrels == null ? new ArrayList<>(10) : listEmpposorgrels;
    }

    /**
     * 获取启用的任职类型
     *
     * @param posTypeIds 任职类型id
     * @return the ids among them of enabled post types (enable "1")
     */
    public static List<Long> getPosType(List<Long> posTypeIds) {
        QFilter idFilter = new QFilter("id", "in", posTypeIds);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObject[] posTypes = POSTYPE_SERVICE_HELPER.query("id", new QFilter[]{idFilter, enableFilter});
        return Arrays.stream(posTypes).map(posType -> posType.getLong("id")).collect(Collectors.toList());
    }
}
