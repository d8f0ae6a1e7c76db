/* Stand-in of the host platform's permission service: org permissions from the grants of stub.Grants. */
package kd.bos.servicehelper.permission;

import kd.bos.permission.api.HasPermOrgResult;
import stub.Grants;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** All orgs when the user holds the all-orgs grant; the org ids granted in any case. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entity, String permItemId) {
        return new HasPermOrgResult(Grants.hasAllOrgs(userId), Grants.explicitOrgsOf(userId));
    }
}
