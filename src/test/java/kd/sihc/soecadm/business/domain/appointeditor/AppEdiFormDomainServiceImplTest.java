/*
 * Tests the domain service that keeps appointment editor forms (soebs_appediform) in step with
 * registration bills held in the stub Store. updateProcessByAppremSave creates or updates a bill's
 * own form (resource "1"). It fills that form from a person-linked form (resource "0"), from an
 * outsider form (resource "2"), from a Person cached in HRAppCache, or from a generated person.
 * updateProcessApprem refreshes existing forms for a list of bill ids, and AppRemUpdateSourceEnum
 * selects collection-dated or effect-time behaviour. Field names listed in a form's modfieldjson
 * mark user edits, and the tests check which refreshes keep them.
 */
package kd.sihc.soecadm.business.domain.appointeditor;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soecadm.common.enums.appremreg.AppRemUpdateSourceEnum;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stub.Store;

class AppEdiFormDomainServiceImplTest {

    private static final String NL = System.lineSeparator();
    private static final String OPEN = "2015.07--         Engineer";
    /**
     * OPEN closed at the bill's effect month 2021.06, followed by the new line built from company
     * C and position Mgr.
     */
    private static final String CLOSED = "2015.07--2021.06  Engineer" + NL + "2021.06--         COMgr";
    /**
     * Entity of the editor forms; billForms keeps only resource "1", the forms tied to a bill.
     */
    private static final String FORM = "soebs_appediform";
    private final AppEdiFormDomainServiceImpl service = new AppEdiFormDomainServiceImpl();

    @BeforeEach
    void setUp() {
        Store.clear();
        RequestContext.get().setCurrUserId(7L);
        RequestContext.get().setUserName("Admin");
    }

    private static DynamicObject named(long id, String name) {
        DynamicObject o = new DynamicObject(new DynamicObjectType("ref"));
        o.set("id", id);
        o.set("name", name);
        return o;
    }

    /** Registration effective 2021-06, org 50, appointing to C/O/Mgr for reason Promote. */
    private static DynamicObject reg(String persource, Object... nameValues) {
        DynamicObject r = Store.put("soecadm_appremreg", nameValues);
        r.set("persource", persource);
        r.set("apostpattern", "1");
        r.set("effectdate", Date.valueOf("2021-06-01"));
        r.set("org", named(50, "Org"));
        r.set("billno", "B" + r.getLong("id"));
        DynamicObject e = r.getDynamicObjectCollection("aentryentity").addNew();
        e.set("acompany", named(1, "C"));
        e.set("aorg", named(2, "O"));
        e.set("aposition", named(3, "Mgr"));
        e.set("aapptreasongroup", named(4, "Promote"));
        return Store.save("soecadm_appremreg", r);
    }

    private static DynamicObject inner() {
        DynamicObject emp = named(Store.newId(), "E");
        // The person's health "Fair" is what is expected to reach the form's heacondition.
        emp.set("person", named(Store.put("hrpi_person", "name", "Li", "health", "Fair", "resume", OPEN).getLong("id"), "Li"));
        return reg("0", "employee", emp);
    }

    /**
     * A bill form with preset markers: proposition "Kept", gender "F" and org 60 show whether a
     * refresh overwrote those fields.
     */
    private static DynamicObject form(DynamicObject reg, String modJson, String notes) {
        return Store.put(FORM, "billid", reg.getLong("id"), "resource", "1", "datastatus", "1", "datavertype", "1",
                "modfieldjson", modJson, "notes_tag", notes, "proposition", "Kept", "gender", "F", "org", named(60, "Old"));
    }

    private static List<DynamicObject> billForms() {
        return Store.select(FORM, new QFilter("resource", "=", "1"));
    }

    @Test
    void saveOfInternalBillCreatesFormThenUpdatesItFromCadreVersion() {
        DynamicObject reg = inner();
        // An authority entry with authorg 77 is expected to be copied to the form and to switch
        // useauthorg to "1".
        reg.getDynamicObjectCollection("authorityentry").addNew().set("authorg", named(77, "Auth"));
        Store.save("soecadm_appremreg", reg);
        // no cadre current version at all: the form is built from the generated person
        service.updateProcessByAppremSave(reg);
        DynamicObject f = billForms().get(0);
        // The form's org is taken from the bill's org, 50.
        assertEquals(List.of(reg.getLong("id"), 50L, 77L), List.of(f.getLong("billid"), f.getLong("org"),
                f.getDynamicObjectCollection("authorityentry").get(0).getLong("authorg")));
        // The proposition "COMgr" is company name plus position name, and notes_tag holds the
        // resume closed at the bill's 2021.06.
        assertEquals(List.of("1", "1", "1", "1", "0", "Li", "Fair", "COMgr", "Promote", CLOSED),
                List.of(f.getString("datavertype"), f.getString("datastatus"), f.getString("isedit"),
                        f.getString("useauthorg"), f.getString("persource"), f.getString("username"),
                        f.getString("heacondition"), f.getString("proposition"), f.getString("appremreasons"),
                        f.getString("notes_tag")));

        // A person-linked form (resource "0") for the same person, marked as edited in
        // heacondition, supplies "Good" on the next save.
        Store.put(FORM, "personid", reg.getLong("employee.person.id"), "resource", "0", "isedit", "1",
                "datavertype", "1", "datastatus", "1", "heacondition", "Good", "modfieldjson", "heacondition");
        service.updateProcessByAppremSave(reg);
        List<DynamicObject> forms = billForms();
        // The second save updates the existing bill form, with the same id, and does not add
        // another.
        assertEquals(1, forms.size());
        assertEquals(List.of(f.getLong("id"), "Good"), List.of(forms.get(0).getLong("id"), forms.get(0).getString("heacondition")));

        // a finished bill (validstatus "2") no longer writes the form
        reg.getDynamicObjectCollection("aentryentity").get(0).set("aposition", named(3, "Dir"));
        reg.set("validstatus", "2");
        Store.save("soecadm_appremreg", reg);
        service.updateProcessByAppremSave(reg);
        // The post changed to Dir, but proposition stays "COMgr" because the bill is finished.
        assertEquals("COMgr", billForms().get(0).getString("proposition"));
    }

    @Test
    void saveOfExternalBillFillsFromOutsiderFormThenFromCachedPerson() {
        DynamicObject per = Store.put("soecadm_appremper", "name", "Wang", "telephone", "139", "age", "40",
                "gender", named(1010L, "Male"), "nation", named(5, "Han"), "higedu", named(6, "Master"));
        DynamicObject reg = reg("1", "appremper", per);
        // Outsider form (resource "2") for this external person; its billid 999 and its edit mark
        // are not expected to carry over.
        Store.put(FORM, "outsider", per.getLong("id"), "resource", "2", "datastatus", "1", "datavertype", "1",
                "specialty", "Law", "curposition", "Old", "modfieldjson", "gender", "billid", 999L);
        service.updateProcessByAppremSave(reg);
        DynamicObject f = billForms().get(0);
        assertEquals(List.of(reg.getLong("id"), per.getLong("id")), List.of(f.getLong("billid"), f.getLong("outsider")));
        // yeardis "40" comes from the person's age; curposition is blank even though the outsider
        // form had "Old"; useauthorg is "0" because there is no authority entry.
        assertEquals(List.of("Law", "Wang", "139", "Male", "40", "Han", "Master", "", "COMgr", "Promote", "0", "1"),
                List.of(f.getString("specialty"), f.getString("username"), f.getString("telephone"), f.getString("gender"),
                        f.getString("yeardis"), f.getString("nation"), f.getString("fulltimedu"), f.getString("curposition"),
                        f.getString("proposition"), f.getString("appremreasons"), f.getString("useauthorg"), f.getString("persource")));
        // The new form gets no edit marks, although the outsider form listed gender.
        assertNull(f.get("modfieldjson"));

        Person cached = new Person();
        cached.setShuXiZhuanYeYouHeZhuanChang("Art");
        cached.setChuShengNianYue("1990.01");
        String key = "personCache" + reg.getString("billno");
        // A Person cached as JSON under "personCache"+billno in the soecadm app cache.
        HRAppCache.get("soecadm").put(key, SerializationUtils.toJsonString(cached));
        // Registers an attachment on this bill under the key attachapprempanelap before the second
        // save.
        Store.put("bos_attachment", "formid", "soecadm_appremreg", "pk", reg.getLong("id"), "attachkey", "attachapprempanelap");
        service.updateProcessByAppremSave(reg);
        List<DynamicObject> forms = billForms();
        assertEquals(1, forms.size());
        // yeardis is the current year minus the cached birth year 1990, specialty becomes "Art",
        // and username stays "Wang" because the cached Person has no name.
        assertEquals(List.of("Art", String.valueOf(LocalDate.now().getYear() - 1990), "Wang"), List.of(
                forms.get(0).getString("specialty"), forms.get(0).getString("yeardis"), forms.get(0).getString("username")));
        // After it is used, the cache entry is removed.
        assertNull(HRAppCache.get("soecadm").get(key, String.class));
    }

    @Test
    void refreshWithoutSourceRebuildsResumeEntriesAndOrg() {
        DynamicObject reg = inner();
        DynamicObject f = form(reg, null, null);
        // A null source means plain refresh: proposition, resume, org and resume entries are all
        // rebuilt.
        service.updateProcessApprem(List.of(reg.getLong("id")), null);
        DynamicObject g = Store.get(FORM, f.getLong("id"));
        // proremposition is blank because the bill has no r-entry.
        assertEquals(List.of("COMgr", "", CLOSED), List.of(g.getString("proposition"), g.getString("proremposition"), g.getString("notes_tag")));
        assertEquals(50L, g.getLong("org"));
        // Each resume line becomes an entry row. Months map to the first of the month, and the
        // still-open last line gets no end date.
        DynamicObjectCollection rows = g.getDynamicObjectCollection("conentryentity");
        assertEquals(2, rows.size());
        assertEquals(List.of(Date.valueOf("2015-07-01"), Date.valueOf("2021-06-01"), "Engineer"),
                List.of(rows.get(0).getDate("constartdate"), rows.get(0).getDate("conenddate"), rows.get(0).getString("concontent")));
        assertEquals(Date.valueOf("2021-06-01"), rows.get(1).getDate("constartdate"));
        assertNull(rows.get(1).get("conenddate"));
        assertEquals("COMgr", rows.get(1).getString("concontent"));
    }

    @Test
    void refreshOnCollectionDatesByRecordKeepsEditedFieldsAndClosesExternalResume() {
        DynamicObject in = inner();
        DynamicObject out = reg("1");
        // Only the internal bill has a collection record (2022-03), so only its resume is dated by
        // it.
        Store.put("soecadm_appremcoll", "appremregid", in.getLong("id"), "effectdate", Date.valueOf("2022-03-01"));
        // proposition is marked as edited on the internal bill's form, so it must survive the
        // refresh.
        DynamicObject fi = form(in, "proposition", null);
        DynamicObject fo = form(out, null, OPEN);
        DynamicObject empty = reg("1");
        // External bill whose form has no resume yet.
        DynamicObject fe = form(empty, null, null);
        service.updateProcessApprem(List.of(in.getLong("id"), out.getLong("id"), empty.getLong("id")), AppRemUpdateSourceEnum.APPREM_COLL);
        // a form with no resume yet gets just the resume line
        assertEquals("2021.06--         COMgr", Store.get(FORM, fe.getLong("id")).getString("notes_tag"));
        DynamicObject gi = Store.get(FORM, fi.getLong("id"));
        DynamicObject go = Store.get(FORM, fo.getLong("id"));
        // The edited proposition is kept, and the resume is closed at the collection month
        // 2022.03.
        assertEquals(List.of("Kept", "2015.07--2022.03  Engineer" + NL + "2022.03--         COMgr"),
                List.of(gi.getString("proposition"), gi.getString("notes_tag")));
        // The external bill has no collection record, so its resume is closed at the bill's own
        // 2021.06.
        assertEquals(List.of("COMgr", CLOSED), List.of(go.getString("proposition"), go.getString("notes_tag")));
        // The refresh appends ",persourceoutresume" to the external form's edit marks.
        assertTrue(go.getString("modfieldjson").endsWith(",persourceoutresume"));
        assertEquals(2, go.getDynamicObjectCollection("conentryentity").size());
        // the marked form keeps its closed resume and entries on the next refresh
        service.updateProcessApprem(List.of(out.getLong("id")), AppRemUpdateSourceEnum.APPREM_COLL);
        go = Store.get(FORM, fo.getLong("id"));
        assertEquals(CLOSED, go.getString("notes_tag"));
        assertEquals(2, go.getDynamicObjectCollection("conentryentity").size());
    }

    @Test
    void refreshWithoutResumeLineLeavesExternalResume() {
        DynamicObject out = reg("1");
        // Without an effect date there is no new resume line to add.
        out.set("effectdate", null);
        Store.save("soecadm_appremreg", out);
        DynamicObject f = form(out, null, OPEN);
        service.updateProcessApprem(List.of(out.getLong("id")), null);
        DynamicObject g = Store.get(FORM, f.getLong("id"));
        assertEquals(OPEN, g.getString("notes_tag"));
        // The entry rows are still rebuilt from the unchanged resume.
        assertEquals("Engineer", g.getDynamicObjectCollection("conentryentity").get(0).getString("concontent"));
    }

    @Test
    void refreshOnEffectSkipsExternalAndSetsRealTimeFields() {
        DynamicObject in = inner();
        DynamicObject out = reg("1");
        // gender is marked as edited on the internal form; the external form starts with resume
        // "x".
        DynamicObject fi = form(in, "gender", null);
        DynamicObject fo = form(out, null, "x");
        service.updateProcessApprem(List.of(in.getLong("id"), out.getLong("id")), AppRemUpdateSourceEnum.APPREM_EFFECT);
        DynamicObject gi = Store.get(FORM, fi.getLong("id"));
        // On effect, personal fields come from the person, the edited gender "F" stays, the resume
        // is left open, and the proposition is refreshed.
        assertEquals(List.of("Li", "Fair", "F", OPEN, "COMgr"), List.of(gi.getString("username"),
                gi.getString("heacondition"), gi.getString("gender"), gi.getString("notes_tag"), gi.getString("proposition")));
        DynamicObject go = Store.get(FORM, fo.getLong("id"));
        // The external form is untouched: resume, proposition and org 60 all keep their preset
        // values.
        assertEquals(List.of("x", "Kept", 60L), List.of(go.getString("notes_tag"), go.getString("proposition"), go.getLong("org")));
    }

    @Test
    void setRealTimeFieldRespectsEditMarksExceptChangedCurrentPostAndSetOrgMatchesBill() {
        Person p = new Person();
        p.setXingMing("N");
        p.setXingBie("F");
        p.setJianKangZhuangKuang("Good");
        p.setXianRenZhiWu("B");
        // gender and curposition are marked as edited; oldcurposition "B" equals the person's
        // current post "B".
        DynamicObject d = Store.put(FORM, "modfieldjson", "gender,curposition", "gender", "M",
                "heacondition", "Bad", "curposition", "A", "oldcurposition", "B");
        service.setRealTimeField(d, p);
        // Edited gender "M" is kept, unmarked heacondition is overwritten with "Good", and
        // curposition stays "A".
        assertEquals(List.of("N", "M", "Good", "A"), List.of(d.getString("username"), d.getString("gender"),
                d.getString("heacondition"), d.getString("curposition")));
        // Now oldcurposition differs from the person's current post, so curposition is overwritten
        // with "B" despite its edit mark.
        d.set("oldcurposition", "A");
        service.setRealTimeField(d, p);
        assertEquals("B", d.getString("curposition"));

        DynamicObject r1 = Store.put("soecadm_appremreg", "org", named(1, "O1"));
        DynamicObject r2 = Store.put("soecadm_appremreg", "org", named(2, "O2"));
        d.set("billid", r2.getLong("id"));
        // The org is taken from the bill whose id matches the form's billid, here r2 with org 2.
        service.setAppEdiFormOrg(new DynamicObject[]{r1, r2}, d);
        assertEquals(2L, d.getLong("org"));
        d.set("billid", 0L);
        // No bill matches billid 0, so org keeps its earlier value 2.
        service.setAppEdiFormOrg(new DynamicObject[]{r1}, d);
        assertEquals(2L, d.getLong("org"));
    }
}
