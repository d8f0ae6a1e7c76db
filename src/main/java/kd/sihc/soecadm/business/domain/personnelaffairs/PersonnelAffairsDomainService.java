/*
 * Makes appoint/remove affairs take effect: each affair's person change is sent to the hpfs
 * person change service, then the affair is marked as syncing (affresult) and saved to
 * soecadm_appremaffairs. Removal affairs take effect on reffectdate, all others on aeffectdate.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;

/**
 * <p>
 *     人事事务领域服务类
 * </p>
 */
public class PersonnelAffairsDomainService {

    private static final Log LOG = LogFactory.getLog(PersonnelAffairsDomainService.class);

    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_appremaffairs");

    /**
     * 账务生效：发起人员变动并将账务置为同步中
     *
     * @param affairs 需要生效的增免账务
     */
    public void personChangeEffect(DynamicObject[] affairs) {
        for (DynamicObject affair : affairs) {
            String source = affair.getString("source");
            boolean isRemove = AppRemAffairsSourceEnum.REMOVE.getNumber().equals(source)
                    || AppRemAffairsSourceEnum.REMOVE_FORCE.getNumber().equals(source);
            Map<String, Object> change = new HashMap<>(8);
            change.put("affair", affair.getLong("id"));
            change.put("employee", affair.getLong("employee.id"));
            change.put("person", affair.getLong("hrperson.id"));
            change.put("action", affair.getLong("affaction.id"));
            change.put("effectdate", isRemove ? affair.getDate("reffectdate") : affair.getDate("aeffectdate"));
            Long recordId = (Long) HRMServiceHelper.invokeHRMPService("hpfs", "IHPFSPersonChgService",
                    "savePersonChg", new Object[]{change});
            LOG.info("PersonnelAffairsDomainService personChangeEffect bill id: {} record id: {}", affair.getPkValue(), recordId);
            affair.set("affresult", AffairsSyncStatusEnum.SYNING.getNumber());
        }
        serviceHelper.update(affairs);
    }
}
