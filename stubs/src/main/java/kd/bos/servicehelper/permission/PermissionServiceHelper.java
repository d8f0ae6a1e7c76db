/* Stand-in of the host platform's permission service: org permissions from the grants of stub.Grants. */
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.permission.api.HasPermOrgResult;
import stub.Grants;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** All orgs when the user holds the all-orgs grant; the org ids granted in any case. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entity, String permItemId) {
        List<Long> orgs = Grants.orgsOf(userId).stream().filter(org -> org != 0L).collect(Collectors.toList());
        return new HasPermOrgResult(Grants.hasAllOrgs(userId), orgs);
    }
}
