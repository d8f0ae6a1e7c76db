/* Stand-in of the cadre base application's edit form helper: Persons read back from edit forms. */
package kd.sihc.soebs.business.domain.appointeditor;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormPersonFields;

public final class AppointEdiFormHelper {

    private AppointEdiFormHelper() {
    }

    /** One Person per form, read through the form/Person field table; each carries type as its resource. */
    public static List<Person> genPersonObjectByDyn(List<DynamicObject> forms, String type) {
        return forms.stream().map(form -> {
            Person person = AppEdiFormPersonFields.toPerson(form);
            person.setResource(type);
            return person;
        }).collect(Collectors.toList());
    }
}
