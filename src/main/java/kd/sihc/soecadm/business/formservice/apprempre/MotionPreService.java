/*
 * Prepares the motion of an appointment and removal: the employee's valid appoint/remove
 * relations in the order the registration lists them.
 */
package kd.sihc.soecadm.business.formservice.apprempre;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;

/**
 * 任免预处理服务
 */
public class MotionPreService {

    /**
     * 排序后的任免关系
     *
     * @param employeeId 员工id
     * @return the valid relations: primary ones (isprimappoint) first, then full-time (postype
     * 1010), then part-time (postype 1020), each group in the order they were read
     */
    public List<DynamicObject> sortedAppRemRelList(long employeeId) {
        DynamicObject[] appRemRels = AppRemHRPIService.getValidBusinessStatusAppRemRel(employeeId);
        List<DynamicObject> primaryList = new ArrayList<>(10);
        List<DynamicObject> fullTimeList = new ArrayList<>(10);
        List<DynamicObject> partTimeList = new ArrayList<>(10);
        for (DynamicObject appRemRel : appRemRels) {
            Long posTypeId = appRemRel.getLong("postype.id");
            if (appRemRel.getBoolean("isprimappoint")) {
                primaryList.add(appRemRel);
            } else if (AppRemAffairsConstants.POSTYPE_FULLTIME_ID.equals(posTypeId)) {
                fullTimeList.add(appRemRel);
            } else if (AppRemAffairsConstants.POSTYPE_PARTTIME_ID.equals(posTypeId)) {
                partTimeList.add(appRemRel);
            }
        }
        List<DynamicObject> sortedList = new ArrayList<>(appRemRels.length);
        sortedList.addAll(primaryList);
        sortedList.addAll(fullTimeList);
        sortedList.addAll(partTimeList);
        return sortedList;
    }
}
