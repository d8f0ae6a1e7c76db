/*
 * The permission grants the permission stand-ins answer from: rows of "perm_grant" with a
 * user id and an org id, where org 0 grants every org.
 */
package stub;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;

public final class Grants {

    public static final String ENTITY = "perm_grant";

    private Grants() {
    }

    public static void grant(long userId, long orgId) {
        Store.put(ENTITY, "user", userId, "org", orgId);
    }

    public static boolean hasAllOrgs(long userId) {
        return orgsOf(userId).contains(0L);
    }

    /** The org ids granted to the user, 0 standing for all orgs. */
    public static List<Long> orgsOf(long userId) {
        return Store.select(ENTITY, new QFilter("user", "=", userId)).stream()
                .map(row -> row.getLong("org")).distinct().collect(Collectors.toList());
    }

    /** The org ids granted to the user one by one, without the all-orgs grant. */
    public static List<Long> explicitOrgsOf(long userId) {
        return orgsOf(userId).stream().filter(org -> org != 0L).collect(Collectors.toList());
    }
}
