/*
 * Checks the static affair builders and queries of AppRemAffairRepository against an in-memory
 * Store that is emptied before each test. Helpers seed position relations for one employee, build
 * collection rows and application affairs as loose DynamicObjects, and read back what the builders
 * saved to the affairs entity or wrote into the objects passed in. Each test seeds only the rows
 * its branch needs, so results depend on which relations exist, which one is primary and which
 * post type each carries.
 */
package kd.sihc.soecadm.business.domain.repository.appremaffair;

import static kd.sihc.soecadm.business.domain.repository.appremaffair.AppRemAffairRepository.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.sihc.soecadm.business.domain.appremcoll.bo.PositionInfo;
import stub.Store;

class AppRemAffairRepositoryTest {

    /**
     * AFF is the entity the builders save affairs to and the queries read; COLL holds the
     * collection rows read by the completion check.
     */
    static final String AFF = "soecadm_appremaffairs", COLL = "soecadm_appremcoll";
    /**
     * Every seeded relation belongs to EMP; FT is the post type most relations carry and the one
     * passed to createRemAffairs.
     */
    static final long EMP = 500L, FT = 1010L;
    /**
     * A fixed effect date, copied in by coll() rows, so assertions can compare dates exactly.
     */
    static final Date DAY = new Date(1_700_000_000_000L);

    @BeforeEach
    void setUp() {
        // Store state is static, so clearing it keeps one test's rows out of the next.
        Store.clear();
        RequestContext.get().setCurrUserId(1L);
    }

    /** A relation of EMP: company dep+1, department dep+2, position dep+3, job dep+4. */
    private static void rel(long dep, String primary, long postype) {
        // Example: rel(200, "0", FT) yields company 201, department 202, position 203 and job 204,
        // which is why assertions expect 201 or 203 for that relation.
        Store.put("hrpi_empposorgrel", "employee", EMP, "depemp", dep, "company", dep + 1, "adminorg", dep + 2,
                "position", dep + 3, "job", dep + 4, "postype", postype, "isprimary", primary,
                "apositiontype", "1", "iscurrentversion", "1", "businessstatus", "1");
    }

    private static DynamicObject obj(Object... nv) {
        // Arguments come as name then value; an odd count makes nv[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        DynamicObject o = new DynamicObject(new DynamicObjectType(AFF));
        for (int i = 0; i < nv.length; i += 2) {
            o.set((String) nv[i], nv[i + 1]);
        }
        return o;
    }

    private static DynamicObject coll(Object employee) {
        // The employee is nested inside appremper, and appremid 77, effect date DAY and batch B1
        // show up later as appointid, reffectdate and rdispbatchnum.
        return obj("appremper", obj("employee", employee), "appremregid", 9L, "appremid", 77L,
                "effectdate", DAY, "dispbatchnumber", "B1");
    }

    private static DynamicObject app() {
        // The reason and type ids 61 to 64 are distinct so an assertion can tell which one a
        // builder copied, e.g. rapptreasongroup 63 against aapptreasongroup 61.
        return obj("billno", "N1", "employee", EMP, "aapptreasongroup", 61L, "aappointtype", 62L,
                "rapptreasongroup", 63L, "rappointtype", 64L);
    }

    /**
     * Returns the values in key order, so one assertEquals checks many fields at once.
     */
    private static List<Object> vals(DynamicObject o, String... keys) {
        // a stored reference loads as an object of its entity: read it by its id
        return Arrays.stream(keys).map(k -> o.get(k) instanceof DynamicObject ? (Object) o.getLong(k) : o.get(k)).toList();
    }

    private static List<Long> depemps(List<DynamicObject> affairs) {
        return affairs.stream().map(a -> a.getLong("depemp")).toList();
    }

    /**
     * Finds the saved affair for one relation and fails the test if none or several were saved for
     * it.
     */
    private static DynamicObject stored(long depemp) {
        List<DynamicObject> rows = Store.select(AFF, new QFilter("depemp", "=", depemp));
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static long file(long depemp) {
        // Example: file(200) stores cmpemp 210 and org 220; the returned generated id is compared
        // with ermanfileid.
        return Store.put("hspm_ermanfile", "depemp", depemp, "cmpemp", depemp + 10, "org", depemp + 20).getLong("id");
    }

    /**
     * Primary 100 and non-primary 200 share post type FT while 300 has 1020, and only 100 and 200
     * get affairs. The primary's affair has affaction FT and ermanfileid 0, since no file exists
     * for 100; the one on 200 has affaction 1030 and takes cmpemp 210 and org 220 from the file.
     * The application affair gains affaction 1030 and the primary's company 101, department 102
     * and position 103 as its removal side.
     */
    @Test
    void createAppRemAffairsHandleAppointsOnPrimaryAndAppRemsOnOthers() {
        rel(100, "1", FT);
        rel(200, "0", FT);
        rel(300, "0", 1020L);
        long file = file(200);
        DynamicObject app = app();
        List<DynamicObject> made = createAppRemAffairsHandle(coll(EMP), app, false, null, null);
        assertEquals(List.of(100L, 200L), depemps(made));
        assertEquals(2, Store.select(AFF).size());
        assertEquals(List.of(FT, 101L, 103L, 63L, 0L), List.of(stored(100).getLong("affaction"),
                stored(100).get("acompany"), stored(100).getLong("aposition"), stored(100).get("aapptreasongroup"),
                stored(100).getLong("ermanfileid")));
        assertEquals(List.of(1030L, 201L, 1020L, "0", 201L, FT, "0", 61L, 77L, file, 210L, 220L),
                vals(stored(200), "affaction", "acompany", "apostype", "isamainpost", "rcompany", "rpostype",
                        "isrmainpost", "rapptreasongroup", "appointid", "ermanfileid", "cmpempout", "org"));
        assertEquals(List.of(1030L, 101L, 102L, 103L, FT, "1", DAY, "B1"), vals(app, "affaction", "rcompany",
                "rdepartment", "rposition", "rpostype", "isrmainpost", "reffectdate", "rdispbatchnum"));
    }

    /**
     * With the bill in status A and validstatus 1, relation 200 is dropped because a removal row
     * with isremjob 1 and post type FT names it, and 300 because its company 301, department 302
     * and position 303 match rem under pattern 1. Relation 400 stays, since its only isremjob 1
     * row has post type 1020. Status D, or validstatus 3, turns this filtering off, so 200, 300
     * and 400 all return; the primary 100 is absent in every run.
     */
    @Test
    void createAppRemAffairsHandleExcludesRemovedAndMatchingPostsUnlessBillStopped() {
        rel(100, "1", FT);
        rel(200, "0", FT);
        rel(300, "0", FT);
        rel(400, "0", FT);
        DynamicObjectCollection rentry = new DynamicObjectCollection();
        rentry.add(obj("isremjob", "1", "rpostype", FT, "rdepemp", 200L));
        rentry.add(obj("isremjob", "0", "rpostype", FT, "rdepemp", 400L));
        rentry.add(obj("isremjob", "1", "rpostype", 1020L, "rdepemp", 400L));
        DynamicObject bill = Store.put("soecadm_appremreg", "appremstatus", "A", "validstatus", "1",
                "rentryentity", rentry);
        DynamicObject rem = obj("acompany", 301L, "adepartment", 302L, "apostpattern", "1", "aposition", 303L);
        Long billId = bill.getLong("id");
        assertEquals(List.of(400L), depemps(createAppRemAffairsHandle(coll(EMP), app(), true, billId, rem)));
        for (String[] stop : new String[][]{{"D", "1"}, {"A", "3"}}) {
            bill.set("appremstatus", stop[0]);
            bill.set("validstatus", stop[1]);
            Store.save("soecadm_appremreg", bill);
            assertEquals(List.of(200L, 300L, 400L),
                    depemps(createAppRemAffairsHandle(coll(EMP), app(), true, billId, rem)));
        }
    }

    /**
     * Relation 300 has post type 1020, so no FT relation exists. A null employee gives null from
     * the first two creators but an empty list from createRemAffairs. After non-primary 200 is
     * added, createPrimaryAppRemAffairs still returns null for lack of a primary relation, leaves
     * app's affaction unset and saves nothing.
     */
    @Test
    void creatorsGiveNullOrEmptyWithoutEmployeeOrRelations() {
        rel(300, "0", 1020L);
        assertNull(createAppRemAffairsHandle(coll(null), app(), false, null, null));
        assertNull(createAppRemAffairsHandle(coll(EMP), app(), false, null, null));
        assertNull(createPrimaryAppRemAffairs(coll(null), app()));
        assertNull(createPrimaryAppRemAffairs(coll(EMP), app()));
        assertEquals(List.of(), createRemAffairs(coll(null), app(), FT));
        assertNull(createRemAffairs(coll(EMP), app(), FT));
        rel(200, "0", FT);
        DynamicObject app = app();
        assertNull(createPrimaryAppRemAffairs(coll(EMP), app));
        assertNull(app.get("affaction"));
        assertEquals(0, Store.select(AFF).size());
    }

    /**
     * remAffairHandle fills rem's appointment side: aeffectdate is the collection's DAY, not the
     * position's date, and adispbatchnum and aappointtype copy rem's own R7 and 66.
     * appAffairHandle writes the position as app's removal side, takes rppointid 88 from rem's
     * appointid, uses the position date for both effect dates, stores 4 as executenum and keeps
     * the collection's B1 as adispbatchnum.
     */
    @Test
    void remAndAppAffairHandleCopyThePositionIntoBothSides() {
        PositionInfo pos = new PositionInfo();
        pos.setEffectDate(new Date(5L));
        pos.setCompany(11L);
        pos.setAdminOrg(12L);
        pos.setPostPattern("2");
        pos.setPosition(13L);
        pos.setJob(14L);
        pos.setJobLevel(15L);
        DynamicObject rem = obj("rdispbatchnum", "R7", "rappointtype", 66L, "appointid", 88L);
        DynamicObject app = app();
        remAffairHandle(coll(EMP), pos, rem);
        appAffairHandle(coll(EMP), pos, rem, app, 4);
        assertEquals(List.of(DAY, FT, "1", "R7", 66L), vals(rem, "aeffectdate", "apostype", "isamainpost",
                "adispbatchnum", "aappointtype"));
        assertEquals(List.of(4, 11L, 12L, "2", 13L, 14L, 15L, FT, "1", 88L, "R7", 66L, new Date(5L), new Date(5L), "B1"),
                vals(app, "executenum", "rcompany", "rdepartment", "rpostpattern", "rposition", "rjob", "rjoblevel",
                        "rpostype", "isrmainpost", "rppointid", "rdispbatchnum", "rappointtype", "reffectdate",
                        "aeffectdate", "adispbatchnum"));
    }

    /**
     * The non-primary relation is seeded first, so the primary is found by isprimary and not by
     * insertion order. The saved affair gets source 5, executenum 2, the primary's company 101
     * through position 103, aappointtype 64 from app's rappointtype, and 110 and 120 from the
     * file. App then holds rapptreasongroup 61, the value app() put in aapptreasongroup.
     */
    @Test
    void createPrimaryAppRemAffairsAppointsForceOnPrimaryAndSwitchesAppAffair() {
        rel(200, "0", FT);
        rel(100, "1", FT);
        long file = file(100);
        DynamicObject app = app();
        DynamicObject made = createPrimaryAppRemAffairs(coll(EMP), app);
        assertEquals(1, Store.select(AFF).size());
        assertEquals(List.of(FT, "5", 2, 100L, 101L, 102L, 103L, FT, "0", 64L, 77L, file, 110L, 120L),
                vals(Store.get(AFF, made.getPkValue()), "affaction", "source", "executenum", "depemp", "acompany",
                        "adepartment", "aposition", "apostype", "isamainpost", "aappointtype", "appointid",
                        "ermanfileid", "cmpempout", "org"));
        assertEquals(List.of(1030L, 101L, 103L, FT, "1", DAY, 61L), vals(app, "affaction", "rcompany",
                "rposition", "rpostype", "isrmainpost", "reffectdate", "rapptreasongroup"));
    }

    /**
     * Only non-primary 200 is saved, with affaction and filetype 1020, source 4, executenum 2 and
     * rppointid 77 from the collection's appremid. The primary 100 is not saved; it becomes app's
     * removal side with company 101, position 103 and isrmainpost 1.
     */
    @Test
    void createRemAffairsRemovesNonPrimaryAndMovesPrimaryRemovalOntoAppAffair() {
        rel(100, "1", FT);
        rel(200, "0", FT);
        long file = file(200);
        DynamicObject app = app();
        assertEquals(List.of(200L), depemps(createRemAffairs(coll(EMP), app, FT)));
        assertEquals(1, Store.select(AFF).size());
        assertEquals(List.of(1020L, "4", 2, 1020L, 77L, 201L, 203L, FT, "0", 61L, file, 210L),
                vals(stored(200), "affaction", "source", "executenum", "filetype", "rppointid", "rcompany",
                        "rposition", "rpostype", "isrmainpost", "rapptreasongroup", "ermanfileid", "cmpempout"));
        assertEquals(List.of(1030L, 101L, 103L, "1", 61L), vals(app, "affaction", "rcompany", "rposition",
                "isrmainpost", "rapptreasongroup"));
    }

    /**
     * Seeds three relations but returns records with ids 71 and 72 only for 100 and 200, so 300 is
     * the one relation no record covers.
     */
    private static DynamicObject[] records() {
        rel(100, "1", FT);
        rel(200, "0", FT);
        rel(300, "0", FT);
        return new DynamicObject[]{obj("id", 71L, "depemp", 100L), obj("id", 72L, "depemp", 200L)};
    }

    /**
     * Both records have collections with status 1, and an affair on record 71 with isapphang 1
     * points at relation 300, so the check returns true.
     */
    @Test
    void allFullTimeExemptCollFinishWhenOnlyAHangRelationRemains() {
        DynamicObject[] records = records();
        Store.put(COLL, "appremid", 71L, "status", "1");
        Store.put(COLL, "appremid", 72L, "status", "1");
        Store.put(AFF, "rppointid", 71L, "isapphang", "1", "anewdepempid", 300L);
        assertTrue(allFullTimeExemptCollFinish(EMP, records));
    }

    /**
     * Three false cases in turn: collection 72 still has status 0; then the hang flag is 0, so
     * relation 300 is not accounted for; finally the flag is back, but relations 100 and 200 and
     * every collection row are gone.
     */
    @Test
    void allFullTimeExemptCollFinishFalseWhileRelationsOutstandingOrNoCollection() {
        DynamicObject[] records = records();
        Store.put(COLL, "appremid", 71L, "status", "1");
        DynamicObject c72 = Store.put(COLL, "appremid", 72L, "status", "0");
        DynamicObject hang = Store.put(AFF, "rppointid", 71L, "isapphang", "1", "anewdepempid", 300L);
        assertFalse(allFullTimeExemptCollFinish(EMP, records));
        c72.set("status", "1");
        Store.save(COLL, c72);
        hang.set("isapphang", "0");
        Store.save(AFF, hang);
        assertFalse(allFullTimeExemptCollFinish(EMP, records));
        // only the hang relation remains, but no collection is submitted
        hang.set("isapphang", "1");
        Store.save(AFF, hang);
        Store.delete("hrpi_empposorgrel", new QFilter("depemp", "in", List.of(100L, 200L)));
        Store.delete(COLL);
        assertFalse(allFullTimeExemptCollFinish(EMP, records));
    }

    /**
     * Each of the first five rows fails exactly one condition: anewdepempid 200 is not the
     * primary, source 2, affaction 1020, isapphang 0, employee 501. None qualifies, so the result
     * is null; the sixth row, with source 7 and every other condition met, is returned.
     */
    @Test
    void isExistHangAffairsBillReturnsTheHangAffairOnThePrimaryRelation() {
        rel(100, "1", FT);
        rel(200, "0", FT);
        Store.put(AFF, "employee", EMP, "source", "3", "affaction", 1030L, "isapphang", "1", "anewdepempid", 200L);
        Store.put(AFF, "employee", EMP, "source", "2", "affaction", 1030L, "isapphang", "1", "anewdepempid", 100L);
        Store.put(AFF, "employee", EMP, "source", "3", "affaction", 1020L, "isapphang", "1", "anewdepempid", 100L);
        Store.put(AFF, "employee", EMP, "source", "3", "affaction", 1030L, "isapphang", "0", "anewdepempid", 100L);
        Store.put(AFF, "employee", 501L, "source", "3", "affaction", 1030L, "isapphang", "1", "anewdepempid", 100L);
        assertNull(isExistHangAffairsBillAndReturnToDeal(EMP));
        long hit = Store.put(AFF, "employee", EMP, "source", "7", "affaction", 1030L, "isapphang", "1",
                "anewdepempid", 100L).getLong("id");
        assertEquals(hit, isExistHangAffairsBillAndReturnToDeal(EMP).getLong("id"));
    }

    private static DynamicObject mate(String pattern, long company, long dept, long position, long job) {
        return obj("apostpattern", pattern, "acompany", company, "adepartment", dept, "aposition", position, "ajob", job);
    }

    /**
     * Against relation ids 1 to 4, pattern 1 compares position 3 and ignores the job, while
     * pattern 2 compares job 4 and ignores the position; company and department must match in
     * both. Pattern 0 fails even when all four match, and a null affair gives false.
     */
    @Test
    void isMateAffairsJobOrPositionMatchesCompanyDepartmentAndPostByPattern() {
        Map<String, Object> r = Map.of("company_id", 1L, "adminorg_id", 2L, "position_id", 3L, "job_id", 4L);
        assertTrue(isMateAffairsJobOrPosition(r, mate("1", 1, 2, 3, 9)));
        assertTrue(isMateAffairsJobOrPosition(r, mate("2", 1, 2, 9, 4)));
        assertFalse(isMateAffairsJobOrPosition(r, mate("1", 1, 2, 9, 4)));
        assertFalse(isMateAffairsJobOrPosition(r, mate("2", 1, 2, 3, 9)));
        assertFalse(isMateAffairsJobOrPosition(r, mate("1", 8, 2, 3, 4)));
        assertFalse(isMateAffairsJobOrPosition(r, mate("2", 1, 8, 3, 4)));
        assertFalse(isMateAffairsJobOrPosition(r, mate("0", 1, 2, 3, 4)));
        assertFalse(isMateAffairsJobOrPosition(r, null));
    }
}
