/*
 * Checks AuthorityExternalService's org permission lookups, data rules and registration checks
 * against orgs and registrations seeded through Store, with grants given through Grants. Current
 * user 7 holds the grants unless a test switches user. A grant on org 0 is used where a case needs
 * the user to see every org.
 */
package kd.sihc.soecadm.business.application.external;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stub.Grants;
import stub.Store;

class AuthorityExternalServiceTest {

    @BeforeEach
    void setUp() {
        Store.clear();
        RequestContext.get().setCurrUserId(7L);
    }

    /**
     * Seeds an admin org under the given parent id, with 0 used for a root.
     */
    private static long org(Object parent) {
        return Store.put("haos_adminorg", "parent", parent).getLong("id");
    }

    /**
     * Saves a registration whose org and single authority entry both name the given org, so it
     * gets an id that later lookups can return.
     */
    private static DynamicObject reg(long org) {
        DynamicObject reg = new DynamicObject(new DynamicObjectType("soecadm_appremreg"));
        reg.set("org", org);
        reg.getDynamicObjectCollection("authorityentry").addNew().set("authorg", org);
        return Store.save("soecadm_appremreg", reg);
    }

    @Test
    void permissionLookups() {
        // a, b and c form a parent chain, and d stands apart. User 7 is granted a and b only.
        long a = org(0L), b = org(a), c = org(b), d = org(0L);
        Grants.grant(7L, a);
        Grants.grant(7L, b);
        assertEquals(List.of(a, b), AuthorityExternalService.getAuthorizedAdminOrgs(7L, "soecadm", "soecadm_appremreg", "x", false).getHasPermOrgs());
        assertEquals(List.of(a, b), AuthorityExternalService.getTemplateAuthorizedAdminOrgs());
        assertEquals(List.of(a, b), AuthorityExternalService.getAllAdminOrgs(true));
        assertEquals(List.of(a, b), AuthorityExternalService.getDimValueResult("soecadm", "soecadm_appremreg").getDimValues());
        // The sub-orgs of a are expected to be b and c, without a itself.
        assertEquals(List.of(b, c), AuthorityExternalService.batchGetAllSubOrg(List.of(a)).stream()
                .map(m -> m.get("id")).collect(Collectors.toList()));
        // A grant on org 0 gives user 8 every org, so once user 8 is current the template lookup
        // returns all four.
        Grants.grant(8L, 0L);
        assertTrue(AuthorityExternalService.getAuthorizedAdminOrgs(8L, "soecadm", "soecadm_appremreg", "x", false).isHasAllOrgPerm());
        RequestContext.get().setCurrUserId(8L);
        assertEquals(List.of(a, b, c, d), AuthorityExternalService.getTemplateAuthorizedAdminOrgs());
    }

    @Test
    void dataRule() {
        DynamicObject mine = reg(100L);
        reg(200L);
        // no grant: the stand-in answers "1 != 1", which the call turns into null
        assertNull(AuthorityExternalService.getDataRule("soecadm_appremreg"));
        // After org 100 is granted, the rule selects only the registration of org 100.
        Grants.grant(7L, 100L);
        QFilter rule = AuthorityExternalService.getDataRule("soecadm_appremreg");
        assertEquals(List.of(mine.getLong("id")), Store.select("soecadm_appremreg", rule).stream()
                .map(r -> r.getLong("id")).collect(Collectors.toList()));
        // With every org granted, no rule is returned.
        Grants.grant(7L, 0L);
        assertNull(AuthorityExternalService.getDataRule("soecadm_appremreg", "x", null, null, null));
    }

    @Test
    void checkOrgPermission() {
        DynamicObject[] both = {reg(100L), reg(200L)};
        Grants.grant(7L, 100L);
        // The check passes only when the user holds the org of each registration passed in.
        assertTrue(AuthorityExternalService.checkOrgPermission(new DynamicObject[]{both[0]}));
        assertFalse(AuthorityExternalService.checkOrgPermission(both));
        Grants.grant(7L, 0L);
        assertTrue(AuthorityExternalService.checkOrgPermission(both));
    }
}
