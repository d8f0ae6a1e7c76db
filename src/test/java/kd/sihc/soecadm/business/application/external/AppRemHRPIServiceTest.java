/*
 * Checks the read and delete helpers of AppRemHRPIService against rows seeded through Store, with
 * assertions mostly on the ids of the rows each call returns. Before each test the store is
 * cleared and the current user is set to 7. The row helper gives each seeded row employee 11 and
 * person 21 along with its version, business status and data status flags. As a result, most cases
 * differ only in iscurrentversion, in businessstatus and in the extra fields they pass.
 */
package kd.sihc.soecadm.business.application.external;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.login.utils.DateUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stub.Store;

class AppRemHRPIServiceTest {

    /**
     * Entity names of the appoint/remove relations, the position-org relations and the cadre
     * records. E and P are the employee and person that row() writes onto every row.
     */
    private static final String AR = "hrpi_appointremoverel", REL = "hrpi_empposorgrel", CADRE = "hrpi_empcadre";
    private static final long E = 11L, P = 21L;

    @BeforeEach
    void setUp() {
        // Clearing before each test keeps rows seeded by one test out of another test's lookups
        // and out of the row counts checked in deleteEmpAppRemRelOnlyForTheFixedId.
        Store.clear();
        RequestContext.get().setCurrUserId(7L);
    }

    /** A row of the entity with iscurrentversion, businessstatus and datastatus "1" unless given otherwise. */
    private static long row(String entity, String current, String status, Object... more) {
        // The extra key/value pairs are appended after the defaults with ArrayUtils.addAll. The id
        // read back is the one Store gave the new row.
        return Store.put(entity, ArrayUtils.addAll(new Object[]{"iscurrentversion", current, "businessstatus", status,
                "datastatus", "1", "employee", E, "person", P}, more)).getLong("id");
    }

    /**
     * Builds a bare object holding one field, for relation fields the service reads through a
     * reference, such as a person's name or an org's boid.
     */
    private static DynamicObject ref(String key, Object value) {
        DynamicObject ref = new DynamicObject(new DynamicObjectType("ref"));
        ref.set(key, value);
        return ref;
    }

    /**
     * Keeps the order the service returned the rows in, so list assertions also check ordering.
     */
    private static List<Long> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void primaryRelationsAndOrgs() {
        // Two current, valid, primary relations start on different dates, and a non-primary one
        // and a business-status-2 one are added. The employee-id lookup is expected to answer the
        // later start, and the person-id lookup the earlier one.
        long early = row(REL, "1", "1", "isprimary", "1", "startdate", DateUtils.parseDate("2020-01-01"), "adminorg", 500L, "depemp", 70L);
        long late = row(REL, "1", "1", "isprimary", "1", "startdate", DateUtils.parseDate("2022-01-01"), "adminorg", 501L);
        row(REL, "1", "1", "isprimary", "0", "startdate", DateUtils.parseDate("2023-01-01"), "adminorg", 500L);
        row(REL, "1", "2", "isprimary", "1", "startdate", DateUtils.parseDate("2024-01-01"), "adminorg", 502L);
        assertEquals(late, AppRemHRPIService.getPrimaryEmpposorgrelWithEmployeeId(E).get("id"));
        assertEquals(early, AppRemHRPIService.getPrimaryEmpposorgrel(P).get("id"));
        // Orgs 500 and 501 are expected once each, while org 502 of the status-2 row is left out.
        assertEquals(List.of(500L, 501L), AppRemHRPIService.listPersonOrgIds(P));
        // The relation is found through its depemp value 70.
        assertEquals(early, AppRemHRPIService.getEmpOrgrel(70L).get("id"));
        // Employee 12 has only a non-primary relation, so the primary lookup answers null.
        Store.put(REL, "employee", 12L, "isprimary", "0", "iscurrentversion", "1", "businessstatus", "1");
        assertNull(AppRemHRPIService.getPrimaryEmpposorgrelWithEmployeeId(12L));
    }

    @Test
    void appointRemoveRelations() {
        // Post relation 301 has a current valid row and an old-version row. Relation 302 has only
        // a current row with business status 2.
        long valid = row(AR, "1", "1", "empposrel", 301L);
        long expired = row(AR, "1", "2", "empposrel", 302L);
        long old = row(AR, "0", "1", "empposrel", 301L);
        assertEquals(valid, AppRemHRPIService.getAppointRemoveRel(301L));
        // When no valid row exists, getAppointRemoveRel answers 0, not null.
        assertEquals(0L, AppRemHRPIService.getAppointRemoveRel(302L));
        assertEquals(valid, AppRemHRPIService.getAppointRemoveRelDyn(301L).getLong("id"));
        // The WithoutStatus variant still finds the status-2 row on 302.
        assertEquals(expired, AppRemHRPIService.getAppointRemoveRelDynWithoutStatus(302L).getLong("id"));
        assertEquals(List.of(valid), ids(AppRemHRPIService.getAppointRemoveRelByPersonIdWithEmpposrelNotNull(E)));
        assertEquals(List.of(valid), ids(AppRemHRPIService.getAppointRemoveRelByPersonId(P)));
        assertEquals(valid, AppRemHRPIService.selectEffectAppRemRel(301L).getLong("id"));
        // Lookup by id returns even an old-version row.
        assertEquals(old, AppRemHRPIService.selectAppRemRelById(old).getLong("id"));
        assertEquals(List.of(valid), ids(AppRemHRPIService.getAppRemRelByEmpposrelIds(List.of(301L, 302L))));
        assertEquals(List.of(valid), ids(AppRemHRPIService.getAppRemRelByAppRemIds(List.of(valid, expired, old))));
        assertEquals(List.of(valid), ids(AppRemHRPIService.getAppRemRelsByEmpposrelIds(List.of(301L, 302L))));
        // Only the post relation whose appoint/remove row is expired is reported.
        assertEquals(List.of(302L), AppRemHRPIService.getExpireStatusAppRemRel(List.of(301L, 302L)));
        // the person's ended 1010/1020 relation 301 still has the valid relation; 303 (post type 1030) does not count
        Store.put("hrpi_employee", "id", E, "person", P);
        row(REL, "1", "2", "id", 301L, "postype", 1020L);
        row(REL, "1", "2", "id", 303L, "postype", 1030L);
        Store.put(AR, "empposrel", 303L, "iscurrentversion", "1", "businessstatus", "1");
        assertEquals(List.of(valid), ids(AppRemHRPIService.getSupAppRemRel(E)));
    }

    @Test
    void selectAppRemRelsMatchesByPostPattern() {
        // Every candidate shares person name, department boid 500 and post type 1010. They differ
        // in company and in which post field holds the matching boid, as chosen by apositiontype
        // 0, 1 or 2.
        Object[] common = {"person", ref("name", "Li"), "adminorgvid", ref("boid", 500L), "postype", 1010L};
        long std = row(AR, "1", "1", ArrayUtils.addAll(common, "company", ref("boid", 600L), "apositiontype", "0", "stdpositionvid", ref("boid", 41L)));
        long pos = row(AR, "1", "1", ArrayUtils.addAll(common, "company", ref("boid", 600L), "apositiontype", "1", "positionvid", ref("boid", 42L)));
        long job = row(AR, "1", "1", ArrayUtils.addAll(common, "company", ref("boid", 600L), "apositiontype", "2", "jobvid", ref("boid", 43L)));
        // This row is the same as pos except for company 601, so it must never match the
        // registration's company 600.
        row(AR, "1", "1", ArrayUtils.addAll(common, "company", ref("boid", 601L), "apositiontype", "1", "positionvid", ref("boid", 42L)));
        DynamicObject appRem = Store.put("soecadm_appremreg", "hrperson", ref("name", "Li"), "department", 500L,
                "company", 600L, "postype", 1010L, "stposition", 41L, "position", 42L, "job", 43L);
        // Patterns 0, 1 and 2 are expected to pick the standard-position, position and job rows.
        // The remaining key is expected to match all three in insertion order.
        Map<String, List<Long>> expected = Map.of("0", List.of(std), "1", List.of(pos), "2", List.of(job), "", List.of(std, pos, job));
        expected.forEach((pattern, rels) -> {
            appRem.set("postpattern", pattern);
            // The pattern is passed as the assertion message, so a failure names the case.
            assertEquals(rels, ids(AppRemHRPIService.selectAppRemRels(appRem)), pattern);
        });
        appRem.set("postpattern", "1");
        // With pattern 1 and a position boid that no relation holds, nothing matches.
        appRem.set("position", 49L);
        assertEquals(0, AppRemHRPIService.selectAppRemRels(appRem).length);
    }

    @Test
    void positionOrgRelations() {
        // The seeded rows are: a current valid primary full-time row, an ended part-time row, an
        // old-version row, and a current valid row of post type 1030.
        long main = row(REL, "1", "1", "postype", 1010L, "isprimary", "1");
        long ended = row(REL, "1", "2", "postype", 1020L, "isprimary", "0");
        long old = row(REL, "0", "1", "postype", 1010L, "isprimary", "1");
        row(REL, "1", "1", "postype", 1030L, "isprimary", "0");
        long rel = row(AR, "1", "1", "empposrel", ended, "postype", 1020L);
        assertEquals(main, AppRemHRPIService.getEmpposorgrel(main).getLong("id"));
        // getEmpposorgrel answers null for the old version, while getEmpposorgrelDynWithId still
        // loads it.
        assertNull(AppRemHRPIService.getEmpposorgrel(old));
        assertEquals(old, AppRemHRPIService.getEmpposorgrelDynWithId(old).getLong("id"));
        assertEquals(List.of(main), ids(AppRemHRPIService.getEmpposorgrels(List.of(main, old))));
        // The 1030 row is expected in neither the valid list nor the all-status list. The
        // all-status list keeps main and ended and drops the old version.
        assertEquals(List.of(main), ids(AppRemHRPIService.getValidBusinessStatusEmpOrgRel(E)));
        // The valid appoint/remove row is found even though its post relation has ended.
        assertEquals(List.of(rel), ids(AppRemHRPIService.getValidBusinessStatusAppRemRel(E)));
        assertEquals(List.of(main), ids(AppRemHRPIService.getBatchValidBusinessStatusEmpOrgRel(List.of(E))));
        assertEquals(List.of(main, ended), ids(AppRemHRPIService.getAllBusinessStatusEmpOrgRel(E)));
        assertEquals(List.of(ended), ids(AppRemHRPIService.getExpireBusinessStatusEmpOrgRel(E)));
        // Each employee id maps to the id of its primary relation.
        assertEquals(Map.of(E, main), AppRemHRPIService.getEmpposorgrelMapByEmpId(List.of(E)));
        // Only the file with depemp 70 is expected back.
        long file = Store.put("hspm_ermanfile", "depemp", 70L).getLong("id");
        Store.put("hspm_ermanfile", "depemp", 71L);
        assertEquals(List.of(file), ids(AppRemHRPIService.getErmanFileByDepempId(List.of(70L))));
    }

    @Test
    void cadreRecords() {
        long category = Store.put("hbss_cadrecategory", "name", "Leader").getLong("id");
        assertEquals("Leader", AppRemHRPIService.getCadrecategory(category).getString("name"));
        // E's cadre row ends far ahead, employee 12's row ends earlier, and employee 13's row is
        // an old version.
        long cadre = row(CADRE, "1", "1", "enddate", DateUtils.parseDate("2999-12-31"));
        row(CADRE, "1", "1", "enddate", DateUtils.parseDate("2024-06-30"), "employee", 12L, "person", 22L);
        row(CADRE, "0", "1", "enddate", DateUtils.parseDate("2999-12-31"), "employee", 13L, "person", 23L);
        assertEquals(cadre, AppRemHRPIService.getEmpCadre(E).getLong("id"));
        assertNull(AppRemHRPIService.getEmpCadre(12L));
        // The person-id lookup and getAllCadreEmployeeIds keep employee 12's ended row, but
        // getCadreEmployeeIds drops it. None of them returns the old-version row.
        assertEquals(List.of(P, 22L), Arrays.stream(AppRemHRPIService.getCadrePersonIds())
                .map(c -> c.getLong("person.id")).collect(Collectors.toList()));
        assertEquals(List.of(E), AppRemHRPIService.getCadreEmployeeIds());
        assertEquals(List.of(E, 12L), AppRemHRPIService.getAllCadreEmployeeIds());
    }

    @Test
    void deleteEmpAppRemRelOnlyForTheFixedId() {
        // Change record 90 holds two details of the relation entity, with chgmode 0 and 1, and
        // record 91 holds one. Each idafter is the boid of a relation seeded below.
        Store.put("hpfs_chgdetail", "record", 90L, "entity", AR, "chgmode", "0", "idafter", 800L);
        Store.put("hpfs_chgdetail", "record", 90L, "entity", AR, "chgmode", "1", "idafter", 801L);
        Store.put("hpfs_chgdetail", "record", 91L, "entity", AR, "chgmode", "0", "idafter", 802L);
        Store.put(AR, "boid", 800L);
        long kept = Store.put(AR, "boid", 801L).getLong("id");
        long other = Store.put(AR, "boid", 802L).getLong("id");
        DynamicObject affair = new DynamicObject(new DynamicObjectType("soecadm_appremaffair"));
        affair.set("appremrelid", 5L);
        // With appremrelid 5 nothing is removed, and all three relations remain.
        AppRemHRPIService.deleteEmpAppRemRel(90L, affair);
        assertEquals(3, Store.select(AR).size());
        affair.set("appremrelid", 100000L);
        // With appremrelid 100000 only the relation named by record 90's chgmode 0 detail goes.
        // The chgmode 1 row and record 91's row stay.
        AppRemHRPIService.deleteEmpAppRemRel(90L, affair);
        assertEquals(List.of(kept, other), Store.select(AR).stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
    }
}
