/*
 * Reads the appointment and removal records (soecadm_appremrec).
 */
package kd.sihc.soecadm.business.application.service.appremrec.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.application.service.appremrec.IAppRemRecApplicationService;

/**
 * 任免纪实表应用服务实现
 */
public class AppRemRecApplicationService implements IAppRemRecApplicationService {

    /**
     * A single static helper bound to soecadm_appremrec serves every instance.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("soecadm_appremrec");

    @Override
    public DynamicObject queryOne(String properties, QFilter[] filters) {
        // Hands the comma-separated field list and the filters straight to the helper. Per the
        // interface, all filters must hold and the first match or null comes back.
        return SERVICE_HELPER.queryOne(properties, filters);
    }
}
