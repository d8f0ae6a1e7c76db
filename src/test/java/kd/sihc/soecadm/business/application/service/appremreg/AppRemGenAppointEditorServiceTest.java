/*
 * Tests how the appointment editor service turns appointment/removal registration bills, kept in
 * the stub Store, into Person rows for the editor. Each test resets the Store and the
 * request-context user, then builds bills through helpers: inner for a bill whose employee links
 * to an hrpi_person with a resume, and entry to add an "a" or "r" prefixed entry row. It then
 * calls one of the genPersonList variants and compares Person fields. The resume expectations show
 * how an open last line "YYYY.MM--" is closed at the effective month and how a new line of company
 * name plus position name is added.
 */
package kd.sihc.soecadm.business.application.service.appremreg;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stub.Store;

class AppRemGenAppointEditorServiceTest {

    /**
     * Multi-line resumes are expected to be joined with the platform separator, so expectations
     * are built with it rather than with "\n".
     */
    private static final String NL = System.lineSeparator();
    /**
     * An open-ended resume line: the nine spaces after "--" are as wide as "2021.06" plus two
     * spaces, so closing it at 2021.06 gives "2015.07--2021.06  Engineer".
     */
    private static final String OPEN = "2015.07--         Engineer";
    /**
     * The line expected for an entry at company "C" with position "Mgr" effective 2021-06: the
     * company name and the position name are run together with no separator.
     */
    private static final String LINE = "2021.06--         COMgr";
    private final AppRemGenAppointEditorService service = new AppRemGenAppointEditorService();

    @BeforeEach
    void setUp() {
        // Resets the stub Store so that rows and ids from one test cannot be found by the next.
        Store.clear();
        RequestContext.get().setCurrUserId(7L);
        // "Admin" is the value later expected as the form filler (TianBiaoRen) on external
        // persons.
        RequestContext.get().setUserName("Admin");
    }

    /**
     * Builds a minimal reference object with only id and name, which is enough for fields that are
     * read by id or by name.
     */
    private static DynamicObject named(long id, String name) {
        DynamicObject o = new DynamicObject(new DynamicObjectType("ref"));
        o.set("id", id);
        o.set("name", name);
        return o;
    }

    /** Internal registration (effective 2021-06) of a new hrpi_person with this resume. */
    private static DynamicObject inner(String resume, String pos, String reason) {
        // The employee gets a fresh Store id, so each call to inner links to its own hrpi_person.
        DynamicObject emp = named(Store.newId(), "E");
        emp.set("person", named(Store.put("hrpi_person", "name", "Li", "resume", resume).getLong("id"), "Li"));
        // persource "0" is the internal source; the effect date 2021-06-01 is where the "2021.06"
        // in the closed resumes comes from.
        DynamicObject reg = Store.put("soecadm_appremreg", "persource", "0", "employee", emp,
                "apostpattern", "1", "effectdate", Date.valueOf("2021-06-01"));
        return entry(reg, "a", pos, reason);
    }

    /** Adds an a- or r-entry row at company C, org O, position pos. */
    private static DynamicObject entry(DynamicObject reg, String p, String pos, String reason) {
        // The prefix p picks the entry collection and every property on the row, e.g. "r" gives
        // rentryentity, rcompany, rposition.
        DynamicObject e = reg.getDynamicObjectCollection(p + "entryentity").addNew();
        e.set(p + "company", named(1, "C"));
        e.set(p + "org", named(2, "O"));
        e.set(p + "postpattern", "1");
        e.set(p + "position", named(3, pos));
        // A null reason leaves the reason group empty, which the blank-reason assertions rely on.
        e.set(p + "apptreasongroup", reason == null ? null : named(4, reason));
        // Saves and returns the whole registration bill, not the new row, so a call can be nested
        // around inner.
        return Store.save("soecadm_appremreg", reg);
    }

    @Test
    void genPersonListByIdsBuildsInternalFirstThenExternal() {
        DynamicObject per = Store.put("soecadm_appremper", "name", "Wang", "gender", named(1010L, "Male"),
                "birthyear", Date.valueOf("1985-03-02"), "nation", named(5, "Han"), "higedu", named(6, "Master"));
        // External bill (persource "1") with only an r-entry, so its person data must come from
        // the soecadm_appremper record.
        DynamicObject out = entry(Store.put("soecadm_appremreg", "persource", "1", "appremper", per), "r", "Head", "Retire");
        DynamicObject in = inner(OPEN, "Mgr", "Promote");

        // The ids are passed external first; the result is still expected to list the internal
        // bill first.
        List<Person> list = service.genPersonList(List.of(out.getLong("id"), in.getLong("id")));

        assertEquals(2, list.size());
        Person p = list.get(0);
        // The person id is reached through employee.person on the bill.
        assertEquals(List.of(in.getLong("id"), in.getLong("employee.person.id")), List.of(p.getBillId(), p.getPersonId()));
        assertEquals(List.of("Li", "COMgr", "Promote", "1"),
                List.of(p.getXingMing(), p.getNiRenZhiWu(), p.getRenMianLiYou(), p.getResource()));
        // Worked example: OPEN is closed at the effective month 2021.06, then NL, then LINE for
        // the new post.
        assertEquals("2015.07--2021.06  Engineer" + NL + LINE, p.getJianLi());
        Person o = list.get(1);
        assertEquals(out.getLong("id"), o.getBillId());
        // Only the year of the birth date is kept, "1985"; the removal post "COHead" is built from
        // company C and r-position Head.
        assertEquals(List.of("Wang", "Male", "1985", "Han", "Master", "Admin", "COHead", "Retire", "1"),
                List.of(o.getXingMing(), o.getXingBie(), o.getChuShengNianYue(), o.getMinZu(),
                        o.getQuanRiZhiJiaoYu_XueLi(), o.getTianBiaoRen(), o.getNiMianZhiWu(), o.getRenMianLiYou(), o.getResource()));
        // The fill date is expected to be today in yyyyMMdd form.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()), o.getTianBiaoShiJian());
    }

    @Test
    void genPersonListByArrayAppendsWhenLastLineCannotBeClosedAndPicksOneReason() {
        // The last resume line is already closed, so nothing is closed, and LINE is expected to be
        // appended with no separator.
        DynamicObject closed = entry(inner("2010.01--2015.06  Clerk", "Mgr", null), "r", "Head", "Retire");
        // The open line starts at 2022.01, after the 2021.06 effect date, so it cannot be closed;
        // the two a-entries are joined as "COMgr、Dir" and appended directly.
        DynamicObject later = entry(inner("2022.01--         Lead", "Mgr", "A1"), "a", "Dir", "A2");
        // The open line starts in the effect month itself, so closing it gives "2021.06--2021.06".
        DynamicObject same = inner("2021.06--         Lead", "Mgr", null);

        List<Person> list = service.genPersonList(new DynamicObject[]{closed, later, same});

        assertEquals("2010.01--2015.06  Clerk" + LINE, list.get(0).getJianLi());
        assertEquals("2022.01--         Lead2021.06--         COMgr、Dir", list.get(1).getJianLi());
        assertEquals("2021.06--2021.06  Lead" + NL + LINE, list.get(2).getJianLi());
        // blank a-reason with an r-entry, and two a-entries, both give no reason
        assertEquals(List.of("", ""), List.of(list.get(0).getRenMianLiYou(), list.get(1).getRenMianLiYou()));
    }

    @Test
    void genPersonListsDatesByCollectionRecordWhileEffectKeepsResume() {
        DynamicObject a = inner(OPEN, "Mgr", null);
        DynamicObject b = inner(OPEN, "Mgr", null);
        // isaddrecord is set only on b, so that it can be compared with a.
        b.set("isaddrecord", true);
        Store.save("soecadm_appremreg", b);
        for (DynamicObject reg : List.of(a, b)) {
            // Both bills get a collection record effective 2022-03, which is later than the bills'
            // own 2021-06.
            Store.put("soecadm_appremcoll", "appremregid", reg.getLong("id"), "effectdate", Date.valueOf("2022-03-01"));
        }
        // Only bill a has a name map, and it overrides the position name with "X".
        Map<Long, Map<String, String>> names = Map.of(a.getLong("id"), Map.of("apositionname", "X"));

        List<Person> list = service.genPersonLists(List.of(a, b), names);

        // Bill a's resume is closed at the collection record's month 2022.03, not the bill's own
        // month; its position name comes from the map.
        assertEquals("2015.07--2022.03  Engineer" + NL + "2022.03--         COMgr", list.get(0).getJianLi());
        assertEquals("X", list.get(0).getNiRenZhiWu());
        // Bill b, being an added record, keeps its resume unchanged.
        assertEquals(OPEN, list.get(1).getJianLi());
        // The effect variant leaves the resume open but still takes the position name from the
        // map.
        Person effect = service.genEffectPersonLists(List.of(a), names).get(0);
        assertEquals(List.of(OPEN, "X"), List.of(effect.getJianLi(), effect.getNiRenZhiWu()));
    }

    @Test
    void genInAndOutPersonListTakeNamesFromGivenMap() {
        DynamicObject in = inner(OPEN, "Mgr", "P");
        DynamicObject per = Store.put("soecadm_appremper", "name", "Wang", "gender", named(1030L, "Other"));
        DynamicObject o1 = Store.put("soecadm_appremreg", "persource", "1", "appremper", per);
        // o2 has no person record and no entry in the name map, so its person and position fields
        // are expected to stay null.
        DynamicObject o2 = Store.put("soecadm_appremreg", "persource", "1");
        Map<String, String> names = Map.of("cpositionname", "Cur", "apositionname", "New", "rpositionname", "Old");
        Map<Long, Map<String, String>> nameMaps = Map.of(in.getLong("id"), names, o1.getLong("id"), names);

        Person p = service.genInPersonList(List.of(in), nameMaps).get(0);
        // The internal person takes the current, new and old post names from the cpositionname,
        // apositionname and rpositionname map keys, and the resume is left open.
        assertEquals(List.of("Cur", "New", "Old", "P", OPEN),
                List.of(p.getXianRenZhiWu(), p.getNiRenZhiWu(), p.getNiMianZhiWu(), p.getRenMianLiYou(), p.getJianLi()));
        List<Person> outs = service.genOutPersonList(List.of(o1, o2), nameMaps);
        assertEquals(List.of("Wang", "Cur", "New", "Old"), List.of(outs.get(0).getXingMing(),
                outs.get(0).getXianRenZhiWu(), outs.get(0).getNiRenZhiWu(), outs.get(0).getNiMianZhiWu()));
        // Gender reference 1030 "Other" leaves XingBie null, while 1010 "Male" in the first test
        // came through as "Male".
        assertNull(outs.get(0).getXingBie());
        assertEquals(o2.getLong("id"), outs.get(1).getBillId());
        assertNull(outs.get(1).getXingMing());
        assertNull(outs.get(1).getNiRenZhiWu());
        // An empty input list gives an empty result.
        assertTrue(service.genInPersonList(List.of(), nameMaps).isEmpty());
    }
}
