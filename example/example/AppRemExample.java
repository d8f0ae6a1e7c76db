/*
 * Plays the caller of the library, as the application's form and operation plug-ins would: sets
 * the current user, puts a few rows in the stand-in store, opens the registration form view and
 * calls a handful of jobs, printing what comes back.
 */
package example;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.domain.appointeditor.AppEdiFormDomainServiceImpl;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.formservice.AppRemRegFormService;
import stub.FormView;
import stub.Store;

/**
 * Each step builds on rows that earlier steps stored, so the order of main is what lets the later
 * reads find data.
 */
public class AppRemExample {

    public static void main(String[] args) {
        // The current user is set first, before any row is written or any service is called.
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setUserName("admin");

        // An employee with a full-time primary post and a part-time post, and a cadre record.
        Store.put("hbss_postype", "id", 1010L, "enable", "1");
        // Both post types are stored as enabled (enable "1"). PersonDomainService.getPosType keeps
        // only the ids of enabled post types, and the two relations below use 1010 and 1020.
        Store.put("hbss_postype", "id", 1020L, "enable", "1");
        // The resume opens with a line in the layout that AppRemRegService.buildResumeLine writes:
        // the month with "--", padding, then the text.
        DynamicObject person = Store.put("hrpi_person", "name", "Zhang San", "gender", "M",
                "resume", "2015.07--         Engineer, Plant A");
        DynamicObject employee = Store.put("hrpi_employee", "person", person.getLong("id"));
        long employeeId = employee.getLong("id");
        DynamicObject company = Store.put("haos_company", "name", "Group Co.");
        DynamicObject org = Store.put("haos_adminorg", "name", "Plant A");
        DynamicObject engineer = Store.put("hbpm_position", "name", "Engineer");
        DynamicObject manager = Store.put("hbpm_position", "name", "Manager");
        // This is the primary, full-time relation. apositiontype "1" is PostPatterEnum.POSITION,
        // so the post is named by position (engineer). Its depemp 501 is the one the erman file
        // below points at.
        Store.put("hrpi_empposorgrel", "employee", employeeId, "person", person.getLong("id"), "depemp", 501L,
                "company", company.getLong("id"), "adminorg", org.getLong("id"), "position", engineer.getLong("id"),
                "apositiontype", "1", "postype", 1010L, "isprimary", "1", "startdate", new Date(),
                "iscurrentversion", "1", "businessstatus", "1", "datastatus", "1");
        // This is the part-time relation. apositiontype "2" is PostPatterEnum.JOB, so it carries
        // job 77 and no position, with isprimary "0".
        Store.put("hrpi_empposorgrel", "employee", employeeId, "person", person.getLong("id"), "depemp", 502L,
                "company", company.getLong("id"), "adminorg", org.getLong("id"), "job", 77L,
                "apositiontype", "2", "postype", 1020L, "isprimary", "0", "startdate", new Date(),
                "iscurrentversion", "1", "businessstatus", "1", "datastatus", "1");
        // 86,400,000 ms is one day, so the cadre record ends a day after the run starts.
        Store.put("hrpi_empcadre", "employee", employeeId, "person", person.getLong("id"), "enddate",
                new Date(System.currentTimeMillis() + 86_400_000L), "iscurrentversion", "1");
        // Links depemp 501 to cmpemp 601 under the same org. The last printout shows the depemp
        // and ermanfileid found on the affair.
        Store.put("hspm_ermanfile", "depemp", 501L, "cmpemp", 601L, "org", org.getLong("id"));

        // A registration proposing the post of manager and removing the post of engineer.
        DynamicObject reg = registration(employee, company, org, engineer, manager);
        // The id given by Store.save inside registration keys the name map and the edit form
        // lookup below.
        long regId = reg.getLong("id");

        // The registration form: the current posts of the employee, sorted.
        FormView view = FormView.open("soecadm_appremreg");
        // The employee goes on the model before initEntryEntity, whose ientryentity rows are read
        // back next.
        view.getModel().setValue("employee", employee);
        AppRemRegFormService formService = new AppRemRegFormService();
        formService.initEntryEntity(view, false);
        DynamicObjectCollection posts = view.getModel().getEntryEntity("ientryentity");
        // get(0) needs at least one row; with no current post it throws IndexOutOfBoundsException.
        System.out.println("initEntryEntity: " + posts.size() + " current posts, first depemp "
                + posts.get(0).get("idepemp") + ", main post " + posts.get(0).get("isimainpost"));

        // The registration has an effectdate and an appointment row. So besides apositionname,
        // rpositionname and cpositionname, the map gets resumepositionname when the appointment
        // name is not empty. For example, a month of 2020.01 gives "2020.01--", seven spaces, two
        // spaces, then the name.
        System.out.println("generatePositionName: "
                + new AppRemRegService().generatePositionName(Collections.singletonList(regId)).get(regId));

        new AppEdiFormDomainServiceImpl().updateProcessByAppremSave(reg);
        // get(0) needs an edit form row whose billid equals the registration id; without one it
        // throws.
        DynamicObject form = Store.select("soebs_appediform", new QFilter("billid", "=", regId)).get(0);
        // \R matches any line break, \n or \r\n alike, so each line of notes_tag prints as its own
        // element.
        System.out.println("edit form: proposition " + form.get("proposition") + "; resume "
                + Arrays.toString(form.getString("notes_tag").split("\\R")));

        // The affairs effect flow: an appointment affair due yesterday takes effect.
        Store.put("soecadm_appremaffairs", "source", "2", "validstatus", "1", "affresult", "0", "executenum", 1,
                "employee", employeeId, "hrperson", person.getLong("id"), "affaction", 1010L,
                "aeffectdate", new Date(System.currentTimeMillis() - 86_400_000L));
        AppRemAffairsService affairsService = new AppRemAffairsService();
        // The affair stored just above has validstatus "1" and so passes the filter. due.get(0)
        // below needs at least one due affair.
        DynamicObjectCollection due = affairsService.getNeedAffairsEffectBills(
                new QFilter[]{new QFilter("validstatus", "=", "1")}, true);
        affairsService.deleteBillAffairsEffectAndExecute(due);
        // The affair is read again after execution, so the printout shows what the run wrote
        // rather than the values held in due.
        DynamicObject affair = affairsService.queryBill(due.get(0).getLong("id"));
        System.out.println("effect: " + due.size() + " due affair, affresult " + affair.get("affresult")
                + ", depemp " + affair.get("depemp") + ", ermanfileid " + affair.get("ermanfileid")
                + ", pending person changes " + Store.select("hpfs_chgrecord").size());
    }

    /** Builds and stores the registration with its proposed (a) and removed (r) posts. */
    private static DynamicObject registration(DynamicObject employee, DynamicObject company, DynamicObject org,
                                              DynamicObject removed, DynamicObject proposed) {
        // main passes engineer as removed and manager as proposed, in the order of the parameters.
        DynamicObject reg = new HRBaseServiceHelper("soecadm_appremreg").generateEmptyDynamicObject();
        // persource is "0", not "1", so no outside person (soecadm_appremper) is named; the
        // employee is set below.
        reg.set("persource", "0");
        reg.set("billno", "REG-001");
        reg.set("employee", employee);
        reg.set("effectdate", new Date());
        // apostpattern "1" is PostPatterEnum.POSITION, which fits the aposition set on the
        // appointment row.
        reg.set("apostpattern", "1");
        // aentryentity holds the proposed appointment and rentryentity the removal. These are the
        // entry keys that AppRemRegFormService.generatePositionName is given.
        DynamicObject aRow = reg.getDynamicObjectCollection("aentryentity").addNew();
        aRow.set("acompany", company);
        aRow.set("aorg", org);
        aRow.set("aposition", proposed);
        DynamicObject rRow = reg.getDynamicObjectCollection("rentryentity").addNew();
        rRow.set("rcompany", company);
        rRow.set("rorg", org);
        // rpostpattern "1" likewise names the removed post by rposition.
        rRow.set("rpostpattern", "1");
        rRow.set("rposition", removed);
        rRow.set("isremjob", "1");
        // Returns the stored object, whose id main reads next.
        return Store.save("soecadm_appremreg", reg);
    }
}
