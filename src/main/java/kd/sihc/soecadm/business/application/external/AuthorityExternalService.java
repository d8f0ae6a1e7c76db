/*
 * Wraps remote permission lookups for the current user or a given user. Admin-org scopes and
 * dimension values come from the hrcs data-permission service through HRMServiceHelper, sub-orgs
 * come from the haos service, list filters come from getDataRule, and record-level org checks come
 * from PermissionServiceHelper. Every method is static and keeps no state except the logger. Most
 * methods read the caller's user id from RequestContext, so they must run inside a request. Each
 * reply is cast from the untyped Object that the helpers return.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;

/**
 * @Description 权限服务封装类
 */
public class AuthorityExternalService {

    private static final Log LOGGER = LogFactory.getLog(AuthorityExternalService.class);

    /**
     * Forwards userId, appId, businessModeId and permItemId to getUserAdminOrgs, adding the fixed
     * dimension key "authorg" and an empty mutable map.
     */
    public static AuthorizedOrgResult getAuthorizedAdminOrgs(Long userId, String appId, String businessModeId, String permItemId, boolean isEnableOrgHasMainJob) {
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getUserAdminOrgs", new Object[]{userId, appId, businessModeId, permItemId, "authorg", new HashMap<>(16)});
    }

    public static List<Long> getTemplateAuthorizedAdminOrgs(){
        // The arguments follow the same order as getAuthorizedAdminOrgs: the current user, app
        // "soebs", entity "soebs_temmanage", a fixed item in the permItemId position, dimension
        // "admorg" and an empty map.
        Object [] param = {RequestContext.get().getCurrUserId(),"soebs","soebs_temmanage","47150e89000000ac","admorg",Collections.emptyMap()};
        AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getUserAdminOrgs",param );
        // A user holding all-org permission gets every admin org; otherwise the granted org ids.
        return result.isHasAllOrgPerm() ? getAllAdminOrgs(false) : result.getHasPermOrgs();
    }
    public static List<Long> getAllAdminOrgs(boolean isEnableOrgHasMainJob) {
        return (List<Long>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAllAdminOrgs", new Object[]{isEnableOrgHasMainJob});
    }

public static DimValueResult getDimValueResult(String appID, String entityNum) {
    // Goes through invokeBizService on "hrmp"/"hrcs" with the current user and "orgdesign" as the
    // last argument.
    return (DimValueResult) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSBizDataPermissionService", "getEntityDimValue", new Object[]{RequestContext.get().getCurrUserId(), appID, entityNum, "47150e89000000ac", "orgdesign"});
}
    /**
     * 批量查询组织下的所有下级组织
     *
     * @param orgs 组织
     * @return 组织下所有组织
     */
    public static List<Map<String,Object>> batchGetAllSubOrg(List<Long> orgs) {
        // Passing the current date resolves sub-orgs as of the moment of the call.
        return  (List<Map<String,Object>>)HRMServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "batchGetAllSubOrg", new Object[]{orgs, new Date()});
    }


    /**
     * 根据实体获取当前实体的数据范围过滤条件
     * @param projectNumber 实体项目标识
     * @return QFilter 过滤条件
     * */
    public static QFilter getDataRule(String projectNumber) {
        // Custom params, data entity and operation key are left null, so the save branch of the
        // full overload never runs from here.
        return getDataRule(projectNumber,"47150e89000000ac",null,null,null);
    }

    public static QFilter getDataRule(String projectNumber, String permItemId, Map<String,Object> customParam,DynamicObject dataEntity, String operateKey) {
        // An item is chosen here only for a save with no item given and a non-null entity. Every
        // other call sends permItemId unchanged, even when it is empty.
        if("save".equals(operateKey)
                && StringUtils.isEmpty(permItemId)
                && !Objects.isNull(dataEntity)){
            // An entity loaded from the database selects one fixed item and a new entity selects
            // another, so the choice depends on whether the row already exists.
            boolean fromDataBase = dataEntity.getDataEntityState().getFromDatabase();
            if(fromDataBase){
                permItemId = "4715a0df000000ac";
            }else {
                permItemId = "47156aff000000ac";
            }
        }
        long currUserId = RequestContext.get().getCurrUserId();
        //外部服务获取权限范围QFilter
        Object[] param = {currUserId, "soecadm", projectNumber, permItemId, customParam};
        QFilter returnFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                "getDataRule", param);
        try {
            // 过滤条件为 "1 != 1" 时返回 null
            if (Objects.nonNull(returnFilter) &&
                    "1".equals(returnFilter.getProperty())  && "!=".equals(returnFilter.getCP()) && Objects.equals(1, returnFilter.getValue()) ) {
                return null;
            }
            return returnFilter;
        } catch (Exception exception) {
            // An exception while reading the filter is logged and the unchanged filter is
            // returned, so this step never throws.
            LOGGER.error("getDataRule exception:", exception);
            return returnFilter;
        }
    }

    /**
     * 封装SDK权限类
     * 判断组织是否是无所有组织权限，否则每条记录判断是否有自己的组织权限
     * @param appRemDyns 编制动态对象
     * @return 业个动态对象是否有权限
     * */
    public static boolean checkOrgPermission(DynamicObject[] appRemDyns) {
        HasPermOrgResult allPermOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                "25", "soecadm", "soecadm_appremreg", "47150e89000000ac");
        // All-org permission returns true without reading the records, even for an empty array.
        if (allPermOrgs.hasAllOrgPerm()) {
            return true;
        }
        List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
        // Every record's org.id must be in the permitted list. A single miss fails the whole
        // batch, and an empty array passes.
        for (DynamicObject appRemReg : appRemDyns) {
            if (!hasPermOrgs.contains(appRemReg.getLong("org.id"))) {
                return false;
            }
        }
        return true;
    }

}
