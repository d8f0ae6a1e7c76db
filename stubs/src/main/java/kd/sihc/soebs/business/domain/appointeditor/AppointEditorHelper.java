/*
 * Stand-in of the cadre base application's appointment form builder: a Person per field map, with
 * the person's own data read from the store's hrpi_person row.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

public final class AppointEditorHelper {

    private static final HRBaseServiceHelper PERSON_HELPER = new HRBaseServiceHelper("hrpi_person");

    private AppointEditorHelper() {
    }

    /**
     * One Person per map. From the map: personid, billid, resource, curposition (current post),
     * proposition (appointment), prodismiss (removal), appreason. From hrpi_person of personid:
     * name, gender, birthday and workdate (as yyyy.MM), nation, nativeplace, birthplace, health,
     * idcard and resume (the resume text is "" when there is none).
     */
    public static List<Person> getPersonObject(List<Map<String, Object>> personMaps) {
        return personMaps.stream().map(AppointEditorHelper::toPerson).collect(Collectors.toList());
    }

    private static Person toPerson(Map<String, Object> map) {
        Person person = new Person();
        person.setPersonId(toLong(map.get("personid")));
        person.setBillId(toLong(map.get("billid")));
        person.setResource(Objects.toString(map.get("resource"), null));
        person.setXianRenZhiWu(Objects.toString(map.get("curposition"), null));
        person.setNiRenZhiWu(Objects.toString(map.get("proposition"), null));
        person.setNiMianZhiWu(Objects.toString(map.get("prodismiss"), null));
        person.setRenMianLiYou(Objects.toString(map.get("appreason"), null));
        person.setJianLi("");
        DynamicObject row = person.getPersonId() == null ? null : PERSON_HELPER.loadSingle(person.getPersonId());
        if (row != null) {
            person.setXingMing(row.getString("name"));
            person.setXingBie(row.getString("gender"));
            person.setChuShengNianYue(HRDateTimeUtils.format(row.getDate("birthday"), "yyyy.MM"));
            person.setMinZu(row.getString("nation"));
            person.setJiGuan(row.getString("nativeplace"));
            person.setChuShengDi(row.getString("birthplace"));
            person.setCanJiaGongZuoShiJian(HRDateTimeUtils.format(row.getDate("workdate"), "yyyy.MM"));
            person.setJianKangZhuangKuang(row.getString("health"));
            person.setShenFenZheng(row.getString("idcard"));
            person.setJianLi(Objects.toString(row.getString("resume"), ""));
        }
        return person;
    }

    private static Long toLong(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : null;
    }
}
