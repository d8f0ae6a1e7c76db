/*
 * Stand-in of the HR common service app's (hrcs) data permission service: the data rule of a user
 * from stub.Grants, as a filter on "authorityentry.authorg". A plain stand-in: it only lets the code run.
 */
package stub.hrcs;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import stub.Grants;

public class IHRCSDataPermissionService {

    /** Null for all orgs, "1 != 1" for no grant, else authorityentry.authorg in the granted orgs. */
    public QFilter getDataRule(Long userId, String app, String entity, String permItem, Map<String, Object> customParam) {
        if (Grants.hasAllOrgs(userId)) {
            return null;
        }
        List<Long> orgs = Grants.orgsOf(userId);
        return orgs.isEmpty() ? new QFilter("1", "!=", 1) : new QFilter("authorityentry.authorg", "in", orgs);
    }
}
