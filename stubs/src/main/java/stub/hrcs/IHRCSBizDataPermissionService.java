/*
 * Stand-in of the HR common service app's (hrcs) business data permission service: the admin
 * orgs granted to a user (stub.Grants). getUserAdminOrgs answers the all-orgs flag beside the orgs
 * granted one by one; the other calls answer every haos_adminorg row for an all-orgs grant. A
 * plain stand-in: it only lets the code run.
 */
package stub.hrcs;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;
import stub.Grants;
import stub.Store;

public class IHRCSBizDataPermissionService {

    public AuthorizedOrgResult getUserAdminOrgs(Long userId, String app, String entity, String permItem, String dim, Map<String, Object> param) {
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(Grants.hasAllOrgs(userId));
        result.setHasPermOrgs(Grants.explicitOrgsOf(userId));
        return result;
    }

    /** The admin orgs granted to the current user. */
    public List<Long> getAllAdminOrgs(boolean isEnableOrgHasMainJob) {
        return adminOrgs(RequestContext.get().getCurrUserId());
    }

    public DimValueResult getEntityDimValue(Long userId, String app, String entity, String permItem, String dim) {
        DimValueResult result = new DimValueResult();
        result.setAllDimValue(Grants.hasAllOrgs(userId));
        result.setDimValues(adminOrgs(userId));
        return result;
    }

    /** Every admin org when all are granted, else the granted ones. */
    private static List<Long> adminOrgs(long userId) {
        if (Grants.hasAllOrgs(userId)) {
            return Store.select("haos_adminorg").stream().map(org -> org.getLong("id"))
                    .collect(Collectors.toList());
        }
        return Grants.orgsOf(userId);
    }
}
