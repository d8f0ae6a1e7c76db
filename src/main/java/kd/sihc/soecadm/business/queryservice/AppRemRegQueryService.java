/*
 * Reads appointment and removal registrations (soecadm_appremreg, whole rows with their entries)
 * and the per-post records (soecadm_apprem) that the affairs copy their posts from.
 */
package kd.sihc.soecadm.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免登记查询服务
 */
public class AppRemRegQueryService {

    private static final HRBaseServiceHelper APPREMREG_SERVICE_HELPER = new HRBaseServiceHelper("soecadm_appremreg");

    private static final HRBaseServiceHelper APPREM_SERVICE_HELPER = new HRBaseServiceHelper("soecadm_apprem");

    /**
     * 批量查询任免登记单
     *
     * @param appRemRegIds 任免登记单id
     * @return the registrations found; ids with no registration are left out
     */
    public DynamicObject[] getAppRemRegInfos(List<Long> appRemRegIds) {
        return APPREMREG_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", appRemRegIds)});
    }

    /**
     * 查询任免登记单
     *
     * @param appRemRegId 任免登记单id
     * @return the registration, or null when there is none
     */
    public DynamicObject getAppRemRegInfo(Long appRemRegId) {
        return APPREMREG_SERVICE_HELPER.loadSingle(appRemRegId);
    }

    /**
     * 查询任免记录
     *
     * @param appRemId 任免记录id
     * @return the per-post record, or null when there is none
     */
    public DynamicObject getAppRemInfo(long appRemId) {
        return APPREM_SERVICE_HELPER.loadSingle(appRemId);
    }
}
