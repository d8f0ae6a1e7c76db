/*
 * Checks PersonExternalService's employee, position, grade and cadre lookups against rows seeded
 * through Store. Each test clears the store and makes user 7 current, and grants through Grants
 * are only used for the cadre file permission flag. Most assertions compare the id lists the
 * service returns, so both membership and order are checked.
 */
package kd.sihc.soecadm.business.application.external;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stub.Grants;
import stub.Store;

class PersonExternalServiceTest {

    private static final long E = 11L, P = 21L;

    @BeforeEach
    void setUp() {
        Store.clear();
        RequestContext.get().setCurrUserId(7L);
    }

    /**
     * Seeds one row from key/value pairs and returns the id it was given.
     */
    private static long put(String entity, Object... values) {
        return Store.put(entity, values).getLong("id");
    }

    private static List<Object> ids(List<Map<String, Object>> maps) {
        return maps.stream().map(m -> m.get("id")).collect(Collectors.toList());
    }

    /**
     * Seeds a position-org relation of employee E and person P in org 500, with the given post
     * type, primary flag, business status and version flag.
     */
    private static long rel(long postype, String primary, String status, String current) {
        return put("hrpi_empposorgrel", "employee", E, "person", P, "postype", postype, "isprimary", primary,
                "businessstatus", status, "iscurrentversion", current, "adminorg", 500L);
    }

    @Test
    void employeeAndPersonLookups() {
        long e = put("hrpi_employee", "person", P);
        long e2 = put("hrpi_employee", "person", 22L);
        // The employee comes back as a map whose person reference is read as person_id.
        assertEquals(P, PersonExternalService.getEmployee(e).get("person_id"));
        assertEquals(List.of(e, e2), ids(PersonExternalService.getEmployees(List.of(e, e2))));
        long edu = put("hrpi_pereduexp", "person", P, "school", "A");
        put("hrpi_pereduexp", "person", 22L, "school", "B");
        // Only the education row of person P is expected.
        assertEquals(List.of(edu), ids(PersonExternalService.getPersonlistInfo("hrpi_pereduexp", P, null, null)));
        put("hrpi_empjobrel", "employee", e, "job", 31L, "position", 41L, "businessstatus", "1");
        put("hrpi_empjobrel", "employee", e2, "job", 32L, "position", 42L, "businessstatus", "1");
        // Only employee e's job relation is expected, with job and position read as job_id and
        // position_id.
        List<Map<String, Object>> jobs = PersonExternalService.getEmpJobRelObj(List.of(e));
        assertEquals(1, jobs.size());
        assertEquals(31L, jobs.get(0).get("job_id"));
        assertEquals(41L, jobs.get(0).get("position_id"));
        assertEquals(List.of(32L), PersonExternalService.listEmployeeAttachs(e2, "hrpi_empjobrel").stream()
                .map(m -> m.get("job_id")).collect(Collectors.toList()));
        // Deleting by entity name removes just the listed id, and the other person's row stays.
        PersonExternalService.personGenericDeleteBatch(Map.of("hrpi_pereduexp", List.of(edu)));
        assertNull(Store.get("hrpi_pereduexp", edu));
        assertEquals(1, Store.select("hrpi_pereduexp").size());
    }

    @Test
    void positionRelations() {
        long main = rel(1010L, "1", "1", "1");
        long part = rel(1020L, "0", "1", "1");
        long ended = rel(1010L, "0", "2", "1");
        rel(1010L, "1", "1", "0"); // old version: never answered
        // Only the current valid relations of both post types are expected, not the ended or
        // old-version ones.
        assertEquals(List.of(main, part), ids(PersonExternalService.getListEmpposorgrels(P)));
        // The post type filter is passed as a string.
        assertEquals(List.of(part), ids(PersonExternalService.getListEmpposorgrels(P, "1020")));
        assertEquals(List.of(main, part), ids(PersonExternalService.getListEmpposorgrelsWithEmployeeId(E)));
        assertEquals(List.of(main, part), ids(PersonExternalService.getListEmpposorgrelsWithEmployeeIds(List.of(E)).get(E)));
        assertEquals(List.of(part), ids(PersonExternalService.getListEmpposorgrelsWithEmployeeIdAndPostType(E, 1020L)));
        // A post type of 0 and a post type of null both mean no post type filter.
        assertEquals(2, PersonExternalService.getListEmpposorgrelsWithEmployeeIdAndPostType(E, 0L).size());
        assertEquals(2, PersonExternalService.getListEmpposorgrelsWithEmployeeIdAndPostType(E, null).size());
        // An employee with no relations yields null, not an empty list.
        assertNull(PersonExternalService.getListEmpposorgrelsWithEmployeeIdAndPostType(99L, 1010L));
        assertEquals(main, PersonExternalService.getPrimaryEmpposorgrel(E).get("id"));
        // Asking for business status 2 returns the ended relation.
        assertEquals(List.of(ended), ids(PersonExternalService.listEmpOrgRelGroup(E, "2")));
    }

    @Test
    void positionsAndGrades() {
        long std = put("hbpm_stposition", "adminorg", 500L, "name", "S");
        put("hbpm_stposition", "adminorg", 501L, "name", "T");
        // Results are grouped under the org id written as a string.
        Map<String, Object> byOrg = PersonExternalService.queryStandardPositionByOrg(List.of(500L));
        assertEquals(List.of(std), ids((List<Map<String, Object>>) byOrg.get("500")));
        long scm = put("hbjm_jobfamilyscm", "jobscm", 1L, "jobfamily", 2L);
        put("hbjm_jobfamilyscm", "jobscm", 1L, "jobfamily", 3L);
        // A row matches only when both its job scm and its job family are in the lists.
        DynamicObject[] scms = PersonExternalService.getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds(List.of(1L), List.of(2L));
        assertEquals(1, scms.length);
        assertEquals(scm, scms[0].getLong("id"));
        long g3 = put("hbjm_jobgrade", "sequence", 3L);
        long g1 = put("hbjm_jobgrade", "sequence", 1L);
        long g2 = put("hbjm_jobgrade", "sequence", 2L);
        put("hbjm_jobgrade", "sequence", 4L);
        long l1 = put("hbjm_joblevel", "sequence", 1L);
        long l2 = put("hbjm_joblevel", "sequence", 2L);
        // Grades are chosen by sequence between the two bounds inclusive and returned in sequence
        // order, not insertion order. Type 1 picks grades, and type 2 picks levels.
        assertEquals(List.of(g1, g2, g3), PersonExternalService.getJobGradeAndLevelRange(g1, g3, "1"));
        assertEquals(List.of(l1, l2), PersonExternalService.getJobGradeAndLevelRange(l1, l2, "2"));
        long pos = put("hbpm_position", "lowjobgrade", g2, "highjobgrade", g3, "lowjoblevel", l2, "highjoblevel", l2);
        // The position's low and high grades g2 and g3 give the range g2, g3, found under
        // jobGradeRang and ranges.
        Map<String, Object> info = (Map<String, Object>) PersonExternalService.getJobLevelGradeRangeInfo(pos).get(pos);
        List<DynamicObject> grades = ((Map<String, List<DynamicObject>>) info.get("jobGradeRang")).get("ranges");
        assertEquals(List.of(g2, g3), grades.stream().map(g -> g.getLong("id")).collect(Collectors.toList()));
        put("hrcs_strategy", "org", 500L, "businesstype", 8L, "bizobject", 9L, "hrbu", 600L);
        put("hrcs_strategy", "org", 500L, "businesstype", 8L, "bizobject", 10L, "hrbu", 601L);
        // Only the strategy whose business object is 9 supplies its hrbu.
        List<Map<String, Long>> bus = PersonExternalService.getHrBuByBusinessType(Map.of(500L, Set.of(8L)), 9L);
        assertEquals(1, bus.size());
        assertEquals(600L, bus.get(0).get("hrbu"));
    }

    @Test
    void cadreChecks() {
        long day = 86_400_000L;
        // Cadre status follows the end date: later than now counts, and already passed does not.
        // An employee with no row is not a cadre.
        put("hrpi_empcadre", "employee", E, "enddate", new Date(System.currentTimeMillis() + day));
        put("hrpi_empcadre", "employee", 12L, "enddate", new Date(System.currentTimeMillis() - day));
        assertTrue(PersonExternalService.isCadre(E));
        assertFalse(PersonExternalService.isCadre(12L));
        assertFalse(PersonExternalService.isCadre(13L));
        // E's cadre file has business status 1, and employee 12's file has status 0.
        long f1 = put("soebs_cadrefile", "employee", E, "person", P, "businessstatus", "1", "org", 500L);
        long f2 = put("soebs_cadrefile", "employee", 12L, "person", 22L, "businessstatus", "0", "org", 500L);
        assertTrue(PersonExternalService.checkCadreWithEmployeeId(E));
        assertFalse(PersonExternalService.checkCadreWithEmployeeId(12L));
        // The person-id check reports both 22, whose file has status 0, and 23, who has no file.
        assertEquals(List.of(22L, 23L), PersonExternalService.checkCadreWithPersonIds(List.of(P, 22L, 23L)));
        // The employee-id check reports only 13, which has no file; 12, with its status-0 file, is
        // not reported.
        assertEquals(List.of(13L), PersonExternalService.checkCadreWithEmployeeIds(List.of(E, 12L, 13L)));
        assertEquals(f1, PersonExternalService.queryCadreWithEmployeeId(E).getLong("id"));
        assertNull(PersonExternalService.queryCadreWithEmployeeId(13L));
        // The left value is true when the employee has a file with status 1. The right value
        // becomes true once the current user is granted the file's org 500.
        assertEquals(Pair.of(true, false), PersonExternalService.isCadreWithCadreFile(E));
        Grants.grant(7L, 500L);
        assertEquals(Pair.of(true, true), PersonExternalService.isCadreWithCadreFile(E));
        assertEquals(Pair.of(false, true), PersonExternalService.isCadreWithCadreFile(12L));
        assertEquals(Pair.of(false, false), PersonExternalService.isCadreWithCadreFile(13L));
        // File ids map back to their employee ids in the order given.
        assertEquals(List.of(E, 12L), PersonExternalService.queryEmployeeIdsWithCadreFileIds(List.of(f1, f2)));
    }
}
