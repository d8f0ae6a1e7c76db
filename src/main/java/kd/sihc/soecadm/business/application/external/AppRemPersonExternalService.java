/*
 * Reads the outside persons (soecadm_appremper) that a registration with persource "1" names.
 */
package kd.sihc.soecadm.business.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免人员服务封装类
 */
public class AppRemPersonExternalService {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("soecadm_appremper");

    /**
     * 查询任免人员
     *
     * @param id 任免人员id
     * @return the person row, or null when there is none
     */
    public DynamicObject queryOne(Long id) {
        return SERVICE_HELPER.queryOne(id);
    }
}
