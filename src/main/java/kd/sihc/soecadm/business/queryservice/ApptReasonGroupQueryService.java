/*
 * Reads the appointment reason groups (soecadm_apptreasongroup) offered for a kind of appointment.
 */
package kd.sihc.soecadm.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免理由组查询服务
 */
public class ApptReasonGroupQueryService {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("soecadm_apptreasongroup");

    /**
     * 查询任免理由组
     *
     * @param type 类型（field "type"）
     * @return the enabled rows (field "enable" = "1") of that type
     */
    public DynamicObject[] getApptReasonGroup(String type) {
        QFilter typeFilter = new QFilter("type", "=", type);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        return SERVICE_HELPER.query("id,type", new QFilter[]{typeFilter, enableFilter});
    }
}
