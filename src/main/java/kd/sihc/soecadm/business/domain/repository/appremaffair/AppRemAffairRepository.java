/*
 * Builds and saves appointment and removal affair records (soecadm_appremaffairs) for an employee
 * whose collection record (appRemCollDO) triggers an appointment. The creator methods read the
 * employee's position relations through PersonExternalService and create one new affair per
 * qualifying relation. When the primary relation is involved, they also rewrite the removal side
 * of the caller's appointment affair in memory. Shared helpers fill the a-prefixed appointment
 * fields and r-prefixed removal fields from a relation map, and each creator ends with one batch
 * erman-file lookup by depemp id, linking ermanfileid and cmpempout before a single insert. The
 * remaining methods check whether every full-time relation is covered by a submitted removal, find
 * a hang removal affair on the primary relation, and test whether a relation matches an affair's
 * appointment post.
 */
package kd.sihc.soecadm.business.domain.repository.appremaffair;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.external.PersonExternalService;
import kd.sihc.soecadm.business.domain.appremcoll.bo.PositionInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Every member is static and the only state is the logger, so the methods share nothing between
 * calls except the DynamicObjects passed in.
 */
public class AppRemAffairRepository {

    public static final Log LOG = LogFactory.getLog(AppRemAffairRepository.class);

    /**
     * Copies remAffair's appointment-side fields (company, department, post pattern, job,
     * position, standard position, level, grade, appointment type, batch number, appointid) into
     * appAffair's removal-side fields, forcing the removal to a full-time main post. Both effect
     * dates come from appointInfo, and appAffair's appointment batch number is replaced by the
     * collection's dispbatchnumber. It reads the a-fields that remAffairHandle writes, so when
     * both run on the same remAffair, remAffairHandle must come first.
     */
    public static void appAffairHandle(DynamicObject appRemCollDO, PositionInfo appointInfo, DynamicObject remAffair, DynamicObject appAffair, Integer executeNum) {
        appAffair.set("executenum", executeNum);
        // 设置任职的组织信息
        appAffair.set("rcompany", remAffair.get("acompany"));
        appAffair.set("rdepartment", remAffair.get("adepartment"));
        appAffair.set("rpostpattern", remAffair.get("apostpattern"));
        appAffair.set("rjob", remAffair.get("ajob"));
        appAffair.set("rposition", remAffair.get("aposition"));
        appAffair.set("rstposition", remAffair.get("astposition"));
        appAffair.set("rpostype", AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
        appAffair.set("isrmainpost", "1");
        appAffair.set("rjoblevel", remAffair.get("ajoblevel"));
        appAffair.set("rjobgrade", remAffair.get("ajobgrade"));
        appAffair.set("rppointid", remAffair.get("appointid"));
        appAffair.set("reffectdate", appointInfo.getEffectDate());//生效日期
        appAffair.set("rdispbatchnum", remAffair.get("adispbatchnum"));//报批编号
        appAffair.set("rappointtype", remAffair.get("aappointtype")); // 任职的任免类别
        appAffair.set("aeffectdate", appointInfo.getEffectDate());//生效日期
        appAffair.set("adispbatchnum", appRemCollDO.get("dispbatchnumber"));//报批编号
    }

    public static List<DynamicObject> createAppRemAffairsHandle(DynamicObject appRemCollDO, DynamicObject appAffair, boolean isExcludeRemBill, Long appRemBillId, DynamicObject remAffair) {
        // Without an employee on the collection nothing is read or written and null is returned;
        // an employee with no full-time relations also gives null.
        if (!HRObjectUtils.isEmpty(appRemCollDO.get("appremper.employee.id"))) {
            Long employeeId = appRemCollDO.getLong("appremper.employee.id");
            List<Map<String, Object>> listEmpposorgrels = PersonExternalService.getListEmpposorgrelsWithEmployeeIdAndPostType(employeeId, AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
            if (CollectionUtils.isEmpty(listEmpposorgrels)) {
                LOG.info("createAppRemAffairsHandle listEmpposorgrels is empty");
                return null;
            }
            List<Long> existDepempIds = new ArrayList<>(10);
            // A missing or zero bill id skips the status check and leaves isExcludeRemBill as
            // passed in.
            if (!ObjectUtils.isEmpty(appRemBillId) && appRemBillId.longValue() != 0L) {
                DynamicObject appRemRegInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemRegInfo(appRemBillId);
                // A bill whose removal status or validity status is stopped no longer excludes
                // anything, so every relation is considered.
                if (AppRemStatusEnum.APPREM_STOP.getKey().equals(appRemRegInfo.getString("appremstatus"))
                        || AppRemValidStatusEnum.VALID_STOP.getKey().equals(appRemRegInfo.getString("validstatus"))) {
                    LOG.info("createAppRemAffairsHandle this bill has stoped, appRemRegId:{}, appremstatus:{}, validstatus:{}",
                            appRemBillId, appRemRegInfo.getString("appremstatus"), appRemRegInfo.getString("validstatus"));
                    // 附任状态为撤销/附任失效的不用考虑去重处理
                    isExcludeRemBill = false;
                }
            }
            if (isExcludeRemBill) {
                // The bill is read again here. Its removal entries flagged isremjob "1" with a
                // full-time post type give the depemp ids that the bill already removes.
                DynamicObject appRemRegInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemRegInfo(appRemBillId);
                DynamicObjectCollection remRegInfo = appRemRegInfo.getDynamicObjectCollection("rentryentity");
                existDepempIds = remRegInfo.stream()
                        // 是免任岗
                        .filter(remInfo -> "1".equals(remInfo.getString("isremjob")) &&
                                AppRemAffairsConstants.POSTYPE_FULLTIME_ID.equals(remInfo.getDynamicObject("rpostype").get("id")))
                        .map(dynamicObject -> dynamicObject.getDynamicObject("rdepemp").getLong("id"))
                        .collect(Collectors.toList());
            }
            List<DynamicObject> appRemAffairDOs = new ArrayList<>(10);
            List<Long> depEmpIds = new ArrayList<>(10);
            for (Map<String, Object> listEmpposorgrel : listEmpposorgrels) {
                // A relation is dropped when exclusion is on and either the bill already removes
                // its depemp or its company, department and post match remAffair's appointment
                // side.
                if (isExcludeRemBill && (existDepempIds.contains((Long) listEmpposorgrel.get("depemp_id"))
                        || isMateAffairsJobOrPosition(listEmpposorgrel, remAffair))) {
                    LOG.info("createAppRemAffairsHandle listEmpposorgrel depemp_id {}", listEmpposorgrel.get("depemp_id"));
                    continue;
                }
                // With remAffair present only non-primary relations get a record, so the primary
                // relation is left alone; with remAffair absent every remaining relation, the
                // primary one included, gets one. Example: relations P (primary), X and Y,
                // remAffair set, exclusion on and the bill removing X. X is skipped above, P is
                // skipped here, and only Y yields a record.
                if (ObjectUtils.isEmpty(remAffair) || !"1".equals(listEmpposorgrel.get("isprimary"))) {
                    LOG.info("createAppRemAffairsHandle isExcludeRemBill {} depemp_id {}", isExcludeRemBill, listEmpposorgrel.get("depemp_id"));
                    DynamicObject appRemAffairDO = HRBaseServiceHelper.create("soecadm_appremaffairs").generateEmptyDynamicObject();
                    //1.获取组织 2.判断是否是免任职
                    DynamicObject[] ermanFile = AppRemHRPIService.getErmanFileByDepempId(Collections.singletonList((Long) listEmpposorgrel.get("depemp_id")));
                    DynamicObject appointRemoveRelDyn = AppRemHRPIService.getAppointRemoveRelDyn((Long) listEmpposorgrel.get("id"));
                    if (!ArrayUtils.isEmpty(ermanFile)) {
                        appRemAffairDO.set("org", ermanFile[0].getLong("org.id"));
                    }
                    // Collected for the single batch erman-file lookup after the loop.
                    depEmpIds.add((Long) listEmpposorgrel.get("depemp_id"));
                    // The primary relation turns the new record into a pure appointment and moves
                    // the removal onto appAffair; any other relation gets a record holding both
                    // sides.
                    if ("1".equals(listEmpposorgrel.get("isprimary"))) {
                        updateAffairAndCreatePartTimeAppAffair(appAffair, listEmpposorgrel, appointRemoveRelDyn, appRemAffairDO, appRemCollDO);
                    } else {
                        updateAppRemAffairInfos(appAffair, listEmpposorgrel, appointRemoveRelDyn, appRemAffairDO, appRemCollDO);
                    }

                    appRemAffairDOs.add(appRemAffairDO);
                }
            }
            // One batch lookup serves all records. Each record takes the file whose depemp id
            // equals its depemp, and when several files match, the last one in the array wins.
            DynamicObject[] ermFileByDep = AppRemHRPIService.getErmanFileByDepempId(depEmpIds);

            for (DynamicObject appRemAffair : appRemAffairDOs) {
                for (DynamicObject dynObj : ermFileByDep) {
                    if (dynObj.getDynamicObject("depemp") != null && dynObj.getLong("depemp.id") == appRemAffair.getLong("depemp")) {
                        appRemAffair.set("ermanfileid", dynObj.getLong("id"));
                        appRemAffair.set("cmpempout", dynObj.getDynamicObject("cmpemp") != null ? dynObj.getLong("cmpemp.id") : null);
                    }
                }
            }
            LOG.info("createAppRemAffairsHandle appRemAffairDOs.size() {}", appRemAffairDOs.size());
            // All new records are inserted in one call, and the same list, possibly empty, is
            // returned.
            CommonRepository.insert(appRemAffairDOs.toArray(new DynamicObject[0]), "soecadm_appremaffairs");
            return appRemAffairDOs;
        }
        return null;
    }

    /**
     * Marks the new record as an appointment and fills its appointment side from the relation. It
     * then marks appAffair itself as appointment-plus-removal and writes the relation into
     * appAffair's removal side. Because appAffair is passed twice, its removal reason group and
     * appointment type are copied from its own appointment-side values.
     */
    private static void updateAffairAndCreatePartTimeAppAffair(DynamicObject appAffair, Map<String, Object> listEmpposorgrel, DynamicObject appointRemoveRelDyn, DynamicObject appRemAffairDO, DynamicObject appRemCollDO) {
        appRemAffairDO.set("affaction", AppRemChgActionEnum.ACTION_APP.getChgActionId());
        updateAppRemAffairForAppInfos(appAffair, listEmpposorgrel, appointRemoveRelDyn, appRemAffairDO, appRemCollDO);
        appAffair.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        updateAppRemAffairForRemInfos(appAffair, listEmpposorgrel, appAffair, appRemCollDO);
    }

    /**
     * Builds a record that both appoints and removes on the same relation. The appointment side is
     * filled as part-time by updateAppRemAffairForAppInfos; the removal side keeps the relation's
     * real post type and main-post flag and takes reason group and appointment type from
     * appAffair.
     */
    private static void updateAppRemAffairInfos(DynamicObject appAffair, Map<String, Object> listEmpposorgrel, DynamicObject appointRemoveRelDyn, DynamicObject appRemAffairDO, DynamicObject appRemCollDO) {
        appRemAffairDO.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        updateAppRemAffairForAppInfos(appAffair, listEmpposorgrel, appointRemoveRelDyn, appRemAffairDO, appRemCollDO);
        updateAppRemAffairForRemInfos(appAffair, listEmpposorgrel, appRemAffairDO, appRemCollDO);
    }

    /**
     * Fills the bookkeeping fields and appointment side of appRemAffairDO from one relation map:
     * status done, validity waiting, sync result not synced, part-time file type and post type,
     * not a main post, execute number 3. The appointment reason group and type come from
     * appAffair's removal-side fields, and effect date and batch number come from the collection.
     */
    public static void updateAppRemAffairForAppInfos(DynamicObject appAffair, Map<String, Object> listEmpposorgrel, DynamicObject appointRemoveRelDyn, DynamicObject appRemAffairDO, DynamicObject appRemCollDO) {
        appRemAffairDO.set("billno", appAffair.get("billno"));
        appRemAffairDO.set("appremregid", appRemCollDO.get("appremregid"));//免任登记单
        appRemAffairDO.set("appremstatus", AppRemStatusEnum.APPREM_DONE.getKey());     //已免任
        appRemAffairDO.set("validstatus", AppRemValidStatusEnum.VALID_WAIT.getKey()); //生效状态  待生效
        appRemAffairDO.set("affresult", AffairsSyncStatusEnum.SYNNOT.getNumber()); //待同步
        appRemAffairDO.set("source", AppRemAffairsSourceEnum.APPOINT_FULLTIME_PARTTIME.getNumber());    //来源||任职本人兼职
        appRemAffairDO.set("executenum", 3);      //顺序变更
        appRemAffairDO.set("hrperson", appAffair.get("hrperson"));   //员工信息
        appRemAffairDO.set("employee", appAffair.get("employee"));   //本人信息
        appRemAffairDO.set("filetype", AppRemAffairsConstants.FILETYPE_PARTTIME_ID);  //事务类型 兼职
        appRemAffairDO.set("acompany", listEmpposorgrel.get("company_id"));//公司
        appRemAffairDO.set("adepartment", listEmpposorgrel.get("adminorg_id"));//部门
        appRemAffairDO.set("apostpattern", listEmpposorgrel.get("apositiontype"));//岗位职类
        appRemAffairDO.set("ajob", listEmpposorgrel.get("job_id"));//职务
        appRemAffairDO.set("aposition", listEmpposorgrel.get("position_id"));//岗位
        appRemAffairDO.set("astposition", listEmpposorgrel.get("stdposition_id"));//标准岗位

        appRemAffairDO.set("apostype", AppRemAffairsConstants.POSTYPE_PARTTIME_ID); //兼职
        appRemAffairDO.set("isamainpost", "0");  //任职主岗

        appRemAffairDO.set("aeffectdate", appRemCollDO.getDate("effectdate"));   // 取自免任登记单
        appRemAffairDO.set("adispbatchnum", appRemCollDO.get("dispbatchnumber"));   // 取自免任登记单
        appRemAffairDO.set("aapptreasongroup", appAffair.get("rapptreasongroup"));
        appRemAffairDO.set("aappointtype", appAffair.get("rappointtype"));

        appRemAffairDO.set("depemp", listEmpposorgrel.get("depemp_id"));  //员工任职经历
        // The cadre category is set only when an appoint/remove relation was found; otherwise the
        // field stays at its default.
        if (!ObjectUtils.isEmpty(appointRemoveRelDyn))
            appRemAffairDO.set("appcadrecategory", appointRemoveRelDyn.get("cadrecat.id"));

        // appointid points at the collection's appremid for every record built by this helper.
        appRemAffairDO.set("appointid", appRemCollDO.get("appremid"));//任职记录
    }

    /**
     * Writes the removal side of appRemAffairDO from the relation map, with effect date and batch
     * number from the collection and reason group and appointment type from appAffair's
     * appointment side. Unlike the appointment helper, it keeps the relation's own post type and
     * primary flag.
     */
    public static void updateAppRemAffairForRemInfos(DynamicObject appAffair, Map<String, Object> listEmpposorgrel, DynamicObject appRemAffairDO, DynamicObject appRemCollDO) {
        appRemAffairDO.set("rcompany", listEmpposorgrel.get("company_id"));
        appRemAffairDO.set("rdepartment", listEmpposorgrel.get("adminorg_id"));
        appRemAffairDO.set("rpostpattern", listEmpposorgrel.get("apositiontype"));
        appRemAffairDO.set("rjob", listEmpposorgrel.get("job_id"));
        appRemAffairDO.set("rposition", listEmpposorgrel.get("position_id"));
        appRemAffairDO.set("rstposition", listEmpposorgrel.get("stdposition_id"));
        appRemAffairDO.set("rpostype", listEmpposorgrel.get("postype_id"));
        appRemAffairDO.set("isrmainpost", listEmpposorgrel.get("isprimary"));
        appRemAffairDO.set("reffectdate", appRemCollDO.getDate("effectdate"));
        appRemAffairDO.set("rdispbatchnum", appRemCollDO.get("dispbatchnumber"));
        appRemAffairDO.set("rapptreasongroup", appAffair.get("aapptreasongroup"));
        appRemAffairDO.set("rappointtype", appAffair.get("aappointtype"));
    }

    /**
     * Writes the position held in tempPositionInfo into remAffair's appointment side as a
     * full-time main post effective on the collection's effect date. The appointment batch number
     * and type are copied from remAffair's own removal-side values, so those must already be set.
     */
    public static void remAffairHandle(DynamicObject appRemCollDO, PositionInfo tempPositionInfo, DynamicObject remAffair) {
        remAffair.set("acompany", tempPositionInfo.getCompany());
        remAffair.set("adepartment", tempPositionInfo.getAdminOrg());
        remAffair.set("apostpattern", tempPositionInfo.getPostPattern());
        remAffair.set("ajob", tempPositionInfo.getJob());
        remAffair.set("aposition", tempPositionInfo.getPosition());
        remAffair.set("astposition", tempPositionInfo.getStdPosition());
        remAffair.set("apostype", AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
        remAffair.set("isamainpost", "1");//任职主岗
        remAffair.set("ajoblevel", tempPositionInfo.getJobLevel());
        remAffair.set("ajobgrade", tempPositionInfo.getJobGrade());
        remAffair.set("aeffectdate", appRemCollDO.get("effectdate"));
        remAffair.set("adispbatchnum", remAffair.get("rdispbatchnum"));
        remAffair.set("aappointtype", remAffair.get("rappointtype"));
    }

    //判断该员工的全职任职经历是否都已发起免任，剩余的最多一条且为挂职岗位
    public static boolean allFullTimeExemptCollFinish(Long employeeId, DynamicObject[] appRemDys) {
        //对应这些任职记录所有的免任提报
        List<Object> appRemIdList = Arrays.stream(appRemDys).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        // Only collections with status "1" whose appremid is one of the given record ids count,
        // and only appremid is loaded.
        QFilter qFilter = new QFilter("appremid", "in", appRemIdList);
        qFilter.and("status", "=", "1");
        DynamicObject[] appRemCollDys = AppRemCollRepository.getInstance().query("appremid", new QFilter[]{qFilter});
        LOG.info("AppRemAffairRepository.appRemCollDys->{}", appRemCollDys);
        //对应这些任职记录的挂职免任事务
        DynamicObject[] appRemaffairsDys = HRBaseServiceHelper.create("soecadm_appremaffairs").query("anewdepempid", new QFilter[]{new QFilter("rppointid", "in", appRemIdList).and("isapphang", "=", "1")});
        LOG.info("AppRemAffairRepository.appRemaffairsDys->{}", appRemaffairsDys);
        List<Map<String, Object>> listEmpposorgrels = PersonExternalService.getListEmpposorgrelsWithEmployeeIdAndPostType(employeeId, AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
        if (CollectionUtils.isEmpty(listEmpposorgrels)) {
            LOG.info("createAppRemAffairsHandle listEmpposorgrels is empty");
            return false;
        }
        LOG.info("AppRemAffairRepository.listEmpposorgrels.size->{}", listEmpposorgrels.size());
        LOG.info("AppRemAffairRepository.listEmpposorgrels->{}", listEmpposorgrels);
        List<Long> allEmpposorgrels = new ArrayList<>(listEmpposorgrels.size());
        for (Map<String, Object> map : listEmpposorgrels) {
            allEmpposorgrels.add((Long) map.get("depemp_id"));
        }
        LOG.info("AppRemAffairRepository.allEmpposorgrels->{}", allEmpposorgrels);

        // This check runs after the relation lookup, so an employee with relations but no
        // submitted collection still gets false.
        if (ObjectUtils.isEmpty(appRemCollDys)) {
            return false;
        }
        LOG.info("AppRemAffairRepository.appRemCollDys.size->{}", appRemCollDys.length);
        List<Long> appRemEmpposorgrels = new ArrayList<>(listEmpposorgrels.size());
        for (DynamicObject dynamicObject : appRemCollDys) {
            Long appremid = dynamicObject.getLong("appremid");
            // A match always exists because the query filtered on these same ids; that record's
            // depemp id marks its relation as covered.
            DynamicObject appRemDy = Arrays.stream(appRemDys).filter(appRem -> appremid.equals(appRem.getLong("id"))).findAny().get();
            appRemEmpposorgrels.add(appRemDy.getLong("depemp.id"));
        }
        LOG.info("AppRemAffairRepository.appRemEmpposorgrels->{}", appRemEmpposorgrels);
        List<Long> apphangRelList = new ArrayList<>(16);
        if (ObjectUtils.isNotEmpty(appRemaffairsDys)) {
            apphangRelList = Arrays.stream(appRemaffairsDys).map(hangAffair -> hangAffair.getLong("anewdepempid")).collect(Collectors.toList());
        }
        LOG.info("AppRemAffairRepository.apphangRel->{}", apphangRelList);
        // Covered relations are removed through the iterator so the list can shrink while it is
        // being walked.
        Iterator<Long> iterator = allEmpposorgrels.iterator();
        while (iterator.hasNext()) {
            Long next = iterator.next();
            if (appRemEmpposorgrels.contains(next)) {
                iterator.remove();
            }
        }
        LOG.info("AppRemAffairRepository.allEmpposorgrels.after->{}", allEmpposorgrels);
        // Two or more uncovered relations mean removals are still outstanding, whatever their hang
        // status.
        if (allEmpposorgrels.size() > 1) {
            return false;
        } else if (allEmpposorgrels.size() == 1) {
            Long remainEmpposorgrel = allEmpposorgrels.get(0);
            // 剩余的唯一任职经历为挂职岗位时返回true
            if (apphangRelList.contains(remainEmpposorgrel)) {
                return true;
            }
            return false;
        }
        return true;

    }

    /**
     * 判断是否存在挂职免任单，并且找到符合挂职岗位关系的事务
     */
    public static DynamicObject isExistHangAffairsBillAndReturnToDeal(Long employeeId) {
        // All four filters must hold together: this employee, source REMOVE or CONFIRMTRA, the
        // appointment-plus-removal action, and the hang flag "1".
        QFilter personFilter = new QFilter("employee.id", "=", employeeId);
        QFilter sourceFilter = new QFilter("source", "in", Lists.newArrayList(AppRemAffairsSourceEnum.REMOVE.getNumber(), AppRemAffairsSourceEnum.CONFIRMTRA.getNumber()));
        QFilter affactionFilter = new QFilter("affaction.id", "=", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        QFilter hangFilter = new QFilter("isapphang", "=", "1");
        DynamicObject[] queryBills = ServiceFactory.getService(AppRemAffairsService.class).queryBills(new QFilter[]{personFilter, sourceFilter, affactionFilter, hangFilter});
        if (ArrayUtils.isEmpty(queryBills)) {
            LOG.info("isExistHangRemoveBillAndReturnToDeal queryBills is null");
            return null;
        }
        // Candidates are narrowed to the one whose anewdepempid equals the primary relation's
        // depemp_id. Object.equals means both must hold the same boxed type to match. The first
        // match in query order is returned, and null otherwise.
        Map<String, Object> primaryEmpposorgrel = AppRemHRPIService.getPrimaryEmpposorgrelWithEmployeeId(employeeId);
        if (HRMapUtils.isEmpty(primaryEmpposorgrel)) {
            LOG.info("isExistHangRemoveBillAndReturnToDeal primaryEmpposorgrel is null");
            return null;
        }
        for (DynamicObject affairsBill : queryBills) {
            if (primaryEmpposorgrel.get("depemp_id").equals(affairsBill.get("anewdepempid"))) {
                LOG.info("isExistHangRemoveBillAndReturnToDeal return affairsBill id:{}", affairsBill.getPkValue());
                return affairsBill;
            }
        }
        LOG.info("isExistHangRemoveBillAndReturnToDeal return is null");
        return null;
    }

    /**
     * Tests whether a relation is in the affair's appointment company and department and also, by
     * post pattern, in its position (pattern "1") or its job (pattern "2"). Any other pattern, a
     * null affair or a missing id gives false. Each id is boxed as a Long, so it matches only a
     * Long in the map. Example: pattern "2", company 10, department 20 and job 30 match a relation
     * with company_id 10, adminorg_id 20 and job_id 30, whatever its position.
     */
    public static boolean isMateAffairsJobOrPosition(Map<String, Object> empposorgrel, DynamicObject affairsBill) {
        if (Objects.isNull(affairsBill)) {
            LOG.info("isMateAffairsJobOrPosition affairsBill is null");
            return false;
        }
        boolean companyEquals;
        boolean departmentEquals;
        boolean jobOrPostionEquals = false;
        companyEquals = !Objects.isNull(affairsBill.get("acompany.id")) &&
                Long.valueOf(affairsBill.getLong("acompany.id")).equals(empposorgrel.get("company_id"));
        departmentEquals = !Objects.isNull(affairsBill.get("adepartment.id")) &&
                Long.valueOf(affairsBill.getLong("adepartment.id")).equals(empposorgrel.get("adminorg_id"));

        if ("1".equals(affairsBill.getString("apostpattern"))) {
            jobOrPostionEquals = !Objects.isNull(affairsBill.get("aposition.id")) &&
                    Long.valueOf(affairsBill.getLong("aposition.id")).equals(empposorgrel.get("position_id"));
        } else if ("2".equals(affairsBill.getString("apostpattern"))) {
            jobOrPostionEquals = !Objects.isNull(affairsBill.get("ajob.id")) &&
                    Long.valueOf(affairsBill.getLong("ajob.id")).equals(empposorgrel.get("job_id"));
        }
        return (companyEquals && departmentEquals && jobOrPostionEquals);
    }

    /**
     * 强制任职时生成主任职经历免任事务
     */
    public static DynamicObject createPrimaryAppRemAffairs(DynamicObject appRemCollDO, DynamicObject appAffair) {
        // Only the first primary relation among the full-time ones is used; a missing employee, no
        // relations or no primary relation each give null.
        if (!HRObjectUtils.isEmpty(appRemCollDO.get("appremper.employee.id"))) {
            Long employeeId = appRemCollDO.getLong("appremper.employee.id");
            List<Map<String, Object>> listEmpposorgrels = PersonExternalService.getListEmpposorgrelsWithEmployeeIdAndPostType(employeeId, AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
            if (CollectionUtils.isEmpty(listEmpposorgrels)) {
                LOG.info("createAppRemAffairsHandle listEmpposorgrels is empty");
                return null;
            }
            Map<String, Object> primaryEmpposorgrel = listEmpposorgrels.stream()
                    .filter(stringObjectMap -> "1".equals(stringObjectMap.get("isprimary")))
                    .findFirst()
                    .orElseGet(() -> new HashMap<>(1));
            if (HRMapUtils.isEmpty(primaryEmpposorgrel)) {
                LOG.info("createAppRemAffairsHandle primaryEmpposorgrel is empty");
                return null;
            }
            List<Long> depEmpIds = new ArrayList<>(10);
            // Builds one appointment record from the primary relation as a full-time, non-main
            // post with execute number 2 and source APPOINT_FORCE. Its reason group and
            // appointment type are read from appAffair's removal side.
            DynamicObject appRemAffairDO = HRBaseServiceHelper.create("soecadm_appremaffairs").generateEmptyDynamicObject();
            // 获取组织
            DynamicObject[] ermanFile = AppRemHRPIService.getErmanFileByDepempId(Collections.singletonList((Long) primaryEmpposorgrel.get("depemp_id")));
            DynamicObject appointRemoveRelDyn = AppRemHRPIService.getAppointRemoveRelDyn((Long) primaryEmpposorgrel.get("id"));
            if (!ArrayUtils.isEmpty(ermanFile)) {
                appRemAffairDO.set("org", ermanFile[0].getLong("org.id"));
            }
            appRemAffairDO.set("affaction", AppRemChgActionEnum.ACTION_APP.getChgActionId());
            appRemAffairDO.set("billno", appAffair.get("billno"));
            appRemAffairDO.set("appremregid", appRemCollDO.get("appremregid")); //免任登记单
            appRemAffairDO.set("appremstatus", AppRemStatusEnum.APPREM_DONE.getKey());     //已免任
            appRemAffairDO.set("validstatus", AppRemValidStatusEnum.VALID_WAIT.getKey()); //生效状态  待生效
            appRemAffairDO.set("affresult", AffairsSyncStatusEnum.SYNNOT.getNumber()); //待同步
            appRemAffairDO.set("source", AppRemAffairsSourceEnum.APPOINT_FORCE.getNumber());    //来源 强制任职
            appRemAffairDO.set("executenum", 2);      //顺序变更
            appRemAffairDO.set("hrperson", appAffair.get("hrperson"));   //员工信息
            appRemAffairDO.set("employee", appAffair.get("employee"));   //本人信息
            appRemAffairDO.set("filetype", 1010L);  //事务类型
            appRemAffairDO.set("acompany", primaryEmpposorgrel.get("company_id"));//公司
            appRemAffairDO.set("adepartment", primaryEmpposorgrel.get("adminorg_id"));//部门
            appRemAffairDO.set("apostpattern", primaryEmpposorgrel.get("apositiontype"));//岗位职类
            appRemAffairDO.set("ajob", primaryEmpposorgrel.get("job_id"));//职务
            appRemAffairDO.set("aposition", primaryEmpposorgrel.get("position_id"));//岗位
            appRemAffairDO.set("astposition", primaryEmpposorgrel.get("stdposition_id"));//标准岗位

            appRemAffairDO.set("apostype", AppRemAffairsConstants.POSTYPE_FULLTIME_ID); //全职
            appRemAffairDO.set("isamainpost", "0");  //任职主岗

            appRemAffairDO.set("aeffectdate", appRemCollDO.getDate("effectdate"));   // 取自免任登记单
            appRemAffairDO.set("adispbatchnum", appRemCollDO.get("dispbatchnumber"));   // 取自免任登记单
            appRemAffairDO.set("aapptreasongroup", appAffair.get("rapptreasongroup"));
            appRemAffairDO.set("aappointtype", appAffair.get("rappointtype"));

            appRemAffairDO.set("depemp", primaryEmpposorgrel.get("depemp_id"));  //员工任职经历
            if (!ObjectUtils.isEmpty(appointRemoveRelDyn))
                appRemAffairDO.set("appcadrecategory", appointRemoveRelDyn.get("cadrecat.id"));

            depEmpIds.add((Long) primaryEmpposorgrel.get("depemp_id"));

            // The erman file is fetched a second time as a one-element batch. Only its first entry
            // is checked, and the link is set only when that file's depemp equals the record's.
            DynamicObject[] ermFileByDeps = AppRemHRPIService.getErmanFileByDepempId(depEmpIds);
            DynamicObject ermFileByDep;
            if (ermFileByDeps != null && ermFileByDeps.length > 0)
                ermFileByDep = ermFileByDeps[0];
            else
                ermFileByDep = null;
            if (null != ermFileByDep) {
                if (ermFileByDep.getDynamicObject("depemp") != null && ermFileByDep.getLong("depemp.id") == appRemAffairDO.getLong("depemp")) {
                    appRemAffairDO.set("ermanfileid", ermFileByDep.getLong("id"));
                    appRemAffairDO.set("cmpempout", ermFileByDep.getDynamicObject("cmpemp") != null ? ermFileByDep.getLong("cmpemp.id") : null);
                }
            }
            appRemAffairDO.set("appointid", appRemCollDO.get("appremid"));
            // The record is inserted before appAffair is touched, and appAffair's new action and
            // removal side are set only in memory here.
            CommonRepository.insert(appRemAffairDO, "soecadm_appremaffairs");
            // 更新任职事务的免任信息
            appAffair.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
            // This overload takes the collection first and copies reason group and appointment
            // type from appAffair's own appointment side.
            updateAppRemAffairForRemInfos(appRemCollDO, appAffair, primaryEmpposorgrel);
            return appRemAffairDO;
        }
        return null;
    }

    /**
     * Same removal-side fill as the four-argument version, but reason group and appointment type
     * are read from the target record itself rather than from a separate affair.
     */
    public static void updateAppRemAffairForRemInfos(DynamicObject appRemCollDO, DynamicObject appRemAffairDO, Map<String, Object> empPosOrgRel) {
        appRemAffairDO.set("rcompany", empPosOrgRel.get("company_id"));
        appRemAffairDO.set("rdepartment", empPosOrgRel.get("adminorg_id"));
        appRemAffairDO.set("rpostpattern", empPosOrgRel.get("apositiontype"));
        appRemAffairDO.set("rjob", empPosOrgRel.get("job_id"));
        appRemAffairDO.set("rposition", empPosOrgRel.get("position_id"));
        appRemAffairDO.set("rstposition", empPosOrgRel.get("stdposition_id"));
        appRemAffairDO.set("rpostype", empPosOrgRel.get("postype_id"));
        appRemAffairDO.set("isrmainpost", empPosOrgRel.get("isprimary"));
        appRemAffairDO.set("reffectdate", appRemCollDO.getDate("effectdate"));
        appRemAffairDO.set("rdispbatchnum", appRemCollDO.get("dispbatchnumber"));
        appRemAffairDO.set("rapptreasongroup", appRemAffairDO.get("aapptreasongroup"));
        appRemAffairDO.set("rappointtype", appRemAffairDO.get("aappointtype"));
    }

    /**
     * 生成免任经历
     *
     * @param appRemCollDO 免任登记单
     * @param appAffair    任职提报任免事务
     * @param posTypeId    兼职、全职
     */
    public static List<DynamicObject> createRemAffairs(DynamicObject appRemCollDO, DynamicObject appAffair, Long posTypeId) {
        // A missing employee gives an empty list, while an employee with no relations of posTypeId
        // gives null, so the two cases return different empty results.
        if (!HRObjectUtils.isEmpty(appRemCollDO.get("appremper.employee.id"))) {
            Long employeeId = appRemCollDO.getLong("appremper.employee.id");
            List<Map<String, Object>> listEmpposorgrels = PersonExternalService.getListEmpposorgrelsWithEmployeeIdAndPostType(employeeId, posTypeId);
            if (CollectionUtils.isEmpty(listEmpposorgrels)) {
                LOG.info("createAppRemAffairsHandle listEmpposorgrels is empty");
                return null;
            }
            List<DynamicObject> remAffairDOs = new ArrayList<>(10);
            List<Long> depEmpIds = new ArrayList<>(10);
            for (Map<String, Object> listEmpposorgrel : listEmpposorgrels) {
                // The primary relation creates no record. appAffair is switched to
                // appointment-plus-removal and its removal side is set from that relation, in
                // memory only.
                if ("1".equals(listEmpposorgrel.get("isprimary"))) {
                    appAffair.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
                    updateAppRemAffairForRemInfos(appRemCollDO, appAffair, listEmpposorgrel);
                } else {
                    // Every other relation yields a removal-only record with source REMOVE_FORCE
                    // and the part-time file type, carrying the relation's own post type and
                    // primary flag on the removal side.
                    DynamicObject remAffairDO = HRBaseServiceHelper.create("soecadm_appremaffairs").generateEmptyDynamicObject();
                    // 获取组织
                    DynamicObject[] ermanFile = AppRemHRPIService.getErmanFileByDepempId(Collections.singletonList((Long) listEmpposorgrel.get("depemp_id")));
                    if (!ArrayUtils.isEmpty(ermanFile)) {
                        remAffairDO.set("org", ermanFile[0].getLong("org.id"));
                    }
                    remAffairDO.set("affaction", AppRemChgActionEnum.ACTION_REM.getChgActionId());
                    remAffairDO.set("billno", appAffair.get("billno"));
                    remAffairDO.set("appremregid", appRemCollDO.get("appremregid"));//免任登记单
                    remAffairDO.set("appremstatus", AppRemStatusEnum.APPREM_DONE.getKey());     //已免任
                    remAffairDO.set("validstatus", AppRemValidStatusEnum.VALID_WAIT.getKey()); //生效状态  待生效
                    remAffairDO.set("affresult", AffairsSyncStatusEnum.SYNNOT.getNumber()); //待同步
                    remAffairDO.set("source", AppRemAffairsSourceEnum.REMOVE_FORCE.getNumber());    //来源||免任
                    remAffairDO.set("executenum", 2);      //顺序变更
                    remAffairDO.set("hrperson", appAffair.get("hrperson"));   //员工信息
                    remAffairDO.set("employee", appAffair.get("employee"));   //本人信息
                    remAffairDO.set("filetype", AppRemAffairsConstants.FILETYPE_PARTTIME_ID);  //事务类型 兼职

                    remAffairDO.set("rcompany", listEmpposorgrel.get("company_id"));
                    remAffairDO.set("rdepartment", listEmpposorgrel.get("adminorg_id"));
                    remAffairDO.set("rpostpattern", listEmpposorgrel.get("apositiontype"));
                    remAffairDO.set("rjob", listEmpposorgrel.get("job_id"));
                    remAffairDO.set("rposition", listEmpposorgrel.get("position_id"));
                    remAffairDO.set("rstposition", listEmpposorgrel.get("stdposition_id"));
                    remAffairDO.set("rpostype", listEmpposorgrel.get("postype_id"));
                    remAffairDO.set("isrmainpost", listEmpposorgrel.get("isprimary"));
                    remAffairDO.set("reffectdate", appRemCollDO.getDate("effectdate"));
                    remAffairDO.set("rdispbatchnum", appRemCollDO.get("dispbatchnumber"));
                    remAffairDO.set("rapptreasongroup", appAffair.get("aapptreasongroup"));
                    remAffairDO.set("rappointtype", appAffair.get("aappointtype"));

                    remAffairDO.set("depemp", listEmpposorgrel.get("depemp_id"));  //员工任职经历

                    remAffairDOs.add(remAffairDO);
                    depEmpIds.add((Long) listEmpposorgrel.get("depemp_id"));
                    // rppointid links the removal to the collection's appremid, the same field
                    // allFullTimeExemptCollFinish uses to find hang affairs.
                    remAffairDO.set("rppointid", appRemCollDO.get("appremid"));
                }
            }
            // Same batch erman-file linking as createAppRemAffairsHandle: per record, the last
            // matching file wins.
            DynamicObject[] ermFileByDep = AppRemHRPIService.getErmanFileByDepempId(depEmpIds);
            for (DynamicObject appRemAffair : remAffairDOs) {
                for (DynamicObject dynObj : ermFileByDep) {
                    if (dynObj.getDynamicObject("depemp") != null && dynObj.getLong("depemp.id") == appRemAffair.getLong("depemp")) {
                        appRemAffair.set("ermanfileid", dynObj.getLong("id"));
                        appRemAffair.set("cmpempout", dynObj.getDynamicObject("cmpemp") != null ? dynObj.getLong("cmpemp.id") : null);
                    }
                }
            }
            // The insert runs even when only the primary relation existed, in which case the array
            // passed is empty.
            CommonRepository.insert(remAffairDOs.toArray(new DynamicObject[0]), "soecadm_appremaffairs");
            return remAffairDOs;
        }
        return Collections.emptyList();
    }

}
