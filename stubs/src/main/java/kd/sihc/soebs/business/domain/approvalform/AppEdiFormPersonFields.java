/*
 * Stand-in part of the cadre base application: the one table pairing each appointment edit form
 * field (soebs_appediform) with the Person property it holds, used in both directions.
 */
package kd.sihc.soebs.business.domain.approvalform;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

public final class AppEdiFormPersonFields {

    private static final List<Pair<?>> PAIRS = List.of(
            text("username", Person::getXingMing, Person::setXingMing),
            text("gender", Person::getXingBie, Person::setXingBie),
            text("birthdate", Person::getChuShengNianYue, Person::setChuShengNianYue),
            text("nation", Person::getMinZu, Person::setMinZu),
            text("nativeplace", Person::getJiGuan, Person::setJiGuan),
            text("birthplace", Person::getChuShengDi, Person::setChuShengDi),
            text("workdate", Person::getCanJiaGongZuoShiJian, Person::setCanJiaGongZuoShiJian),
            text("heacondition", Person::getJianKangZhuangKuang, Person::setJianKangZhuangKuang),
            text("proprofession", Person::getZhuanYeJiShuZhiWu, Person::setZhuanYeJiShuZhiWu),
            text("specialty", Person::getShuXiZhuanYeYouHeZhuanChang, Person::setShuXiZhuanYeYouHeZhuanChang),
            text("fulltimedu", Person::getQuanRiZhiJiaoYu_XueLi, Person::setQuanRiZhiJiaoYu_XueLi),
            text("fulltimedegr", Person::getQuanRiZhiJiaoYu_XueWei, Person::setQuanRiZhiJiaoYu_XueWei),
            text("fullschooledu", Person::getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi,
                    Person::setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi),
            text("fullschooldegr", Person::getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi,
                    Person::setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi),
            text("inserviceedu", Person::getZaiZhiJiaoYu_XueLi, Person::setZaiZhiJiaoYu_XueLi),
            text("inserviceedr", Person::getZaiZhiJiaoYu_XueWei, Person::setZaiZhiJiaoYu_XueWei),
            text("inschooledu", Person::getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi,
                    Person::setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi),
            text("inschooledr", Person::getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi,
                    Person::setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi),
            text("curposition", Person::getXianRenZhiWu, Person::setXianRenZhiWu),
            text("rewandpun", Person::getJiangChengQingKuang, Person::setJiangChengQingKuang),
            text("assreasons", Person::getNianDuKaoHeJieGuo, Person::setNianDuKaoHeJieGuo),
            text("idcard", Person::getShenFenZheng, Person::setShenFenZheng),
            text("proposition", Person::getNiRenZhiWu, Person::setNiRenZhiWu),
            text("proremposition", Person::getNiMianZhiWu, Person::setNiMianZhiWu),
            text("notes_tag", Person::getJianLi, Person::setJianLi),
            text("appremreasons", Person::getRenMianLiYou, Person::setRenMianLiYou),
            id("personid", Person::getPersonId, Person::setPersonId),
            id("billid", Person::getBillId, Person::setBillId));

    private AppEdiFormPersonFields() {
    }

    /** Writes each paired property the Person holds onto the form; a property it lacks (null) leaves the field as it is. */
    public static void toForm(Person person, DynamicObject form) {
        PAIRS.forEach(pair -> pair.write(person, form));
    }

    /** A Person holding each paired field of the form (ids absent from the form stay null). */
    public static Person toPerson(DynamicObject form) {
        Person person = new Person();
        PAIRS.forEach(pair -> pair.read(form, person));
        return person;
    }

    private static Pair<String> text(String field, Function<Person, String> getter, BiConsumer<Person, String> setter) {
        return new Pair<>(field, getter, setter, DynamicObject::getString);
    }

    private static Pair<Long> id(String field, Function<Person, Long> getter, BiConsumer<Person, Long> setter) {
        return new Pair<>(field, getter, setter, (form, name) -> form.get(name) == null ? null : form.getLong(name));
    }

    private record Pair<T>(String field, Function<Person, T> getter, BiConsumer<Person, T> setter,
                           BiFunction<DynamicObject, String, T> reader) {

        void write(Person person, DynamicObject form) {
            T value = getter.apply(person);
            if (value != null) {
                form.set(field, value);
            }
        }

        void read(DynamicObject form, Person person) {
            setter.accept(person, reader.apply(form, field));
        }
    }
}
