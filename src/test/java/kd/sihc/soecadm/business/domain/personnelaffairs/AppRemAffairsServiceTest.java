/*
 * Tests the personnel-affairs service that stores and processes affairs bills
 * (soecadm_appremaffairs) derived from appointment and removal registrations. aff persists a row
 * in the stub Store; mem builds an unsaved object for methods that only read or change the objects
 * passed in. The tests cover saving and status updates; lookups through linked appointment ids and
 * registration ids; picking bills due to take effect and pruning them by execution number; writing
 * primary job info and hpfs_chgrecord change records; stopping and cancelling; creating and
 * disabling dark positions; and merging a removal bill with an appointment bill.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairs;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;
import stub.Store;

class AppRemAffairsServiceTest {

    private static final String E = "soecadm_appremaffairs";
    /**
     * Milliseconds in one day, used to shift dates relative to now.
     */
    private static final long DAY = 86_400_000L;
    private final AppRemAffairsService svc = new AppRemAffairsService();

    @BeforeEach
    void setUp() {
        Store.clear();
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setUserName("tester");
    }

    private static DynamicObject aff(Object... kv) {
        return Store.put(E, kv);
    }

    private static DynamicObject row(long id) {
        return Store.get(E, id);
    }

    private static long id(DynamicObject o) {
        return o.getLong("id");
    }

    /**
     * Negative days give future dates; fractions are allowed, so ago(2.9) is 2.9 days back.
     */
    private static Date ago(double days) {
        return new Date(System.currentTimeMillis() - (long) (days * DAY));
    }

    /**
     * Puts key/value pairs into the info map in order; kv must have an even length.
     */
    private static AppRemAffairs info(Object... kv) {
        AppRemAffairs a = new AppRemAffairs();
        for (int i = 0; i < kv.length; i += 2) a.getInfoMap().put((String) kv[i], kv[i + 1]);
        return a;
    }

    private static Set<Long> ids(Collection<DynamicObject> objs) {
        return objs.stream().map(AppRemAffairsServiceTest::id).collect(Collectors.toSet());
    }

    /**
     * An unsaved object of the affairs type; fields not set stay null.
     */
    private static DynamicObject mem(Object... kv) {
        DynamicObject o = new DynamicObject(new DynamicObjectType(E));
        for (int i = 0; i < kv.length; i += 2) o.set((String) kv[i], kv[i + 1]);
        return o;
    }

    @Test
    void storeAndUpdate() {
        // saveBills returns the saved objects; the id of the first one is reused below.
        long id = id(svc.saveBills(List.of(info("source", "2", "appointid", 5L)))[0]);
        assertEquals("2", row(id).getString("source"));
        // The update carries only id and source, and the asserts show appointid 5 is kept.
        svc.updateBills(List.of(info("id", id, "source", "3")));
        assertEquals("3", row(id).getString("source"));
        assertEquals(5L, row(id).getLong("appointid"));
        // An empty list gives null.
        assertNull(svc.updateBills(List.of()));
        // SYNING writes affresult "1" and leaves the other fields alone.
        svc.updateBillSyncStatus(id, AffairsSyncStatusEnum.SYNING);
        assertEquals("1", row(id).getString("affresult"));
        assertEquals("3", row(id).getString("source"));
        svc.updateBill(info("id", id, "rppointid", 6L));
        assertEquals(6L, row(id).getLong("rppointid"));
        // VALID_STOP is expected to store validstatus "3".
        svc.updateBillsValidStatus(new DynamicObject[]{row(id)}, AppRemValidStatusEnum.VALID_STOP);
        assertEquals("3", row(id).getString("validstatus"));
        svc.updateBillNewDepEmpId(id, 77L);
        // A call with a null id or a null value changes nothing, so 77 remains.
        svc.updateBillNewDepEmpId(id, null);
        svc.updateBillNewDepEmpId(null, 88L);
        assertEquals(77L, row(id).getLong("anewdepempid"));
    }

    @Test
    void queries() {
        DynamicObject a = aff("source", "2", "appointid", 11L, "appremregid", 1L);
        DynamicObject r = aff("source", "3", "rppointid", 12L, "appointid", 99L, "appremregid", 1L,
                "isrmainpost", "1", "apostpattern", "1");
        // Source "4" row linking 13 on both sides; it is expected in none of the id lookups below.
        aff("source", "4", "appointid", 13L, "rppointid", 13L, "appremregid", 1L);
        DynamicObject t = aff("source", "7", "appremregid", 1L);
        assertEquals(Set.of(id(a), id(t)), ids(List.of(svc.queryBills(new QFilter[]{
                new QFilter("source", "in", List.of("2", "7"))}))));
        assertEquals("3", svc.queryBill(id(r)).getString("source"));
        assertEquals(12L, svc.queryBillByProperties(id(r), "rppointid").getLong("rppointid"));
        assertEquals(List.of(11L), svc.queryAppRemBillIds(id(a)));
        // For source "3" both linked ids are returned, appointid then rppointid: [99, 12]; an
        // unknown id gives an empty list.
        assertEquals(List.of(99L, 12L), svc.queryAppRemBillIds(id(r)));
        assertEquals(List.of(), svc.queryAppRemBillIds(-5L));
        // The map is keyed by linked bill id: 11 maps to the source "2" row by appointid and 12 to
        // the source "3" row by rppointid; 13 and 99 get no key.
        Map<Long, DynamicObject> map = svc.getAppRemAffairsWithAppRemBillIds(List.of(11L, 12L, 13L, 99L));
        assertEquals(Set.of(11L, 12L), map.keySet());
        assertEquals(id(a), id(map.get(11L)));
        assertEquals(id(r), id(map.get(12L)));
        assertTrue(svc.getAppRemAffairsWithAppRemBillIds(List.of()).isEmpty());
        // getRemAffairsBill finds the row whose rppointid is 12; getTransAffairsBill finds the
        // source "7" row of registration 1.
        assertEquals(Set.of(id(r)), ids(List.of(svc.getRemAffairsBill(12L))));
        assertEquals(Set.of(id(t)), ids(List.of(svc.getTransAffairsBill(1L))));
        // Of the four rows on registration 1, the source "3" row is expected; registration 2 has
        // none, so the result is null.
        assertEquals(id(r), id(svc.getAppRemAffairsWithAppRemRegId(1L)));
        assertNull(svc.getAppRemAffairsWithAppRemRegId(2L));
        // Only the row holding rppointid 12, which has isrmainpost "1" and apostpattern "1",
        // reports temp position info.
        assertTrue(svc.isExistTempPositionInfo(12L));
        assertFalse(svc.isExistTempPositionInfo(11L));
    }

    @Test
    void unfinishedAppointmentCheck() {
        DynamicObject b = aff("appointid", 11L, "validstatus", "3");
        // A stopped row ("3") on appointment 11 gives false; an id with no row gives true.
        assertFalse(svc.queryAppremAffairsByRemRegId(List.of(11L)));
        assertTrue(svc.queryAppremAffairsByRemRegId(List.of(14L)));
        for (String done : new String[]{"1", "2"}) {
            b.set("validstatus", done);
            Store.save(E, b);
            // Status "1" or "2" on the same row gives true.
            assertTrue(svc.queryAppremAffairsByRemRegId(List.of(11L)));
        }
        // With rappointtype set, even status "3" gives true.
        b.set("rappointtype", 5L);
        b.set("validstatus", "3");
        Store.save(E, b);
        assertTrue(svc.queryAppremAffairsByRemRegId(List.of(11L)));
    }

    @Test
    void effectDueBills() {
        // The primary current relation maps employee 100 to depemp 300, and the ermanfile maps
        // depemp 300 to cmpemp 400.
        Store.put("hrpi_empposorgrel", "employee", 100L, "person", 200L, "depemp", 300L, "isprimary", "1",
                "iscurrentversion", "1", "businessstatus", "1");
        long file = id(Store.put("hspm_ermanfile", "depemp", 300L, "cmpemp", 400L));
        Date rDate = ago(1);
        // b1 and b2 share employee 100 with execution numbers 1 and 2; b3 is a removal-side bill
        // for employee 101 dated by reffectdate.
        DynamicObject b1 = aff("employee", 100L, "hrperson", 200L, "source", "2", "aeffectdate", ago(1),
                "executenum", 1, "affaction", 1010L, "validstatus", "1");
        DynamicObject b2 = aff("employee", 100L, "hrperson", 200L, "source", "2", "aeffectdate", ago(1),
                "executenum", 2, "affaction", 1010L, "validstatus", "1");
        DynamicObject b3 = aff("employee", 101L, "hrperson", 201L, "source", "3", "reffectdate", rDate,
                "executenum", 0, "affaction", 1020L, "validstatus", "1");
        // Dated one day ahead, so it is not yet due.
        aff("employee", 102L, "source", "2", "aeffectdate", ago(-1), "validstatus", "1");
        DynamicObjectCollection due = svc.getNeedAffairsEffectBills(
                new QFilter[]{new QFilter("validstatus", "=", "1")}, false);
        // Every row with validstatus "1" and a past effect date is due; the future one is left
        // out.
        assertEquals(Set.of(id(b1), id(b2), id(b3)), ids(due));
        svc.deleteBillAffairsEffectAndExecute(due);
        // The run removes b2 from the collection, since it has a higher execution number than b1
        // for the same employee; b1 and b3 remain.
        assertEquals(Set.of(id(b1), id(b3)), ids(due));
        assertEquals("1", row(id(b1)).getString("affresult"));
        assertEquals("1", row(id(b3)).getString("affresult"));
        assertNull(row(id(b2)).get("affresult"));
        // b1 gets the depemp, ermanfile id and cmpemp from the primary relation and the file; b3's
        // employee has no relation, so depemp stays null.
        assertEquals(file, row(id(b1)).getLong("ermanfileid"));
        assertEquals(300L, row(id(b1)).getLong("depemp"));
        assertEquals(400L, row(id(b1)).getLong("cmpempout"));
        assertNull(row(id(b3)).get("depemp"));
        List<DynamicObject> recs = Store.select("hpfs_chgrecord");
        // One change record is created for each remaining bill, and none for b2.
        assertEquals(Set.of(id(b1), id(b3)), recs.stream().map(x -> x.getLong("affair")).collect(Collectors.toSet()));
        DynamicObject rec3 = Store.select("hpfs_chgrecord", new QFilter("affair", "=", id(b3))).get(0);
        assertEquals("pending", rec3.getString("status"));
        assertEquals(rDate, rec3.getDate("effectdate"));
        assertEquals(201L, rec3.getLong("person"));
        // The record is pending and carries the bill's reffectdate, hrperson and affaction.
        assertEquals(1020L, rec3.getLong("action"));
    }

    @Test
    void effectDateWindow() {
        DynamicObject rem1 = mem("source", "3", "reffectdate", ago(1), "aeffectdate", ago(10));
        DynamicObject rem5 = mem("source", "4", "reffectdate", ago(5));
        DynamicObject remNoDate = mem("source", "3", "aeffectdate", ago(1));
        DynamicObject app1 = mem("source", "2", "aeffectdate", ago(2.9), "reffectdate", ago(10));
        DynamicObject app4 = mem("source", "6", "aeffectdate", ago(3.1));
        DynamicObject appFuture = mem("source", "2", "aeffectdate", ago(-0.1));
        DynamicObject appNoDate = mem("source", "2", "reffectdate", ago(1));
        DynamicObject[] all = {rem1, rem5, remNoDate, app1, app4, appFuture, appNoDate};
        // With false, source "3"/"4" rows are judged by reffectdate and "2"/"6" by aeffectdate; a
        // missing or future date on that side excludes the row.
        assertEquals(List.of(rem1, rem5, app1, app4), svc.getNeedAffairsEffectBillsWithAffairs(all, false));
        // With true, only rows within about three days remain: 1 and 2.9 days stay, while 5 and
        // 3.1 days drop.
        assertEquals(List.of(rem1, app1), svc.getNeedAffairsEffectBillsWithAffairs(all, true));
    }

    @Test
    void smallestExecuteNumberRule() {
        DynamicObject n1 = mem("employee", 100L, "executenum", 1);
        DynamicObject n2 = mem("employee", 100L, "executenum", 2);
        DynamicObject n3 = mem("employee", 100L, "executenum", 3);
        DynamicObject n0 = mem("employee", 100L, "executenum", 0);
        DynamicObject neg = mem("employee", 100L, "executenum", -1);
        DynamicObject other = mem("employee", 101L, "executenum", 5);
        DynamicObject none = mem("executenum", 9);
        DynamicObjectCollection c = new DynamicObjectCollection();
        c.addAll(List.of(n0, neg, n3, n1, n2, other, none));
        // For employee 100 the smallest positive number (1) is kept and 3 and 2 are returned in
        // input order; 0, -1, the lone employee 101 row and the row with no employee are ignored.
        assertEquals(List.of(n3, n2), svc.getNeedDeleteAffairsBills(c));
    }

    @Test
    void primaryInfoWithoutFile() {
        // Employee 100 has primary depemp 301, and there is no ermanfile for it.
        Store.put("hrpi_empposorgrel", "employee", 100L, "depemp", 301L, "isprimary", "1",
                "iscurrentversion", "1", "businessstatus", "1");
        DynamicObject noPrimary = aff("employee", 101L);
        DynamicObject b = aff("employee", 100L, "ermanfileid", 9L, "cmpempout", 8L);
        // A bill whose employee has no primary relation is skipped; the rest of the batch is written.
        svc.updateAppRemAffairsBillPrimaryInfo(new DynamicObject[]{noPrimary, b});
        assertEquals(0L, row(id(noPrimary)).getLong("depemp"));
        // No file matches depemp 301, so the existing ermanfileid 9 and cmpempout 8 are kept.
        assertEquals(9L, row(id(b)).getLong("ermanfileid"));
        assertEquals(8L, row(id(b)).getLong("cmpempout"));
        assertEquals(301L, row(id(b)).getLong("depemp"));
    }

    @Test
    void syncingSmallerNumberDropsBill() {
        // Employee 100 has a stored row syncing (affresult "1") at number 1; employee 101's row at
        // number 1 is not syncing.
        aff("employee", 100L, "executenum", 1, "affresult", "1");
        aff("employee", 101L, "executenum", 1, "affresult", "0");
        DynamicObject drop = mem("employee", 100L, "executenum", 2);
        DynamicObject zero = mem("employee", 100L, "executenum", 0);
        DynamicObject same = mem("employee", 100L, "executenum", 1);
        DynamicObject notSyncing = mem("employee", 101L, "executenum", 2);
        DynamicObjectCollection c = new DynamicObjectCollection();
        c.addAll(List.of(drop, zero, same, notSyncing));
        svc.checkIsExistMoreSmallNumAffairsAndDelete(c);
        // Only drop is removed: its number 2 is above employee 100's syncing number 1. Numbers 0
        // and equal to 1 stay, and employee 101 stays because its stored row is not syncing.
        assertEquals(List.of(zero, same, notSyncing), c);
    }

    @Test
    void stopAndCancel() {
        DynamicObject wait = aff("appremregid", 1L, "validstatus", "1", "affresult", "0");
        DynamicObject syncing = aff("appremregid", 1L, "validstatus", "1", "affresult", "1");
        DynamicObject done = aff("appremregid", 1L, "validstatus", "2");
        DynamicObject stopped = aff("appremregid", 1L, "validstatus", "3");
        DynamicObject otherReg = aff("appremregid", 2L, "validstatus", "1");
        // Only the waiting row (status "1", affresult "0") of registration 1 can be cancelled;
        // syncing, done, stopped and other-registration rows are excluded.
        assertEquals(Set.of(id(wait)), ids(List.of(svc.getNeedCancelAppRemAffairs(List.of(1L)))));
        // Terminating returns the same rows and writes status "3" only on them.
        assertEquals(Set.of(id(wait)), ids(List.of(svc.terminateAppRemAffairs(List.of(1L)))));
        assertEquals("3", row(id(wait)).getString("validstatus"));
        assertEquals("1", row(id(syncing)).getString("validstatus"));
        assertEquals("2", row(id(done)).getString("validstatus"));
        assertEquals("1", row(id(otherReg)).getString("validstatus"));
        DynamicObject recS = Store.put("hpfs_chgrecord", "affair", id(syncing), "status", "pending");
        DynamicObject recO = Store.put("hpfs_chgrecord", "affair", id(otherReg), "status", "pending");
        // Stopping a syncing row also sets its pending change record to "stopped", leaving the
        // other affair's record pending.
        svc.terminateAppRemAffair(row(id(syncing)));
        assertEquals("3", row(id(syncing)).getString("validstatus"));
        assertEquals("stopped", Store.get("hpfs_chgrecord", id(recS)).getString("status"));
        assertEquals("pending", Store.get("hpfs_chgrecord", id(recO)).getString("status"));
        // After that no row of registration 1 is left to cancel.
        assertEquals(0, svc.getNeedCancelAppRemAffairs(List.of(1L)).length);
        assertEquals("3", row(id(stopped)).getString("validstatus"));
    }

    @Test
    void mobileStatus() {
        long reg = id(Store.put("soecadm_appremreg", "ismobcom", "0"));
        long reg2 = id(Store.put("soecadm_appremreg", "ismobcom", "0"));
        // A source "2" affair leaves its registration's ismobcom at "0", while source "1" sets it
        // to "1".
        svc.updateAppRemRegMobStatus(mem("source", "2", "appremregid", reg2));
        svc.updateAppRemRegMobStatus(mem("source", "1", "appremregid", reg));
        assertEquals("1", Store.get("soecadm_appremreg", reg).getString("ismobcom"));
        assertEquals("0", Store.get("soecadm_appremreg", reg2).getString("ismobcom"));
    }

    /**
     * A stored appointment record with fixed job data; only appremmethod varies.
     */
    private static long apprem(String method) {
        return id(Store.put("soecadm_apprem", "company", 10L, "department", 20L, "postpattern", "2", "job", 30L,
                "position", 40L, "stposition", 50L, "postype", 1020L, "ismainpost", "0", "appointtype", 60L,
                "appremmethod", method));
    }

    @Test
    void jobInfos() {
        long p0 = apprem("0");
        long p1 = apprem("1");
        DynamicObject app = mem("source", "2", "appointid", p0);
        DynamicObject app1 = mem("source", "2", "appointid", p1);
        DynamicObject rem = mem("source", "3", "rppointid", p0);
        DynamicObject other = mem("source", "4", "appointid", p0, "rppointid", p0);
        // Job info is read from appointid into a-fields for source "2" and from rppointid into
        // r-fields for source "3"; source "4" is left untouched.
        for (DynamicObject o : List.of(app, app1, rem, other)) svc.updateAppRemAffairsJobInfos(o);
        assertEquals(10L, app.getLong("acompany"));
        assertEquals(30L, app.getLong("ajob"));
        assertEquals("2", app.getString("apostpattern"));
        assertEquals(1020L, app.getLong("apostype"));
        assertEquals(60L, app.getLong("aappointtype"));
        // filetype copies postype only for method "0"; the method "1" bill gets none.
        assertEquals(1020L, app.getLong("filetype"));
        assertNull(app.get("rcompany"));
        assertNull(app1.get("filetype"));
        assertEquals(20L, rem.getLong("rdepartment"));
        assertEquals(40L, rem.getLong("rposition"));
        assertEquals(60L, rem.getLong("rappointtype"));
        assertNull(rem.get("acompany"));
        assertNull(rem.get("filetype"));
        // The source "4" object still holds only the three keys it was built with.
        assertEquals(Set.of("source", "appointid", "rppointid"), other.getValues().keySet());
    }

    @Test
    void darkPositions() {
        // pos1 already has work role 55; rPos is an enabled position used as the old post.
        DynamicObject pos1 = Store.put("hbpm_position", "workrole", 55L);
        DynamicObject rPos = Store.put("hbpm_position", "enable", "1");
        DynamicObject s0 = aff("apostpattern", "0", "hrperson", 200L, "adepartment", 20L, "astposition", 50L,
                "aeffectdate", ago(0), "affaction", 1010L);
        DynamicObject j2 = aff("apostpattern", "2", "hrperson", 201L, "adepartment", 21L, "ajob", 30L,
                "affaction", 1010L, "rposition", id(rPos));
        DynamicObject p1 = aff("apostpattern", "1", "aposition", id(pos1));
        DynamicObject same = aff("apostpattern", "2", "hrperson", 202L, "affaction", 1030L, "adepartment", 22L,
                "rdepartment", 22L, "ajob", 31L, "rjob", 31L, "rposition", rPos);
        DynamicObject sep = aff("apostpattern", "2", "hrperson", 203L, "adepartment", 23L, "ajob", 32L,
                "affaction", 1040L);
        // p1 is passed as a freshly read row; the others are the objects returned when they were
        // stored.
        svc.checkAndAddDarkPositionBeforeAffairsEffect(new DynamicObject[]{s0, j2, row(id(p1)), same, sep});
        DynamicObject newS = Store.get("hbpm_position", row(id(s0)).getLong("aposition"));
        assertEquals(50L, newS.getLong("stdposition"));
        // Pattern "0" creates a position from the standard position 50 in department 20 and
        // records its work role in arealityrolerel.
        assertEquals(20L, newS.getLong("adminorg"));
        assertEquals(newS.getLong("workrole"), row(id(s0)).getLong("arealityrolerel"));
        DynamicObject newJ = Store.get("hbpm_position", row(id(j2)).getLong("aposition"));
        assertEquals(30L, newJ.getLong("job"));
        assertEquals(newJ.getLong("workrole"), row(id(j2)).getLong("arealityrolerel"));
        // Pattern "1" reuses the existing position's work role 55.
        assertEquals(55L, row(id(p1)).getLong("arealityrolerel"));
        // Same department and job on both sides reuse the old position rPos as aposition.
        assertEquals(id(rPos), same.getLong("aposition"));
        // Affaction 1040 counts as a separate scheme, so no position is set.
        assertNull(sep.get("aposition"));
        // Only the two newly created positions added work roles.
        assertEquals(2, Store.select("hbpm_workrole").size());

        svc.disableDarkPositionAfterAffairsEffect(row(id(same)), true);
        // For the bill that reused rPos, the true flag still leaves rPos enabled.
        assertEquals("1", Store.get("hbpm_position", id(rPos)).getString("enable"));
        svc.disableDarkPositionAfterAffairsEffect(row(id(j2)), false);
        // With false only the new position is disabled; with true the removal-side rPos is
        // disabled as well.
        assertEquals("0", Store.get("hbpm_position", id(newJ)).getString("enable"));
        assertEquals("1", Store.get("hbpm_position", id(rPos)).getString("enable"));
        svc.disableDarkPositionAfterAffairsEffect(row(id(j2)), true);
        assertEquals("0", Store.get("hbpm_position", id(rPos)).getString("enable"));

        // Affactions 1040, 1050 and 1060 are separate schemes; 1030 and a missing affaction are
        // not.
        for (long a : new long[]{1040L, 1050L, 1060L}) assertTrue(svc.isSeparateScheme(mem("affaction", a)));
        assertFalse(svc.isSeparateScheme(mem("affaction", 1030L)));
        assertFalse(svc.isSeparateScheme(mem()));
    }

    @Test
    void merge() {
        // Collection records give batch numbers by appremid; only the one for appointment 11
        // should be used.
        Store.put("soecadm_appremcoll", "appremid", 99L, "dispbatchnumber", "B-9");
        Store.put("soecadm_appremcoll", "appremid", 11L, "dispbatchnumber", "B-1");
        Date rDate = ago(1);
        DynamicObject rem = aff("source", "3", "reffectdate", rDate, "rppointid", 12L, "rjob", 70L);
        DynamicObject app = aff("source", "2", "appointid", 11L, "acompany", 10L, "adepartment", 20L,
                "apostpattern", "0", "astposition", 50L, "apostype", 1010L, "isamainpost", "1", "aeffectdate", ago(5));
        // Merges the appointment bill into the removal bill, which is read back from the Store
        // afterwards.
        svc.mergeAppRemAffairs(rem, app);
        DynamicObject r = row(id(rem));
        assertEquals(10L, r.getLong("acompany"));
        assertEquals(20L, r.getLong("adepartment"));
        assertEquals(50L, r.getLong("astposition"));
        assertEquals(1010L, r.getLong("apostype"));
        assertEquals("1", r.getString("isamainpost"));
        // The merged aeffectdate is the removal date, not the appointment's date from five days
        // back.
        assertEquals(rDate, r.getDate("aeffectdate"));
        assertEquals(11L, r.getLong("appointid"));
        // The batch number comes from the collection record of appointid 11.
        assertEquals("B-1", r.getString("adispbatchnum"));
        assertEquals("3", r.getString("source"));
        assertEquals(70L, r.getLong("rjob"));
        // The removal keeps source "3" and its r-fields, while the passed appointment object is
        // changed to source "8".
        assertEquals("8", app.getString("source"));
    }
}
