/*
 * Keeps the appointment edit form records (entity soebs_appediform) in step with appointment
 * registration bills, either when a bill is saved or when its positions, resume or status change.
 * A save is routed by the bill's persource value: "0" builds the form from generated Person data
 * checked against the person's current cadre version, and "1" fills it from a cached parsed
 * Person, from the outsider's own existing form, or from the bill alone. Each path loads the
 * matching form by bill id, then updates it or creates one, and always rebuilds org and authority
 * rows from the bill. Fields named in a form's modfieldjson text count as hand-edited and are not
 * overwritten by the refresh paths.
 */
package kd.sihc.soecadm.business.domain.appointeditor;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.util.DateUtils;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemGenAppointEditorService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.common.enums.appremreg.AppRemUpdateSourceEnum;

public class AppEdiFormDomainServiceImpl implements AppEdiFormConstants {

    private static final Log logger = LogFactory.getLog(AppEdiFormDomainServiceImpl.class);
    /**
     * Collaborators live in static fields, so every instance of this class shares the same helper
     * objects.
     */
    private static final AppRemGenAppointEditorService appointEditorService =
            new AppRemGenAppointEditorService();

    private static final AppEdiFormDomainService appEdiFormDomainService =
            new AppEdiFormDomainService();

    private static final AppRemRegQueryService appRemRegQueryService = new AppRemRegQueryService();

    private static final AppRemRegService appRemRegService = new AppRemRegService();

    /**
     * Every load, save and update in this class goes through this helper, bound to the
     * soebs_appediform entity.
     */
    private static final HRBaseServiceHelper appEdiFormService =
            HRBaseServiceHelper.create("soebs_appediform");

    /**
     * 审批单保存时，相应任免编辑表中的对应记录
     * @param appRemReg
     */
    public void updateProcessByAppremSave(final DynamicObject appRemReg) {
        Long appRemId = appRemReg.getLong("id");
        logger.info("AppEdiFormDomainServiceImpl updateProcessByAppremSave appRemRegId: {}", appRemId);
        // The bill is re-read by id, so its entries (authority, appointment, removal) come from
        // the query result; the persource routing below still reads the object that was passed in.
        final DynamicObject[] appRemRegs = appRemRegQueryService.getAppRemRegInfos(Collections.singletonList(appRemId));
        if (appRemRegs == null || appRemRegs.length == 0) {
            return;
        }
        // The two checks are independent; a persource value other than "0" or "1" writes nothing.
        if (HRStringUtils.equals("0", appRemReg.getString("persource"))) {
            handleInner(appRemId, appRemRegs);
        }
        if (HRStringUtils.equals("1", appRemReg.getString("persource"))) {
            handleOuter(appRemId, appRemRegs);
        }
    }

    /**
     * 处理干部数据
     *
     * @param appRemRegs
     */
    private void handleInner(final Long appRemId, final DynamicObject[] appRemRegs) {
        // Only one id was queried, so the first element is the bill being saved.
        DynamicObject appRemRegDb = appRemRegs[0];
        final List<Person> personList = getPerson(appRemRegs);
        logger.info("handleInner personInfo:{}", personList);
        // getPerson returns an empty list when the bill is finished or when no cadre current
        // version exists for a bill that is still open, and then no form is written.
        if (CollectionUtils.isEmpty(personList)) {
            return;
        }
        QFilter appremBillIdFilter = new QFilter("billid", "=", appRemId);
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter resourceFilter = new QFilter("resource", "=", "1");
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        // Four filters together select the form for this bill; a null result sends control to the
        // create branch below.
        DynamicObject appEdiForm = appEdiFormService.loadDynamicObject(new QFilter[]{appremBillIdFilter,
                dataStatusFilter, resourceFilter, dataVerTypeFilter});
        if (Objects.nonNull(appEdiForm)) {
            logger.info("AppEdiFormDomainServiceImpl handleInner resultId:{}", appEdiForm.get("id"));
            // The form is rebuilt from the first Person only, since a single bill yields the
            // person list.
            final DynamicObject appEdiFormReturn = appEdiFormDomainService.buildProcessAppEdiFormDyn(personList.get(0), appEdiForm);
            appEdiFormReturn.set("org", appRemRegDb.get("org"));
            DynamicObjectCollection authColl = appRemRegDb.getDynamicObjectCollection("authorityentry");
            // Authority rows are replaced as a whole with the bill's rows; when the bill has none,
            // the existing rows and useauthorg are left unchanged on update.
            if (CollectionUtils.isNotEmpty(authColl)) {
                appEdiFormReturn.set("useauthorg", "1");
                DynamicObjectCollection auths = appEdiFormReturn.getDynamicObjectCollection("authorityentry");
                auths.clear();
                authColl.forEach(authCol -> {
                    DynamicObject auth = auths.addNew();
                    auth.set("authorg", authCol.get("authorg"));
                });
            }
            appEdiFormService.updateOne(appEdiFormReturn);
        } else {
            // A new form gets the same four key values (resource, billid, datavertype, datastatus)
            // that the lookup above filters on, so the next save of this bill finds and updates it
            // instead of creating another.
            DynamicObject appEdiFormNew = appEdiFormService.generateEmptyDynamicObject();
            appEdiFormNew.set("resource", "1");
            appEdiFormNew.set("billid", appRemId);
            appEdiFormNew.set("billno", appRemRegDb.getString("billno"));
            appEdiFormNew.set("appremstatus", appRemRegDb.getString("appremstatus"));
            appEdiFormNew.set("datavertype", "1");
            appEdiFormNew.set("datastatus", "1");
            final Date nowDate = new Date();
            appEdiFormNew.set("createtime", nowDate);
            appEdiFormNew.set("modifytime", nowDate);
            appEdiFormNew.set("status", "C");
            appEdiFormNew.set("enable", "1");
            appEdiFormNew.set("persource", "0");
            appEdiFormNew.set("employeeid", appRemRegDb.getLong("employee.id"));
            appEdiFormNew.set("creator", RequestContext.get().getCurrUserId());
            appEdiFormNew.set("modifier", RequestContext.get().getCurrUserId());
            DynamicObject appEdiFormNewRetReturn = appEdiFormDomainService.buildProcessAppEdiFormDyn(personList.get(0), appEdiFormNew);
            // isedit and org are set after buildProcessAppEdiFormDyn, so these values are the ones
            // saved whatever the build step put there.
            appEdiFormNewRetReturn.set("isedit", "1");
            appEdiFormNewRetReturn.set("org", appRemRegDb.get("org"));
            DynamicObjectCollection authColl = appRemRegDb.getDynamicObjectCollection("authorityentry");
            if (CollectionUtils.isNotEmpty(authColl)) {
                appEdiFormNewRetReturn.set("useauthorg", "1");
                DynamicObjectCollection auths = appEdiFormNewRetReturn.getDynamicObjectCollection("authorityentry");
                auths.clear();
                authColl.forEach(authCol -> {
                    DynamicObject auth = auths.addNew();
                    auth.set("authorg", authCol.get("authorg"));
                });
            } else {
                // Unlike the update branch, a new form always gets an explicit useauthorg value.
                appEdiFormNewRetReturn.set("useauthorg", "0");
            }
            appEdiFormService.saveOne(appEdiFormNewRetReturn);
        }
    }

    /**
     * 处理非干部数据
     *
     * @param appRemRegs
     */
    private void handleOuter(final Long appRemId, final DynamicObject[] appRemRegs) {
        DynamicObject appRemRegDb = appRemRegs[0];
        QFilter appremBillIdFilter = new QFilter("billid", "=", appRemId);
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter cadreResourceFilter = new QFilter("resource", "=", "1");
        QFilter outResourceFilter = new QFilter("resource", "=", "2");
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        // Matches any form whose outsider is the bill's appremper, regardless of bill, and is used
        // with the resource "2" filter to find that person's existing form.
        QFilter outsiderFilter = new QFilter("outsider", "=", appRemRegDb.getLong("appremper.id"));
        Person urlPerson = null;
        DynamicObject outAppEdiForm = null;
        IHRAppCache appCache = HRAppCache.get("soecadm");
        // 读取缓存，获取person信息
        String personStrFromAttach = (String) appCache.get("personCache" + appRemRegDb.getString("billno"), String.class);
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("soecadm_appremreg",
                appRemId, "attachapprempanelap");
        // With an attachment present, only the cached Person is used and the outsider's existing
        // form is never loaded; without one, only the outsider's form is looked up.
        if (CollectionUtils.isNotEmpty(attachments)) {
            if (HRStringUtils.isNotEmpty(personStrFromAttach)) {
                logger.info("AppEdiFormDomainServiceImpl handleOuter personStrFromAttach:{}", personStrFromAttach);
                urlPerson = SerializationUtils.fromJsonString(personStrFromAttach, Person.class);
                // The entry is removed once read, so a later save with the attachment still
                // present but no fresh cache finds nothing: urlPerson and outAppEdiForm both stay
                // null, and only the bill-derived fields are refreshed.
                appCache.remove("personCache" + appRemRegDb.getString("billno"));
            } else {
                logger.info("AppEdiFormDomainServiceImpl handleOuter personStrFromAttach cache is empty");
            }
        } else {
            outAppEdiForm = appEdiFormService.loadDynamicObject(new QFilter[]{outsiderFilter, dataStatusFilter,
                    outResourceFilter, dataVerTypeFilter});
        }
        // The bill's own form is always looked up with resource "1", separately from the
        // outsider's resource "2" form.
        DynamicObject appEdiForm = appEdiFormService.loadDynamicObject(new QFilter[]{appremBillIdFilter,
                dataStatusFilter, cadreResourceFilter, dataVerTypeFilter});
        if (Objects.nonNull(appEdiForm)) {
            logger.info("AppEdiFormDomainServiceImpl handleOuter resultId:{}", appEdiForm.get("id"));
            // Header fields are set after updateOuterField because copying from the outsider's
            // form brings over that form's billid, resource, status and similar values, which must
            // be replaced with this bill's.
            DynamicObject appEdiFormReturn = updateOuterField(appRemRegDb, urlPerson, outAppEdiForm, appEdiForm);
            appEdiFormReturn.set("resource", "1");
            appEdiFormReturn.set("billid", appRemId);
            appEdiFormReturn.set("billno", appRemRegDb.getString("billno"));
            appEdiFormReturn.set("appremstatus", appRemRegDb.getString("appremstatus"));
            appEdiFormReturn.set("datavertype", "1");
            appEdiFormReturn.set("datastatus", "1");
            final Date nowDate = new Date();
            appEdiFormReturn.set("modifytime", nowDate);
            appEdiFormReturn.set("status", "C");
            appEdiFormReturn.set("enable", "1");
            appEdiFormReturn.set("persource", "1");
            appEdiFormReturn.set("isedit", "1");
            appEdiFormReturn.set("modifier", RequestContext.get().getCurrUserId());
            appEdiFormReturn.set("org", appRemRegDb.get("org"));
            DynamicObjectCollection authColl = appRemRegDb.getDynamicObjectCollection("authorityentry");
            if (CollectionUtils.isNotEmpty(authColl)) {
                appEdiFormReturn.set("useauthorg", "1");
                DynamicObjectCollection auths = appEdiFormReturn.getDynamicObjectCollection("authorityentry");
                auths.clear();
                authColl.forEach(authCol -> {
                    DynamicObject auth = auths.addNew();
                    auth.set("authorg", authCol.get("authorg"));
                });
            }
            appEdiFormService.updateOne(appEdiFormReturn);
        } else {
            // Creation follows the same field order as the update branch, and also stamps
            // createtime and creator.
            DynamicObject appEdiFormNew = appEdiFormService.generateEmptyDynamicObject();
            DynamicObject appEdiFormReturn = updateOuterField(appRemRegDb, urlPerson, outAppEdiForm, appEdiFormNew);
            appEdiFormReturn.set("resource", "1");
            appEdiFormReturn.set("billid", appRemId);
            appEdiFormReturn.set("billno", appRemRegDb.getString("billno"));
            appEdiFormReturn.set("appremstatus", appRemRegDb.getString("appremstatus"));
            appEdiFormReturn.set("datavertype", "1");
            appEdiFormReturn.set("datastatus", "1");
            final Date nowDate = new Date();
            appEdiFormReturn.set("createtime", nowDate);
            appEdiFormReturn.set("modifytime", nowDate);
            appEdiFormReturn.set("status", "C");
            appEdiFormReturn.set("enable", "1");
            appEdiFormReturn.set("persource", "1");
            appEdiFormReturn.set("isedit", "1");
            appEdiFormReturn.set("creator", RequestContext.get().getCurrUserId());
            appEdiFormReturn.set("modifier", RequestContext.get().getCurrUserId());
            appEdiFormReturn.set("org", appRemRegDb.get("org"));
            DynamicObjectCollection authColl = appRemRegDb.getDynamicObjectCollection("authorityentry");
            if (CollectionUtils.isNotEmpty(authColl)) {
                appEdiFormReturn.set("useauthorg", "1");
                DynamicObjectCollection auths = appEdiFormReturn.getDynamicObjectCollection("authorityentry");
                auths.clear();
                authColl.forEach(authCol -> {
                    DynamicObject auth = auths.addNew();
                    auth.set("authorg", authCol.get("authorg"));
                });
            } else {
                appEdiFormReturn.set("useauthorg", "0");
            }
            // The copy from the outsider's form can carry its modfieldjson; clearing it means the
            // new form starts with no fields marked as hand-edited.
            appEdiFormReturn.set("modfieldjson", null);
            appEdiFormService.saveOne(appEdiFormReturn);
        }

    }

    /**
     * 组装非干部的参数
     *
     * @param appRemRegDb
     * @param outAppEdiForm
     * @param appEdiForm
     */
    private DynamicObject updateOuterField(final DynamicObject appRemRegDb,
                                  Person urlPerson, DynamicObject outAppEdiForm, DynamicObject appEdiForm) {
        if (Objects.nonNull(urlPerson)) {
            // 获取到了url上传过来的解析数据,一次性处理
            appEdiForm = appEdiFormDomainService.buildProcessAppEdiFormDyn(urlPerson, appEdiForm);
        } else if (Objects.nonNull(outAppEdiForm)) {
            logger.info("AppEdiFormDomainServiceImpl updateOuterField outAppEdiFormId：{}", outAppEdiForm.get("id"));
            // The copy skips id and createtime so the target keeps its own identity and creation
            // time.
            final Set<String> ignoreFields = Sets.newHashSetWithExpectedSize(16);
            ignoreFields.add("id");
            ignoreFields.add("createtime");
            // 0 marks "no creator to restore"; a freshly generated form has no creator id, so the
            // creator copied from the source stays (handleOuter then sets the current user).
            Long creatorId = 0L;
            if (HRStringUtils.isNotEmpty(appEdiForm.getString("creator.id"))) {
                creatorId = Long.valueOf(appEdiForm.getString("creator.id"));
                logger.info("AppEdiFormDomainService updateOuterField appEdiForm creator:{}", creatorId);

            }

            HRDynamicObjectUtils.copy(outAppEdiForm, appEdiForm, ignoreFields);
            if (0L != creatorId) {
                // The copy overwrites creator, so the saved id is reloaded as a bos_user object
                // and put back after the copy.
                appEdiForm.set("creator", new HRBaseServiceHelper("bos_user").queryOne(creatorId));

            }
            logger.info("AppEdiFormDomainServiceImpl updateOuterField appEdiFormId：{}", appEdiForm.get("id"));
        }
        appEdiForm.set("username", appRemRegDb.get("appremper.name"));
        appEdiForm.set("telephone", appRemRegDb.get("appremper.telephone"));
        appEdiForm.set("idcard", appRemRegDb.get("appremper.idcard"));
        appEdiForm.set("gender", appRemRegDb.getString("appremper.gender.name"));
        appEdiForm.set("yeardis", appRemRegDb.getString("appremper.age"));
        appEdiForm.set("nation", appRemRegDb.get("appremper.nation.name"));
        appEdiForm.set("fulltimedu", appRemRegDb.get("appremper.higedu.name"));
        appEdiForm.set("outsider", appRemRegDb.get("appremper"));
        // Current position fields are always blanked for this path, whatever the source supplied.
        appEdiForm.set("curposition", "");
        appEdiForm.set("oldcurposition", "");
        // 拟任免职务
        final Long appRemRegId = appRemRegDb.getLong("id");
        final Map<Long, Map<String, String>> nameMaps = appRemRegService.generatePositionName(Lists.newArrayList(appRemRegId));
        logger.info("AppEdiFormDomainServiceImpl updateOuterField nameMaps: {}", nameMaps);
        // When the position-name map has no entry for this bill, proposition and proremposition
        // keep the values from the build or copy step.
        if (nameMaps != null && nameMaps.get(appRemRegId) != null) {
            final Map<String, String> nameMap = nameMaps.get(appRemRegId);
            appEdiForm.set("proposition", nameMap.get("apositionname"));
            appEdiForm.set("proremposition", nameMap.get("rpositionname"));
        }
        appEdiForm.set("appremreasons", getApptReason(appRemRegDb));
        // urlPerson is passed even when it is null, together with the fixed value "2".
        AppEdiFormDomainService.setDaoLingInfoFromLrmx(appEdiForm, urlPerson, "2");
        return appEdiForm;
    }


    /**
     * 获取拟任免人员数据
     * @param appRemRegs
     * @return
     */
    private List<Person> getPerson(final DynamicObject[] appRemRegs) {
        // genPersonList yields one Person per bill; each Person carries the bill id and person id
        // used below.
        final List<Person> genPersonList = appointEditorService.genPersonList(appRemRegs);
        // Ids of bills whose validstatus is "1" or "2" (see isFinish); their persons are dropped
        // from the cadre-version result.
        List<Long> finishIds = Arrays.stream(appRemRegs).filter(this::isFinish).map(appRem -> appRem.getLong("id"))
                .collect(Collectors.toList());
        final QFilter cadreCurVerQFilter = getCadreCurVerQFilter(appRemRegs);
        final DynamicObject[] cadreCurVers =
                appEdiFormService.loadDynamicObjectArray(cadreCurVerQFilter.toArray());
        // With no cadre current version at all, the generated list is returned unfiltered,
        // including persons of finished bills.
        if (HRArrayUtils.isNotEmpty(cadreCurVers)) {
            final List<Person> personCadreList = Lists.newArrayListWithCapacity(16);
            Map<Long, DynamicObject> cadreMap = new HashMap<>(16);
            if (HRArrayUtils.isNotEmpty(cadreCurVers)) {
                // Keyed by personid; Collectors.toMap throws IllegalStateException if two loaded
                // versions share a personid, so at most one current version per person is
                // expected.
                cadreMap = Arrays.stream(cadreCurVers).collect(Collectors.toMap(dyn -> dyn.getLong("personid"), dyn -> dyn));
            }
            // Example: bills A (open, person 1) and B (finished, person 2) with current versions
            // for both give one Person, built from person 1's version; B is skipped by finishIds.
            for (Person person : genPersonList) {
                final Long billId = person.getBillId();
                final Long personId = person.getPersonId();
                // 审批已完成或没有对应干部当前版本的人员跳过
                if (finishIds.contains(billId) || !cadreMap.containsKey(personId)) {
                    continue;
                }
                final DynamicObject cadreDyn = cadreMap.get(personId);
                // Live values from the generated Person are written into the loaded cadre version
                // only in memory; getPerson never saves cadreDyn and uses it only to build the
                // Person below.
                setRealTimeField(cadreDyn, person);
                final List<Person> people = AppointEdiFormHelper.genPersonObjectByDyn(Collections.singletonList(cadreDyn), "3");
                final Person cadrePerson = people.get(0);
                // The rebuilt Person takes its position and resume fields from the generated
                // Person rather than from the stored version.
                cadrePerson.setXianRenZhiWu(person.getXianRenZhiWu());
                cadrePerson.setNiRenZhiWu(person.getNiRenZhiWu());
                cadrePerson.setNiMianZhiWu(person.getNiMianZhiWu());
                cadrePerson.setJianLi(person.getJianLi());
                personCadreList.add(cadrePerson);
            }
            return personCadreList;
        } else {
            return genPersonList;
        }
    }

    /**
     * 审批完成
     * @param appRemReg
     * @return
     */
    private boolean isFinish(DynamicObject appRemReg){
        // Any other value, including null, counts as not finished.
        String validStatus = appRemReg.getString("validstatus");
        return HRStringUtils.equals("1",validStatus) || HRStringUtils.equals("2",validStatus);
    }
    private QFilter getCadreCurVerQFilter(final DynamicObject[] appRemRegs) {
        // One person id per bill, taken from employee.person.id; repeats are harmless inside the
        // "in" filter.
        final List<Long> persons = Arrays.stream(appRemRegs)
                .map(dyn -> dyn.getLong("employee.person.id")).collect(Collectors.toList());
        QFilter personFilter = new QFilter("personid", "in", persons);
        personFilter.and(new QFilter("resource", "=", "0"));
        personFilter.and(new QFilter("isedit", "=", "1"));
        personFilter.and(new QFilter("datavertype", "=", "1"));
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        personFilter.and(dataStatusFilter);
        return personFilter;
    }

    /**
     * 设置任免表 实时字段
     * @param cadreDyn
     * @param person
     */
    public void setRealTimeField(final DynamicObject cadreDyn, final Person person) {
        // Each guarded field is overwritten only when modfieldjson is empty or does not contain
        // the field key; the check is a plain substring test. Example: modfieldjson
        // "gender,workdate" keeps gender and workdate but overwrites heacondition, proprofession
        // and the rest.
        final String modJson = cadreDyn.getString("modfieldjson");
        // Unguarded fields here are always refreshed from the Person, whatever modfieldjson holds.
        cadreDyn.set("username", person.getXingMing());
        if (StringUtils.isEmpty(modJson) || !modJson.contains("gender")) {
            cadreDyn.set("gender", person.getXingBie());
        }
        cadreDyn.set("birthdate", person.getChuShengNianYue());
        cadreDyn.set("nation", person.getMinZu());
        cadreDyn.set("nativeplace", person.getJiGuan());
        cadreDyn.set("birthplace", person.getChuShengDi());
        if (StringUtils.isEmpty(modJson) || !modJson.contains("workdate")) {
            cadreDyn.set("workdate", person.getCanJiaGongZuoShiJian());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("heacondition")) {
            cadreDyn.set("heacondition", person.getJianKangZhuangKuang());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("proprofession")) {
            cadreDyn.set("proprofession", person.getZhuanYeJiShuZhiWu());
        }
        cadreDyn.set("specialty", person.getShuXiZhuanYeYouHeZhuanChang());
        cadreDyn.set("fulltimedu", person.getQuanRiZhiJiaoYu_XueLi());
        cadreDyn.set("fulltimedegr", person.getQuanRiZhiJiaoYu_XueWei());
        cadreDyn.set("fullschooledu", person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        cadreDyn.set("fullschooldegr", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        cadreDyn.set("inserviceedu", person.getZaiZhiJiaoYu_XueLi());
        cadreDyn.set("inserviceedr", person.getZaiZhiJiaoYu_XueWei());
        cadreDyn.set("inschooledu", person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        cadreDyn.set("inschooledr", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        // oldcurposition 与现任职务不一致时，以现任职务回填当前职务
        String oldCurPosition = cadreDyn.getString("oldcurposition");
        // This branch ignores modfieldjson. Example: oldcurposition "A" and getXianRenZhiWu "B"
        // set curposition to "B" even if curposition is marked edited; with both "B" and the mark
        // present, curposition is left unchanged.
        if (StringUtils.isNotEmpty(oldCurPosition) && !oldCurPosition.equals(person.getXianRenZhiWu())) {
            cadreDyn.set("curposition", person.getXianRenZhiWu());
        } else if (StringUtils.isEmpty(modJson) || !modJson.contains("curposition")) {
            cadreDyn.set("curposition", person.getXianRenZhiWu());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("rewandpun")) {
            cadreDyn.set("rewandpun", person.getJiangChengQingKuang());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("assreasons")) {
            cadreDyn.set("assreasons", person.getNianDuKaoHeJieGuo());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("idcard")) {
            cadreDyn.set("idcard", person.getShenFenZheng());
        }
    }

    /**
     * 获取任免理由
     * @param appRemReg
     * @return
     */
    private String getApptReason(final DynamicObject appRemReg){
        // Returns a reason only in two cases: exactly one appointment entry with a non-empty
        // reason, or no appointment entries and exactly one removal entry with a non-empty reason.
        // Two appointment entries, or one with an empty reason, give "" even when a removal entry
        // exists.
        DynamicObjectCollection aEntryEntity = appRemReg.getDynamicObjectCollection("aentryentity");
        DynamicObjectCollection rEntryEntity = appRemReg.getDynamicObjectCollection("rentryentity");
        if(!HRCollUtil.isEmpty(aEntryEntity) && aEntryEntity.size() == 1){
            for(DynamicObject entry : aEntryEntity){
                String reason = entry.getString("aapptreasongroup.name");
                if(HRStringUtils.isNotEmpty(reason)){
                    return reason;
                }
            }
        }
        if(!HRCollUtil.isEmpty(rEntryEntity) && rEntryEntity.size() == 1 && HRCollUtil.isEmpty(aEntryEntity)){
            for(DynamicObject entry : rEntryEntity){
                String reason = entry.getString("rapptreasongroup.name");
                if(HRStringUtils.isNotEmpty(reason)){
                    return reason;
                }
            }
        }
        return "";
    }

    /**
     * 审批单存在的时候，更改拟任免职务，更改个人简历
     *
     * @param appremRegIds
     * @param updateSourceEnum
     */
    public void updateProcessApprem(final List<Long> appremRegIds, final AppRemUpdateSourceEnum updateSourceEnum) {
        // Refreshes existing forms for the given bills: position names, resume text and resume
        // entries, and on effect the live cadre fields, skipping anything listed in modfieldjson.
        // Only forms that already exist are touched; none are created. Changed forms get org from
        // their bill and are written in one batch update at the end.
        logger.info("AppEdiFormDomainServiceImpl updateProcessApprem appremRegIds: {}", appremRegIds);
        if (Objects.nonNull(updateSourceEnum)) {
            logger.info("AppEdiFormDomainServiceImpl updateProcessApprem updateSourceEnum：{}", updateSourceEnum.getCode());
        }
        final DynamicObject[] appRemRegs = appRemRegQueryService.getAppRemRegInfos(appremRegIds);
        if (appRemRegs == null || appRemRegs.length == 0) {
            return;
        }
        // 生效的时候不更新外部人员
        List<DynamicObject> appRemRegList = Arrays.stream(appRemRegs).filter(appRemReg -> {
            if(updateSourceEnum == AppRemUpdateSourceEnum.APPREM_EFFECT && "1".equals(appRemReg.getString("persource"))){
                return false;
            }
            return true;
        }).collect(Collectors.toList());
        if(CollectionUtils.isEmpty(appRemRegList)){
            return;
        }
        // Only the kept bills are mapped, and this map decides which forms are processed at the
        // check further down.
        final Map<Long, DynamicObject> appRemRegMap =
                appRemRegList.stream().collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
        // Names are generated for every requested id, including the ones filtered out above.
        final Map<Long, Map<String, String>> nameMaps =
                appRemRegService.generatePositionName(appremRegIds);
        logger.info("AppEdiFormDomainServiceImpl updateProcessApprem nameMaps: {}" , nameMaps);
        final List<DynamicObject> inPersonDynList = Lists.newArrayListWithCapacity(16);
        // Person data is generated only for persource "0" bills; persource "1" resumes come from
        // the position-name map instead.
        for(DynamicObject appRemReg : appRemRegList) {
            String perSource = appRemReg.getString("persource");
            if(HRStringUtils.equals(perSource, "0")) {
                inPersonDynList.add(appRemReg);
            }
        }
        List<Person> genPerList = Lists.newArrayListWithExpectedSize(12);
        if (CollectionUtils.isNotEmpty(inPersonDynList)) {
            if (updateSourceEnum == AppRemUpdateSourceEnum.APPREM_COLL) {
                // 采集-解析完成
                genPerList = appointEditorService.genPersonLists(inPersonDynList, nameMaps);
            } else if (updateSourceEnum == AppRemUpdateSourceEnum.APPREM_EFFECT) {
                // 审批单生效
                genPerList = appointEditorService.genEffectPersonLists(inPersonDynList, nameMaps);
            } else {
                // 其他
                genPerList = appointEditorService.genPersonList(inPersonDynList.toArray(new DynamicObject[0]));
            }
        }

        // Keyed by bill id; Collectors.toMap throws IllegalStateException if two Persons carry the
        // same bill id.
        Map<Long, Person> genPersonListMap = genPerList.stream()
                .collect(Collectors.toMap(per -> per.getBillId(),per -> per));
        final QFilter appremBillIdFilter = new QFilter("billid", "in", appremRegIds);
        final QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        final QFilter resourceFilter = new QFilter("resource", "=", "1");
        final QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        final DynamicObject[] appEdiForms =
                appEdiFormService.loadDynamicObjectArray(new QFilter[]{appremBillIdFilter,
                        dataStatusFilter, resourceFilter, dataVerTypeFilter});
        final List<DynamicObject> updateAppEdiForms = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject appEdiForm : appEdiForms) {
            final Long appRemRegId = appEdiForm.getLong("billid");
            // 已被过滤掉的审批单（生效时的外部人员）不处理
            if (nameMaps == null || nameMaps.get(appRemRegId) == null || !appRemRegMap.containsKey(appRemRegId)) {
                continue;
            }
            boolean isUpdate = false;

            final Map<String, String> nameMap = nameMaps.get(appRemRegId);
            // modfieldjson is read once here, so the persourceoutresume mark appended below does
            // not change the checks within this call.
            String modJson = appEdiForm.getString("modfieldjson");
            if (StringUtils.isEmpty(modJson) || !modJson.contains("proposition")) {
                appEdiForm.set("proposition", nameMap.get("apositionname"));
                isUpdate = true;
            }
            if (StringUtils.isEmpty(modJson) || !modJson.contains("proremposition")) {
                appEdiForm.set("proremposition", nameMap.get("rpositionname"));
                isUpdate = true;
            }
            // resumeStr starts from the form's own notes_tag, so when no branch below assigns it
            // (for example a persource "0" bill with no generated Person, or a persource "1" form
            // already marked persourceoutresume), the resume stays and its entries are rebuilt.
            if (StringUtils.isEmpty(modJson) || !modJson.contains("conentryentity")) {
                String resumeStr = Objects.toString(appEdiForm.getString("notes_tag"), "");
                DynamicObject appRemReg = appRemRegMap.get(appRemRegId);
                if (HRStringUtils.equals("0", appRemReg.getString("persource"))) {
                    if (genPersonListMap.containsKey(appRemReg.getLong("id"))) {
                        resumeStr = genPersonListMap.get(appRemReg.getLong("id")).getJianLi();
                        logger.info("AppEdiFormDomainServiceImpl updateProcessApprem in resumeStr: {}" , resumeStr);

                        // 标记V0 实时字段 （国标字段）
                        if (updateSourceEnum == AppRemUpdateSourceEnum.APPREM_EFFECT){
                            Person personInfo = genPersonListMap.get(appRemReg.getLong("id"));
                            setRealTimeField(appEdiForm,personInfo);
                            logger.info("updateProcessApprem Jordan==> fixBug,log to personInfo: {}" , SerializationUtils.toJsonString(personInfo));
                        }
                    }
                }
                if (HRStringUtils.equals("1", appRemReg.getString("persource"))) {
                    logger.info("AppEdiFormDomainServiceImpl updateProcessApprem modJson: {}" , modJson);
                    if ((StringUtils.isEmpty(modJson) || !modJson.contains("persourceoutresume"))
                            && HRStringUtils.isNotEmpty(nameMap.get("resumepositionname"))) {
                        String str = nameMap.get("resumepositionname");
                        // Marks the form so later calls skip this outer-resume step; when
                        // modfieldjson is empty the appended text starts from whatever
                        // StringBuilder makes of that value.
                        appEdiForm.set("modfieldjson", new StringBuilder().append(modJson)
                                .append(",").append("persourceoutresume").toString());
                        logger.info("AppEdiFormDomainServiceImpl updateProcessApprem notes_tag: {}" , appEdiForm.getString("notes_tag"));
                        // Example: notes_tag ending "2015.07--         Engineer" and str
                        // "2020.01--         Manager" give "2015.07--2020.01  Engineer" followed
                        // by a new line holding str; when setEndTime returns null, str is
                        // concatenated directly onto the existing text.
                        String resume = setEndTime(appEdiForm.getString("notes_tag"), str);
                        logger.info("AppEdiFormDomainServiceImpl updateProcessApprem resume: {}" , resume);
                        if (HRStringUtils.isNotEmpty(resume)) {
                            resumeStr = resume;
                        } else {
                            final StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(resumeStr)
                                    .append(str);
                            resumeStr = stringBuilder.toString();
                            logger.info("AppEdiFormDomainServiceImpl updateProcessApprem stringBuilder: {}" , stringBuilder.toString());
                        }
                        logger.info("AppEdiFormDomainServiceImpl updateProcessApprem out resumeStr: {}" , resumeStr);

                    }
                }
                appEdiForm.set("notes_tag", resumeStr);
                // 根据简历文本重建个人简历分录
                final DynamicObjectCollection conentryEntity =
                        appEdiForm.getDynamicObjectCollection("conentryentity");
                // Entries are rebuilt from notes_tag each time, so the collection always mirrors
                // the text just set.
                conentryEntity.clear();
                String conentryEntityStr = appEdiForm.getString("notes_tag");
                String resumeRep = conentryEntityStr.replace("\r", "");
                // Each line is expected to look like "2015.07--2019.03  text": characters 0 to 15
                // are the date range and the content starts at index 18, after two spaces.
                String[] resumeInfo = resumeRep.split("\\n");
                for (int resNum = 0; resNum < resumeInfo.length; resNum++) {
                    try {
                        DynamicObject entryDy = new DynamicObject(conentryEntity.getDynamicObjectType());
                        // 处理内容部分
                        String conStr = resumeInfo[resNum].substring(18);
                        entryDy.set("concontent", conStr);
                        // 处理时间部分
                        String dateStr = resumeInfo[resNum].substring(0, 16);
                        String[] split = dateStr.split("--");
                        // A blank end part still splits into two pieces, because spaces are not
                        // dropped as trailing empty strings, and the entry is left with no end
                        // date; when the range does not split into exactly two pieces, no dates
                        // are set but the content is kept.
                        if (split.length == 2) {
                            entryDy.set("constartdate", DateUtils.parseDate(split[0], "yyyy.MM"));
                            if (StringUtils.isNotEmpty(split[1]) && split[1].trim().length() > 0) {
                                entryDy.set("conenddate", DateUtils.parseDate(split[1], "yyyy.MM"));
                            } else {
                                entryDy.set("conenddate", null);
                            }
                        }
                        // seq follows the line index, so skipped lines leave gaps in the
                        // numbering.
                        entryDy.set("seq", resNum);
                        conentryEntity.add(entryDy);
                    } catch (Exception exception) {
                        logger.error("AppEdiFormDomainServiceImpl updateProcessApprem exception:" ,exception);
                    }
                }
                isUpdate = true;
            }
            if (isUpdate) {
                logger.info("updateProcessApprem updateAppEdiForms org1 is:{}", appEdiForm.getString("org"));
                // org comes from the full bill array, including bills dropped by the effect
                // filter, though only kept bills reach here.
                setAppEdiFormOrg(appRemRegs, appEdiForm);
                updateAppEdiForms.add(appEdiForm);
                logger.info("updateProcessApprem updateAppEdiForms org2 is:{}", appEdiForm.getString("org"));
            }
        }
        // Runs even when nothing changed, with an empty array.
        appEdiFormService.update(updateAppEdiForms.toArray(new DynamicObject[0]));
    }

    /**
     * Linear scan over all bills; a form whose billid matches no bill keeps its current org.
     */
    public void setAppEdiFormOrg(final DynamicObject[] appRemRegs,final DynamicObject appEdiForm) {
        for (DynamicObject appRemReg : appRemRegs) {
            Long appRemRegBillId = appRemReg.getLong("id");
            logger.info("updateProcessApprem appRemRegBillId is:{} and appEdiForm id is:{}", appRemRegBillId, appEdiForm.getLong("billid"));
            if (appRemRegBillId.equals(appEdiForm.getLong("billid"))) {
                appEdiForm.set("org", appRemReg.get("org"));
            }
        }
    }

    /**
     * Closes the last, open-ended line of a resume with the start month of str and appends str as
     * a new line. Returns null when either input is empty, when the last line already has an end
     * date, when str starts before that line's start, or on any parse or index failure; the caller
     * then concatenates str onto the resume as it is.
     */
    private String setEndTime(final String resume,final String str) {
        if (StringUtils.isEmpty(resume)) {
            return null;
        }
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        try {
            String resumeRep = resume.replace("\r", "");
            String[] resumeInfo = resumeRep.split("\\n");
            // Only the last line is examined; earlier lines are copied unchanged.
            String res = resumeInfo[resumeInfo.length - 1];
            // 处理时间部分
            String dateStr = res.substring(0, 16);
            String[] split = dateStr.split("--");
            // A range like "2015.07--       " (blank end) qualifies; "2015.07--2019.03" does not.
            if (split.length == 2 && StringUtils.isEmpty(split[1].trim())) {
                // The first seven characters of str, in yyyy.MM form, become the end date of the
                // closed line.
                String newDateStr = str.substring(0, 7);
                if (HRStringUtils.isNotEmpty(newDateStr)) {
                    Date startDate = DateUtils.parseDate(newDateStr, "yyyy.MM");
                    Date date = DateUtils.parseDate(split[0], "yyyy.MM");
                    // Example: last line starting 2018.05 and str starting 2017.01 return null, so
                    // the line is left open.
                    if (startDate.before(date)) {
                        return null;
                    }
                    StringBuilder builder = new StringBuilder(split[0]);
                    String conStr = res.substring(18);
                    // The rebuilt line keeps the same layout the entry parser expects: start,
                    // "--", end, two spaces, content.
                    builder.append("--").append(newDateStr)
                            .append("  ").append(conStr);
                    resumeInfo[resumeInfo.length - 1] = builder.toString();
                    final StringBuilder resStrBuilder = new StringBuilder();
                    // The platform separator may include "\r", which the entry parser removes
                    // before splitting.
                    final String separator = System.getProperty("line.separator");
                    for (final String resStr : resumeInfo) {
                        resStrBuilder.append(resStr).append(separator);
                    }
                    // str follows the final separator, so it becomes the new last line.
                    resStrBuilder.append(str);
                    return resStrBuilder.toString();
                } else {
                    return null;
                }

            } else {
                return null;
            }
        } catch (Exception ex) {
            logger.error("AppEdiFormDomainServiceImpl setEndTime error:", ex);
            return null;
        }
    }


}
