/* Stand-in of the cadre base application's appointment edit form service: writes a Person onto a form. */
package kd.sihc.soebs.business.domain.approvalform;

import java.time.LocalDate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

public class AppEdiFormDomainService {

    /** The form with the Person's values written through the form/Person field table. */
    public DynamicObject buildProcessAppEdiFormDyn(Person person, DynamicObject form) {
        AppEdiFormPersonFields.toForm(person, form);
        return form;
    }

    /**
     * Sets the form's age (yeardis) from the Person's birth month ("yyyy", "yyyyMM" or "yyyy.MM"):
     * whole years reached by today. Does nothing without a Person or a birth year; type (the
     * form's source kind) does not change it.
     */
    public static void setDaoLingInfoFromLrmx(DynamicObject form, Person person, String type) {
        String birth = person == null || person.getChuShengNianYue() == null
                ? "" : person.getChuShengNianYue().replaceAll("\\D", "");
        if (birth.length() < 4) {
            return;
        }
        LocalDate today = LocalDate.now();
        int age = today.getYear() - Integer.parseInt(birth.substring(0, 4));
        if (birth.length() >= 6 && Integer.parseInt(birth.substring(4, 6)) > today.getMonthValue()) {
            age--;
        }
        form.set("yeardis", String.valueOf(age));
    }
}
