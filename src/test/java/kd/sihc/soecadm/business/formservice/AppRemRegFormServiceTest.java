/*
 * Exercises AppRemRegFormService against stub form views, an in-memory Store cleared before each
 * test and a stub permission-grant table. Helpers open a registration form with preset model
 * values, build named base-data objects and entry rows, and read mandatory flags. Each test sets
 * fields, calls one service method, then inspects visibility, mandatory flags, model values or the
 * forms the view was asked to show. Store rows seeded in a test supply the relations, records,
 * templates, locks and grants the service queries.
 */
package kd.sihc.soecadm.business.formservice;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import stub.FormView;
import stub.Grants;
import stub.Store;

class AppRemRegFormServiceTest {

    private static final String REG = "soecadm_appremreg";
    private final AppRemRegFormService svc = new AppRemRegFormService();

    @BeforeEach
    void setUp() {
        Store.clear();
        RequestContext.get().setCurrUserId(1L);
    }

    private static FormView view(Object... kv) {
        // Opens a fresh registration view and sets each name/value pair on its model; an odd
        // argument count throws on kv[i + 1].
        FormView v = FormView.open(REG);
        for (int i = 0; i < kv.length; i += 2) {
            v.getModel().setValue((String) kv[i], kv[i + 1]);
        }
        return v;
    }

    private static DynamicObject named(String name) {
        // Each call draws a fresh Store id, so no two named objects share an id, and the name is
        // what the generated position texts concatenate.
        DynamicObject o = new DynamicObject(new DynamicObjectType("bd"));
        o.set("id", Store.newId());
        o.set("name", name);
        return o;
    }

    private static void row(DynamicObject o, String entry, Object... kv) {
        // Adds a row to the named entry collection of o and sets the given fields on that row.
        DynamicObject r = o.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < kv.length; i += 2) {
            r.set((String) kv[i], kv[i + 1]);
        }
    }

    private static boolean must(FormView v, String key) {
        // Applies only to field controls; grid columns are checked through EntryGrid.isMustInput
        // instead.
        return ((FieldEdit) v.getControl(key)).isMustInput();
    }

    /**
     * openSource billDetail embeds soecadm_flowconfirm_bill in the appremflowflex container, while
     * a null source opens soecadm_flowconfirm as a modal; both pass the id as appremregid along
     * with the given callback. showConfirmTraPage opens soecadm_confirmtra as a modal and builds
     * its own callback, whose action id is the form id and whose plugin is the one passed in.
     */
    @Test
    void showFlowConfirmAndConfirmTraPage() {
        FormView v = view();
        CloseCallBack cb = new CloseCallBack(null, "cb");
        IFormPlugin plugin = new IFormPlugin() { };
        svc.showFlowConfirm(v, "billDetail", 7L, cb);
        svc.showFlowConfirm(v, null, 8L, cb);
        svc.showConfirmTraPage(v, 9L, plugin);
        List<FormShowParameter> s = v.getShownForms();
        assertEquals("soecadm_flowconfirm_bill", s.get(0).getFormId());
        assertEquals(ShowType.InContainer, s.get(0).getOpenStyle().getShowType());
        assertEquals("appremflowflex", s.get(0).getOpenStyle().getTargetKey());
        assertEquals("billDetail", s.get(0).getCustomParam("openSource"));
        assertEquals(7L, s.get(0).getCustomParam("appremregid"));
        assertSame(cb, s.get(0).getCloseCallBack());
        assertEquals("soecadm_flowconfirm", s.get(1).getFormId());
        assertEquals(ShowType.Modal, s.get(1).getOpenStyle().getShowType());
        assertEquals(8L, s.get(1).getCustomParam("appremregid"));
        assertEquals("soecadm_confirmtra", s.get(2).getFormId());
        assertEquals(ShowType.Modal, s.get(2).getOpenStyle().getShowType());
        assertEquals(9L, s.get(2).getCustomParam("id"));
        assertEquals("soecadm_confirmtra", s.get(2).getCloseCallBack().getActionId());
        assertSame(plugin, s.get(2).getCloseCallBack().getPlugin());
    }

    @Test
    void accRemTypeSetVisMust() {
        // persource 0 makes the employee field visible and mandatory; 1 shows the outside-person
        // panel and requires name and telephone; null leaves both hidden and optional.
        // currentinfoflex is hidden except under 0, where its visibility is never set and reads
        // null.
        for (String src : new String[]{"0", "1", null}) {
            FormView v = view("persource", src);
            svc.accRemTypeSetVisMust(v);
            boolean in = "0".equals(src), out = "1".equals(src);
            assertEquals(in, v.getVisible("employee"), src);
            assertEquals(out, v.getVisible("outperpanelap"), src);
            assertEquals(in ? null : false, v.getVisible("currentinfoflex"), src);
            assertEquals(in, must(v, "employee"), src);
            assertEquals(out, must(v, "outpername"), src);
            assertEquals(out, must(v, "telephone"), src);
        }
    }

    @Test
    void accAppRemTypeSetVisMust() {
        // No appremtype with method 1 shows only the empty prompt, hides the proposal section and
        // leaves acompany optional.
        FormView v = view("appremmethod", "1");
        svc.accAppRemTypeSetVisMust(v);
        assertTrue(v.getVisible("emptypromptflex"));
        assertFalse(v.getVisible("propositionflex"));
        assertFalse(must(v, "acompany"));

        // Type 0 shows both the dismissal and proposal sections, hides current info, and makes
        // isremjob and the appointment fields mandatory.
        v = view("appremtype", "0", "appremmethod", "1");
        svc.accAppRemTypeSetVisMust(v);
        assertTrue(v.getVisible("prodismissalflex") && v.getVisible("propositionflex"));
        assertFalse(v.getVisible("currentinfoflex"));
        assertTrue(((EntryGrid) v.getControl("rentryentity")).isMustInput("isremjob"));
        assertTrue(must(v, "apostpattern") && must(v, "aappointtype") && must(v, "acompany") && must(v, "isamainpost"));

        // Type 1 with persource 0 and method 0 hides dismissal, drops isremjob's mandatory flag,
        // and requires post type and cadre category rather than company or org.
        v = view("appremtype", "1", "persource", "0", "appremmethod", "0");
        svc.accAppRemTypeSetVisMust(v);
        assertTrue(v.getVisible("propositionflex") && v.getVisible("currentinfoflex"));
        assertFalse(v.getVisible("prodismissalflex"));
        assertFalse(((EntryGrid) v.getControl("rentryentity")).isMustInput("isremjob"));
        assertTrue(must(v, "apostype") && must(v, "acadrecategory"));
        assertFalse(must(v, "acompany") || must(v, "aorg"));

        // Type 2 keeps only the dismissal section, so post pattern and method become optional.
        v = view("appremtype", "2");
        svc.accAppRemTypeSetVisMust(v);
        assertTrue(v.getVisible("prodismissalflex"));
        assertFalse(v.getVisible("propositionflex"));
        assertTrue(((EntryGrid) v.getControl("rentryentity")).isMustInput("isremjob"));
        assertFalse(must(v, "apostpattern") || must(v, "appremmethod"));
    }

    @Test
    void isAcrMustInputRecEnterAndREntryVisible() {
        // isacrpersonnel is shown and mandatory for persource 0 with type 1; both are withdrawn
        // once the type becomes 0.
        FormView v = view("persource", "0", "appremtype", "1");
        svc.setIsAcrMustInput(v);
        assertTrue(v.getVisible("isacrpersonnel") && must(v, "isacrpersonnel"));
        v.getModel().setValue("appremtype", "0");
        svc.setIsAcrMustInput(v);
        assertFalse(v.getVisible("isacrpersonnel") || must(v, "isacrpersonnel"));

        // Without showFormBy rec the view is left alone: bar_save visibility stays null and
        // appremtype gets no combo items. With rec, save is hidden and appremtype offers only 0
        // and 1.
        svc.isRecEnter(v);
        assertNull(v.getVisible("bar_save"));
        assertTrue(((ComboEdit) v.getControl("appremtype")).getComboItems().isEmpty());
        FormShowParameter p = new FormShowParameter();
        p.setFormId(REG);
        p.setCustomParam("showFormBy", "rec");
        FormView r = FormView.open(p);
        svc.isRecEnter(r);
        assertFalse(r.getVisible("bar_save"));
        assertEquals(List.of("0", "1"), ((ComboEdit) r.getControl("appremtype")).getComboItems().stream()
                .map(ComboItem::getValue).collect(Collectors.toList()));

        // Row 0 with pattern 0 shows standard position and job but not position. Setting row 1 to
        // pattern 1 swaps job and position visibility, although row 0 still holds 0.
        r.getModel().batchCreateNewEntryRow("rentryentity", 2);
        r.getModel().setValue("rpostpattern", "0", 0);
        svc.rEntryEntityVisible(r);
        assertTrue(r.getVisible("rstposition") && r.getVisible("rjob"));
        assertFalse(r.getVisible("rposition"));
        r.getModel().setValue("rpostpattern", "1", 1);
        svc.rEntryEntityVisible(r);
        assertTrue(r.getVisible("rstposition") && r.getVisible("rposition"));
        assertFalse(r.getVisible("rjob"));
    }

    @Test
    void crossValidate() {
        Store.put("hpfs_chgrecord", "person", 1L, "status", "pending");
        Store.put("hpfs_chgrecord", "person", 2L, "status", "stopped");
        DynamicObject emp = named("E");
        emp.set("person", named("P"));
        FormView v = view();
        // Through a view, a third argument of 1 passes, while 2 with two further ids fails and
        // adds one error notification. The OperationResult overload records the error in the
        // result instead, marking it unsuccessful with the same message text.
        assertTrue(svc.crossValidate(v, emp, 1L, null, null));
        assertFalse(svc.crossValidate(v, emp, 2L, 3L, 4L));
        assertEquals(1, v.getErrorNotifications().size());
        OperationResult res = new OperationResult();
        res.setSuccess(true);
        assertTrue(svc.crossValidate(res, emp, 1L, null, null));
        assertFalse(res.isSuccess());
        assertEquals(v.getErrorNotifications().get(0), res.getAllErrorInfo().get(0).getMessage());
    }

    /**
     * With apostpattern 2, each appointment row contributes company, org and job names, and every
     * row ends with a semicolon.
     */
    @Test
    void positionNames() {
        DynamicObject reg = new DynamicObject(new DynamicObjectType(REG));
        reg.set("apostpattern", "2");
        DynamicObject c1 = named("C1"), o1 = named("O1");
        row(reg, "aentryentity", "acompany", c1, "aorg", o1, "ajob", named("J1"));
        row(reg, "aentryentity", "acompany", named("C2"), "aorg", named("O2"), "ajob", named("J2"));
        assertEquals("C1O1J1;C2O2J2;", svc.generateAPositionName(reg));
        row(reg, "rentryentity", "rcompany", c1, "rorg", o1, "rpostpattern", "1", "rposition", named("P1"));
        row(reg, "rentryentity", "rcompany", c1, "rorg", o1, "rpostpattern", "1", "rposition", named("P2"),
                "rcadrecategory", named("K"));
        row(reg, "rentryentity", "rcompany", named("C9"), "rorg", o1, "rpostpattern", "1", "rposition", named("P9"),
                "isremjob", "0");
        // Removal rows sharing C1 and O1 collapse to one prefix, with positions joined by 、 and a
        // cadre category added in parentheses; the C9 row, marked isremjob 0, is left out.
        assertEquals("C1O1P1、P2(K)", svc.generatePositionName(reg, "rentryentity"));
        row(reg, "ientryentity", "icompany", c1, "iorg", o1, "ipostpattern", "0", "istposition", named("S1"));
        // An ientry row with pattern 0 uses the standard position; a null apostpattern then makes
        // the appointment name null.
        assertEquals("C1O1S1", svc.generatePositionName(reg, "ientryentity"));
        reg.set("apostpattern", null);
        assertNull(svc.generateAPositionName(reg));
    }

    private static FormView filled() {
        // Fills what setFieldsNull should clear: pattern, method, one appointment row, and two
        // removal rows where row 1 has isremjob 0 and row 0 has appointment type 5.
        FormView v = view("apostpattern", "1", "appremmethod", "0");
        v.getModel().batchCreateNewEntryRow("rentryentity", 2);
        v.getModel().batchCreateNewEntryRow("aentryentity", 1);
        v.getModel().setValue("isremjob", "0", 1);
        v.getModel().setValue("rappointtype", 5L, 0);
        return v;
    }

    @Test
    void setFieldsNull() {
        // At first only one enabled appointment type of type 2 exists, since the disabled one does
        // not count. isremjob resets to 1 on both rows, row 0 keeps type 5, and pattern, method
        // and appointment rows are cleared. A second enabled type-2 row makes the call clear
        // rappointtype too.
        Store.put("soecadm_appointtype", "type", "2", "enable", "1");
        Store.put("soecadm_appointtype", "type", "2", "enable", "0");
        Store.put("soecadm_appointtype", "type", "1", "enable", "1");
        FormView one = filled();
        svc.setFieldsNull(one);
        DynamicObjectCollection r = one.getModel().getEntryEntity("rentryentity");
        assertEquals(List.of("1", "1"), List.of(r.get(0).get("isremjob"), r.get(1).get("isremjob")));
        assertEquals(5L, r.get(0).get("rappointtype"));
        assertNull(one.getModel().getValue("apostpattern"));
        assertNull(one.getModel().getValue("appremmethod"));
        assertTrue(one.getModel().getEntryEntity("aentryentity").isEmpty());
        Store.put("soecadm_appointtype", "type", "2", "enable", "1");
        FormView two = filled();
        svc.setFieldsNull(two);
        assertNull(two.getModel().getEntryEntity("rentryentity").get(0).get("rappointtype"));
    }

    @Test
    void recordPages() {
        // A registration points at a person named Zhang and has one record, and a default print
        // template exists for the record form.
        DynamicObject per = Store.put("soecadm_appremper", "type", "1", "name", "Zhang");
        long reg = Store.put(REG, "appremper", per).getLong("id");
        long rec = Store.put("soecadm_appremrec", "appremregid", reg).getLong("id");
        Store.put("bos_printtemplate", "formid", "soecadm_appremrec", "isdefault", "1", "metaid", "TPL");
        FormShowParameter p = new FormShowParameter();
        p.setFormId(REG);
        p.setCustomParam("appremregid", reg);
        FormView v = FormView.open(p);
        // Preview opens the record view in a new main tab, with the record id, template TPL and a
        // caption that includes the person name.
        svc.showAppRemRecPreView(v);
        FormShowParameter pre = v.getShownForms().get(0);
        assertEquals("soecadm_appremrec_view", pre.getFormId());
        assertEquals(ShowType.MainNewTabPage, pre.getOpenStyle().getShowType());
        assertEquals(rec, pre.getCustomParam("id"));
        assertEquals("TPL", pre.getCustomParam("printtplid"));
        assertTrue(pre.getCaption().contains("Zhang"));

        // The first edit call finds no lock; after user 2's modify lock is stored, the second
        // shown form carries already_open_edit_page true while the first lacks it.
        svc.showAppRemRecEditView(v);
        Store.put("bos_mutex", "entity", "soecadm_appremrec", "pk", rec, "op", "modify", "user", 2L);
        svc.showAppRemRecEditView(v);
        BaseShowParameter free = (BaseShowParameter) v.getShownForms().get(1);
        BaseShowParameter locked = (BaseShowParameter) v.getShownForms().get(2);
        assertEquals("soecadm_appremrec", free.getFormId());
        assertEquals(rec, free.getPkId());
        assertEquals(OperationStatus.EDIT, free.getStatus());
        assertNull(free.getCustomParam("already_open_edit_page"));
        assertEquals(true, locked.getCustomParam("already_open_edit_page"));

        p = new FormShowParameter();
        p.setFormId(REG);
        // A registration id with no record makes both calls show nothing.
        p.setCustomParam("appremregid", reg + 99);
        FormView none = FormView.open(p);
        svc.showAppRemRecPreView(none);
        svc.showAppRemRecEditView(none);
        assertTrue(none.getShownForms().isEmpty());
    }

    private static Map<String, Object> m(String primary, long posType, long start) {
        // Only the three keys empSorted reads are present; start is a millisecond offset, so
        // larger means later.
        return Map.of("isprimary", primary, "postype_id", posType, "startdate", new Date(start));
    }

    @Test
    void empSorted() {
        // Primary rows p1 and p2 lead. Among non-primary rows, post type 1010 comes before 1020
        // and a later start comes first, so c at 3 precedes a at 1; x, with post type 1030, is
        // dropped.
        Map<String, Object> a = m("0", 1010L, 1), b = m("0", 1020L, 5), p1 = m("1", 1010L, 9), x = m("0", 1030L, 9),
                c = m("0", 1010L, 3), p2 = m("1", 1020L, 1);
        assertEquals(List.of(p1, p2, c, a, b), svc.empSorted(new ArrayList<>(List.of(a, b, p1, x, c, p2))));
    }

    @Test
    void verifyCertByEmployee() {
        // Only emp has a cadre file with businessstatus 1. other and a null employee pass without
        // a prompt; emp fails and the certification prompt form is shown.
        DynamicObject emp = named("E"), other = named("F");
        emp.set("person", 77L);
        Store.put("soebs_cadrefile", "employee", emp.getLong("id"), "businessstatus", "1");
        Store.put("soebs_cadrefile", "employee", other.getLong("id"), "businessstatus", "0");
        FormView v = view();
        assertTrue(svc.verifyCertByEmployee(v, "app", "obj", other, "save"));
        assertTrue(svc.verifyCertByEmployee(v, "app", "obj", null, "save"));
        assertTrue(v.getShownForms().isEmpty());
        assertFalse(svc.verifyCertByEmployee(v, "app", "obj", emp, "save"));
        assertEquals("soebs_certverifyprompt", v.getShownForms().get(0).getFormId());
    }

    private static long rel(String primary, long posType, long start, String pattern, String field, long id) {
        // Each relation belongs to employee 50 under company 11 and adminorg 12, stores id in the
        // column named by field, and has depemp 600 plus start, e.g. start 1 gives 601.
        return Store.put("hrpi_empposorgrel", "employee", 50L, "isprimary", primary, "postype", posType, "startdate",
                new Date(start), "apositiontype", pattern, field, id, "company", 11L, "adminorg", 12L, "depemp", 600L + start,
                "iscurrentversion", "1", "businessstatus", "1").getLong("id");
    }

    private static List<Object> col(DynamicObjectCollection rows, String... fields) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            // Row i reads fields[i], and every row past the last name reuses it, so one name
            // checks a whole column and several names check a different column per row.
            out.add(rows.get(i).get(fields[Math.min(i, fields.length - 1)]));
        }
        return out;
    }

    @Test
    void initEntryEntity() {
        // 1030 is disabled, which keeps the primary relation with that post type, position 504,
        // out of every result.
        for (long t : new long[]{1010L, 1020L, 1030L}) {
            Store.put("hbss_postype", "id", t, "enable", t == 1030L ? "0" : "1");
        }
        long type = Store.put("soecadm_appointtype", "type", "2", "enable", "1").getLong("id");
        // Relation a is primary at start 0 with position 501, b starts at 1 with job 502, and a
        // standard-position relation starts at 3 with 503. Only a and b get appoint-remove
        // records, and a's record carries cadre category K.
        long a = rel("1", 1010L, 0, "1", "position", 501L), b = rel("0", 1010L, 1, "2", "job", 502L);
        rel("0", 1010L, 3, "0", "stdposition", 503L);
        rel("1", 1030L, 5, "1", "position", 504L);
        DynamicObject k = named("K");
        long rb = Store.put("hrpi_appointremoverel", "empposrel", b, "employee", 50L, "postype", 1010L, "isprimappoint", "0",
                "apositiontype", "2", "jobvid", 502L, "iscurrentversion", "1", "businessstatus", "1", "datastatus", "1").getLong("id");
        long ra = Store.put("hrpi_appointremoverel", "empposrel", a, "employee", 50L, "postype", 1010L, "isprimappoint", "1",
                "apositiontype", "1", "positionvid", 501L, "cadrecat", k, "iscurrentversion", "1", "businessstatus", "1",
                "datastatus", "1").getLong("id");
        DynamicObject emp = new DynamicObject(new DynamicObjectType("hrpi_employee"));
        emp.set("id", 50L);
        FormView v = view("employee", emp, "affairstype", "1");
        var model = v.getModel();

        // Without removal, every enabled relation fills ientry in primary-then-latest-start order:
        // 501, then 503 at start 3, then 502 at 1; depemp 600 comes from start 0.
        svc.initEntryEntity(v, false);
        assertEquals(List.of(501L, 503L, 502L), col(model.getEntryEntity("ientryentity"), "iposition", "istposition", "ijob"));
        assertEquals(List.of("1", "0", "0"), col(model.getEntryEntity("ientryentity"), "isimainpost"));
        assertEquals(600L, model.getEntryEntity("ientryentity").get(0).get("idepemp"));
        assertTrue(model.getEntryEntity("rentryentity").isEmpty());

        // With removal, the standard-position relation, which has no appoint-remove record, drops
        // out of ientry. rentry gets one row per relation id, a then b, with K only on a's row,
        // and each row takes the single enabled type-2 appointment type.
        svc.initEntryEntity(v, true);
        assertEquals(List.of(501L, 502L), col(model.getEntryEntity("ientryentity"), "iposition", "ijob"));
        DynamicObjectCollection r = model.getEntryEntity("rentryentity");
        assertEquals(List.of(a, b), col(r, "rempposorgrelid"));
        assertEquals(k.getLong("id"), r.get(0).getLong("rcadrecategory.id"));
        assertNull(r.get(1).get("rcadrecategory"));
        assertEquals(List.of(type, type), col(r, "rappointtype"));

        // affairstype 0 keeps the same ientry rows but fills rentry with the appoint-remove record
        // ids ra and rb and their depemps 600 and 601.
        model.setValue("affairstype", "0");
        svc.initEntryEntity(v, true);
        assertEquals(List.of(501L, 502L), col(model.getEntryEntity("ientryentity"), "iposition", "ijob"));
        assertEquals(List.of("1", "0"), col(model.getEntryEntity("ientryentity"), "isimainpost"));
        r = model.getEntryEntity("rentryentity");
        assertEquals(List.of(ra, rb), col(r, "rempposorgrelid"));
        assertEquals(List.of(600L, 601L), col(r, "rdepemp"));
    }

    private static long reg(long org, long authOrg, String method, String status) {
        // Saves a registration with one authority row, so org and authorg can differ, as in x,
        // owned by 20 but authorised to 10.
        DynamicObject r = new DynamicObject(new DynamicObjectType(REG));
        r.set("org", org);
        r.set("appremmethod", method);
        r.set("appremstatus", status);
        r.getDynamicObjectCollection("authorityentry").addNew().set("authorg", authOrg);
        return Store.save(REG, r).getLong("id");
    }

    @Test
    void rights() {
        // The registrations differ in one respect each: a is under org 10, c uses method 0, w has
        // status A, and x has authorg 10 under org 20.
        String item = "47150e89000000ac";
        long a = reg(10, 10, "1", "B"), b = reg(20, 20, "1", "B"), c = reg(20, 20, "0", "B"), w = reg(20, 20, "1", "A"),
                x = reg(20, 10, "1", "B");
        // A grant on org 0 lets b, under org 20, pass; that grant is then deleted so that only org
        // 10 is granted.
        Grants.grant(1L, 0L);
        assertTrue(svc.isHasRight(List.of(b), REG, item, null));
        Store.delete(Grants.ENTITY);
        Grants.grant(1L, 10L);
        // x fails with no operation and passes for modify. For modify, a together with b fails as
        // a whole; c, b for delete, and w each pass alone, but w with b fails.
        assertFalse(svc.isHasRight(List.of(x), REG, item, null));
        assertTrue(svc.isHasRight(List.of(x), REG, item, "modify"));
        assertFalse(svc.isHasRight(List.of(a, b), REG, item, "modify"));
        assertTrue(svc.isHasRight(List.of(c), REG, item, "modify"));
        assertTrue(svc.isHasRight(List.of(b), REG, item, "delete"));
        assertTrue(svc.isHasRight(List.of(w), REG, item, "modify"));
        assertFalse(svc.isHasRight(List.of(w, b), REG, item, "modify"));

        // setDataRuleFilters changes the passed filter per operation: after modify with b, a and c
        // match and b does not; after delete with b on a fresh filter, b matches.
        HRBaseServiceHelper h = new HRBaseServiceHelper(REG);
        QFilter nested = new QFilter("id", "=", -1L).or(new QFilter("authorityentry.authorg", "in", List.of(10L)));
        svc.setDataRuleFilters(nested, "modify", List.of(b), h);
        assertTrue(svc.isHasRightByFilter(List.of(a, c), nested, h));
        assertFalse(svc.isHasRightByFilter(List.of(b), nested, h));
        QFilter del = new QFilter("id", "=", -1L).or(new QFilter("authorityentry.authorg", "in", List.of(10L)));
        svc.setDataRuleFilters(del, "delete", List.of(b), h);
        assertTrue(svc.isHasRightByFilter(List.of(b), del, h));
    }
}
