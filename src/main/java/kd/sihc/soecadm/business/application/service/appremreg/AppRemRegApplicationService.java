/*
 * Updates appoint/remove registrations (soecadm_appremreg) on behalf of the affairs flow.
 */
package kd.sihc.soecadm.business.application.service.appremreg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>
 *     任免登记应用服务类
 * </p>
 */
public class AppRemRegApplicationService {

    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_appremreg");

    /**
     * 更新任免登记单的移动办公状态为已完成
     *
     * @param regId 任免登记单id
     */
    public void updateAppRemMobCom(long regId) {
        DynamicObject appRemReg = serviceHelper.loadSingle(regId);
        if (appRemReg == null) {
            return;
        }
        appRemReg.set("ismobcom", "1");
        serviceHelper.updateOne(appRemReg);
    }
}
