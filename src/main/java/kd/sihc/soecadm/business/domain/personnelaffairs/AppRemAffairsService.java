/*
 * Stores and maintains appointment and removal affairs records in the soecadm_appremaffairs entity
 * through one shared HRBaseServiceHelper: it creates them from AppRemAffairs info maps, patches
 * fields, changes valid and sync status, and queries them by bill ids, registration ids and source
 * codes. The effect flow selects due bills by date window in getNeedAffairsEffectBills. It then
 * runs deleteBillAffairsEffectAndExecute, which drops bills outranked by a smaller executenum for
 * the same employee, refreshes person data, reloads the bills and passes them to
 * PersonnelAffairsDomainService.personChangeEffect. checkAndAddDarkPositionBeforeAffairsEffect and
 * disableDarkPositionAfterAffairsEffect call the external HBPM service around that flow to create
 * or disable positions. Several methods change DynamicObjects or the passed collection in place,
 * so callers must save or reuse them accordingly.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.business.application.external.AppRemHBPMExternalService;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationService;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairs;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsBaseInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsPersonInfo;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;

/**
 * <p>
 *     增免账务服务类
 * </p>
 */
public class AppRemAffairsService {

    /**
     * Shared logger; the effect and position methods log bill and position ids here so a run can
     * be traced.
     */
    private static final Log LOG = LogFactory.getLog(AppRemAffairsService.class);

    /**
     * Static helper bound to the soecadm_appremaffairs entity and shared by every instance; all
     * load, query and save calls in this class go through it, so every method reads and writes
     * that single entity.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_appremaffairs");
    /**
     * Shared application service, used only by terminateAppRemAffair to stop the person change
     * after the bill's status has been set.
     */
    private static final PersAffairsApplicationService perAffAppService = new PersAffairsApplicationService();
    /**
     * 保存增免关账务信息
     * @param appRemAffairsList
     * @return
     */
    public DynamicObject[] saveBills(List<AppRemAffairs> appRemAffairsList) {
        // Each AppRemAffairs becomes a fresh empty entity object whose properties are filled from
        // its info map, key by key as property names, so every key in the map must be a property
        // of the entity.
        List<DynamicObject> billList = Lists.newArrayListWithCapacity(16);
        for (AppRemAffairs appremAffairs : appRemAffairsList) {
            Map<String, Object> infoMap = appremAffairs.getInfoMap();
            DynamicObject bill = serviceHelper.generateEmptyDynamicObject();
            infoMap.forEach(bill::set);
            billList.add(bill);
        }

        // All bills are saved in one batch call, and the saved array is returned; an empty input
        // list leads to saving an empty array.
        return (DynamicObject[]) serviceHelper.save(billList.toArray(new DynamicObject[0]));
    }

    /**
     * 批量更新账务
     * @param appRemAffairsList
     * @return
     */
    public DynamicObject[] updateBills(List<AppRemAffairs> appRemAffairsList) {
        // Null is returned rather than an empty array for an empty or null list, so callers must
        // check for null.
        if (CollectionUtils.isEmpty(appRemAffairsList)) {
            return null;
        }

        // Keys the inputs by the "id" entry of their info map; Collectors.toMap throws
        // IllegalStateException if two inputs carry the same id, and the id must be stored as a
        // Long for the cast to succeed.
        Map<Long, AppRemAffairs> appremAffairsMap = appRemAffairsList.stream().collect(Collectors.toMap(appremAffairs ->
                (Long) appremAffairs.getInfoMap().get("id"), appremAffairs -> appremAffairs));

        QFilter idFilter = new QFilter("id", "in", appremAffairsMap.keySet());
        // Loads every stored bill whose id is among the keys in one query; ids with no stored bill
        // are skipped silently, because only loaded bills are visited below.
        DynamicObject[] bills = serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
        for (DynamicObject bill : bills) {
            Long id = bill.getLong("id");
            AppRemAffairs appremAffairs = appremAffairsMap.get(id);
            // Only the keys present in the info map are overwritten; other properties of the
            // loaded bill keep their stored values.
            appremAffairs.getInfoMap().forEach(bill::set);
        }

        return (DynamicObject[]) serviceHelper.save(bills);
    }

    /**
     * 更新账务
     * @param appRemAffairs
     * @return
     */
    public DynamicObject updateBill(AppRemAffairs appRemAffairs) {
        Map<String, Object> infoMap = appRemAffairs.getInfoMap();
        // Loads the stored bill by the "id" entry of the info map, then overwrites only the
        // properties named in the map before saving it.
        DynamicObject bill = serviceHelper.loadSingle(infoMap.get("id"));
        infoMap.forEach(bill::set);
        return (DynamicObject) serviceHelper.saveOne(bill);
    }

    /**
     * 更新账务状态
     * @param affairsSyncStatus
     * @param billId
     */
    public void updateBillSyncStatus(long billId, AffairsSyncStatusEnum affairsSyncStatus) {
        // A bare AppRemAffairs carrying just the id and affresult entries, so updateBill changes
        // the sync status and nothing else on the stored bill.
        AppRemAffairs appRemAffairs = new AppRemAffairs();
        appRemAffairs.getInfoMap().put("id", billId);
        appRemAffairs.getInfoMap().put("affresult", affairsSyncStatus.getNumber());
        updateBill(appRemAffairs);
    }

    /**
     * 批量更新增免账务生效状态
     * @param appRemAffairs
     * @param validStatusEnum
     */
    public DynamicObject[] updateBillsValidStatus(DynamicObject[] appRemAffairs, AppRemValidStatusEnum validStatusEnum) {
        // Only the in-memory objects are changed first; the following batch update writes them,
        // and the same array is returned with the new status set.
        for (DynamicObject appRemAffair : appRemAffairs) {
            appRemAffair.set("validstatus", validStatusEnum.getKey());
        }
        serviceHelper.update(appRemAffairs);
        return appRemAffairs;
    }

    /**
     * 更新账务信息-任职经历新雇员任职经历id
     * @param billId
     * @param depEmpId
     */
    public void updateBillNewDepEmpId(Long billId, Long depEmpId) {
        // Does nothing when either id is empty, so callers get no error for a missing bill or
        // employment id.
        if (ObjectUtils.isEmpty(billId) || ObjectUtils.isEmpty(depEmpId)) {
            return;
        }
        QFilter qFilter = new QFilter("id", "=", billId);
        // Loads the full bill by id and writes back only the changed anewdepempid through
        // updateDataOne.
        DynamicObject dynamicObject = serviceHelper.loadDynamicObject(qFilter);
        dynamicObject.set("anewdepempid",depEmpId);
        serviceHelper.updateDataOne(dynamicObject);
    }

    /**
     * 查询多条增免申请单
     * @param qFilters
     * @return
     */
    public DynamicObject[] queryBills(QFilter[] qFilters){
        // Thin wrapper over the helper; every query method below funnels through here with its own
        // filter array, all filters combined as conditions that must all hold.
        return serviceHelper.loadDynamicObjectArray(qFilters);
    }

    /**
     * 查询单个增免申请单
     * @param affairsId
     * @return
     */
    public DynamicObject queryBill(Long affairsId){
        // Single lookup by primary key; loadDynamicObject returns one full bill for that id.
        QFilter qFilter=new QFilter("id","=",affairsId);
        return serviceHelper.loadDynamicObject(qFilter);
    }

    /**
     * 查询单个增免申请单
     * @param affairsId
     * @param properties
     * @return
     */
    public DynamicObject queryBillByProperties(Long affairsId, String properties){
        QFilter qFilter=new QFilter("id","=",affairsId);
        // properties is a comma-separated list of field names, as in "appointid,rppointid" below,
        // so only those fields are loaded.
        return serviceHelper.queryOne(properties, qFilter);
    }

    /**
     * 查询多个增免申请ID
     * @param billId
     */
    public List<Long> queryAppRemBillIds(Long billId) {
        // Reads just the two linked registration ids of the bill; an empty result yields an empty
        // list.
        DynamicObject dynamicObject = serviceHelper.queryOne("appointid,rppointid", billId);
        List<Long> appRemIds = new ArrayList<>(10);
        if (HRObjectUtils.isEmpty(dynamicObject)) {
            return appRemIds;
        }

        long appointid = dynamicObject.getLong("appointid");
        long rppointid = dynamicObject.getLong("rppointid");

        // A zero id is treated as absent, so the list holds zero, one or two ids; for example
        // appointid 5 and rppointid 0 yields [5].
        if (appointid != 0) {
            appRemIds.add(appointid);
        }

        if (rppointid != 0 ) {
            appRemIds.add(rppointid);
        }

        return appRemIds;
    }

    /**
     * 更新增免账务的一些主要信息
     * @param bills
     */
    public void updateAppRemAffairsBillPrimaryInfo(DynamicObject[] bills) {
        // For each bill, fetches the employee's primary employment relation and employee file, and
        // builds an AppRemAffairs holding the bill id, file id, cmpempout and depemp, all written
        // back in one batch at the end.
        List<AppRemAffairs> appRemAffairsList = new ArrayList<>(10);
        for (DynamicObject bill : bills) {
            if (HRObjectUtils.isEmpty(bill)) {
                continue;
            }
            AppRemAffairs appRemAffair = new AppRemAffairs();
            AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsBaseInfo = AppRemAffairsBaseInfo.builder();
            AppRemAffairsPersonInfo.AppremAffairsPersonInfoBuilder personInfo = AppRemAffairsPersonInfo.builder();

            affairsBaseInfo.id(bill.getLong("id"));
            // Looks up the primary position/org relation of the bill's employee; its depemp_id is
            // the employment id used for the file lookup and stored as depemp.
            Map<String, Object> primaryEmpposorgrel = AppRemHRPIService.getPrimaryEmpposorgrelWithEmployeeId(bill.getLong("employee.id"));
            if (HRMapUtils.isEmpty(primaryEmpposorgrel)) {
                continue;
            }
            Long depempId = (Long) primaryEmpposorgrel.get("depemp_id");
            LOG.info("updateAppRemAffairsBillPrimaryInfo depempId : {}",depempId);
            // The employee file is looked up by the single employment id, and only the first
            // returned file is used.
            DynamicObject[]  ermanFile = AppRemHRPIService.getErmanFileByDepempId(Collections.singletonList(depempId));
            if (!ArrayUtils.isEmpty(ermanFile)) {
                Long ermanFileId = ermanFile[0].getLong("id");

                LOG.info("updateAppRemAffairsBillPrimaryInfo ermanFileId : {}",ermanFileId);
                AppRemAffairsBaseInfo affBaseBuild = affairsBaseInfo.ermanfileid(ermanFileId).build();
                appRemAffair.setBaseInfo(affBaseBuild);

                // cmpempout falls back to 0 when the file has no cmpemp reference, avoiding a call
                // on a null DynamicObject.
                personInfo.cmpempout(ermanFile[0].get("cmpemp") != null ? ermanFile[0].getDynamicObject("cmpemp").getLong("id") : 0L);
            } else {
                LOG.info("updateAppRemAffairsBillPrimaryInfo ermanFileId is null");
                // Without a file the base info carries only the bill id, so ermanfileid and
                // cmpempout are not set for that bill.
                AppRemAffairsBaseInfo affBaseBuild = affairsBaseInfo.build();
                appRemAffair.setBaseInfo(affBaseBuild);
            }

            AppRemAffairsPersonInfo affPerBuild = personInfo.depemp(depempId).build();
            appRemAffair.setPersonInfo(affPerBuild);
            appRemAffairsList.add(appRemAffair);
        }
        // Hands all built records to updateBills, which loads the stored bills by id and
        // overwrites them in one save.
        updateBills(appRemAffairsList);
    }

    /**
     * 获取需要删除的账务数据
     * @param needAffairsBill
     */
    public DynamicObjectCollection getNeedDeleteAffairsBills(DynamicObjectCollection needAffairsBill){
        // Collects every bill that has a smaller positive executenum bill for the same employee in
        // the same collection; those are the ones that must wait for the earlier execution.
        DynamicObjectCollection needDeleteAffairsBills = new DynamicObjectCollection();
        for (DynamicObject dynamicObject : needAffairsBill) {
            // Each bill is compared against the whole collection, giving a quadratic scan over the
            // batch size.
            boolean existSmallNumBill = isExistSmallNumBill(dynamicObject,needAffairsBill);
            if(existSmallNumBill){
                needDeleteAffairsBills.add(dynamicObject);
            }
        }

        return needDeleteAffairsBills;
    }

    /**
     * 获取需要生效的账务数据
     * @param isJudgeBeginTime  是否限定生效数据范围。true-生效时间在三天前和今天之间 false-生效时间在今天之前
     */
    public DynamicObjectCollection getNeedAffairsEffectBills(QFilter[] qFilters, boolean isJudgeBeginTime){
        // Loads bills by the given filters and applies the date window rules of
        // getNeedAffairsEffectBillsWithAffairs.
        DynamicObject[] dynamicObjects = queryBills(qFilters);
        return getNeedAffairsEffectBillsWithAffairs(dynamicObjects,isJudgeBeginTime);
    }

    /**
     * 根据账务数据获取需要生效的账务数据
     * @param dynamicObjects
     * @param isJudgeBeginTime
     * @return
     */
    public DynamicObjectCollection getNeedAffairsEffectBillsWithAffairs(DynamicObject[] dynamicObjects, boolean isJudgeBeginTime) {
        // The window ends at the current moment and, when isJudgeBeginTime is true, starts exactly
        // three days earlier at the same time of day; for example at day 10 12:00 it spans day 7
        // 12:00 to day 10 12:00.
        DynamicObjectCollection needAffairsBill = new DynamicObjectCollection();
        // Calendar.getInstance uses the default time zone and locale, and the same instance is
        // moved back three days after nowTime is taken, so nowTime is read before the subtraction.
        Calendar now = Calendar.getInstance();
        Date nowTime = now.getTime();
        now.add(Calendar.DAY_OF_MONTH, -3);
        Date beginTime = now.getTime();
        for (DynamicObject dynamicObject : dynamicObjects) {
            String source = dynamicObject.getString("source");
            Date effectDate = null;

            // Bills of the two removal sources are judged by reffectdate; all other sources are
            // judged by aeffectdate.
            if(HRStringUtils.equals(source,AppRemAffairsSourceEnum.REMOVE.getNumber()) || HRStringUtils.equals(source, AppRemAffairsSourceEnum.REMOVE_FORCE.getNumber())){
                effectDate = dynamicObject.getDate("reffectdate");
                // Both bounds are inclusive; a null date never qualifies, and with
                // isJudgeBeginTime false any past or current date qualifies, e.g. a date from day
                // 1 passes when now is day 10.
                if (effectDate != null && effectDate.compareTo(nowTime) <= 0 && (!isJudgeBeginTime || effectDate.compareTo(beginTime) >= 0)) {
                    LOG.info("AppRemAffairsService personChangeEffect bill id: {}",dynamicObject.getPkValue());
                    needAffairsBill.add(dynamicObject);
                }
                // The continue keeps a removal bill from also being tested against aeffectdate.
                continue;
            }
            effectDate = dynamicObject.getDate("aeffectdate");
            if (effectDate != null && effectDate.compareTo(nowTime) <= 0 && (!isJudgeBeginTime || effectDate.compareTo(beginTime) >= 0)) {
                LOG.info("AppRemAffairsService personChangeEffect bill id: {}",dynamicObject.getPkValue());
                needAffairsBill.add(dynamicObject);
            }
        }

        return needAffairsBill;
    }

    /**
     * 删除小执行次数账务数据并生效和执行需要生效的账务
     * @param needAffairsBill
     */
    public void deleteBillAffairsEffectAndExecute(DynamicObjectCollection needAffairsBill) {
        // An empty or null collection ends the flow before any query or effect call.
        if(CollectionUtils.isEmpty(needAffairsBill)){
            return;
        }
        // The outranked bills are removed from the caller's collection itself, so the caller sees
        // the reduced set afterwards.
        DynamicObjectCollection needDeleteAffairsBill = getNeedDeleteAffairsBills(needAffairsBill);
        needAffairsBill.removeAll(needDeleteAffairsBill);

        // If every bill was outranked, nothing is effected in this run.
        if (CollectionUtils.isEmpty(needAffairsBill)) {
            return;
        }

        // Copies the remaining bills into an array so their ids can be collected before the person
        // data update changes them.
        DynamicObject[] needDynObj = new DynamicObject[needAffairsBill.size()];
        DynamicObject[] needAffairsBillDyn = needAffairsBill.toArray(needDynObj);
        //查询所有需要生效的账务Id
        List<Long> queryId = Arrays.stream(needAffairsBillDyn).map(bill -> bill.getLong("id")).collect(Collectors.toList());
        //在生效之前查询所有需要更新人员信息的账务
        DynamicObject[] needUpdatePersonInfoBills = getNeedUpdatePersonInfoBills(needAffairsBill);
        //更新主要人员信息（任职经历id、档案id）
        updateAppRemAffairsBillPrimaryInfo(needUpdatePersonInfoBills);
        //再次根据所有需要生效的账务Id批量查询账务信息
        QFilter allQFilter= new QFilter("id", "in", queryId);
        // Reloads the bills after the person info save, so personChangeEffect works on the stored
        // values including the updated file and employment ids rather than the stale in-memory
        // copies.
        DynamicObject[] appRemAffairsFinBill = queryBills(new QFilter[]{allQFilter});
        //执行生效逻辑
        PersonnelAffairsDomainService personnelAffairsDomainService = ServiceFactory.getService(PersonnelAffairsDomainService.class);
        // The effect itself is delegated to the domain service obtained from ServiceFactory; this
        // class only prepares the reloaded bills.
        personnelAffairsDomainService.personChangeEffect(appRemAffairsFinBill);
    }

    /**
     * 根据账务数据判断小执行次数账务是否存在
     * @param bill
     * @param needAffairsBill
     * @return
     */
    private boolean isExistSmallNumBill(DynamicObject bill, DynamicObjectCollection needAffairsBill) {
        // Bills without an employee are never treated as outranked.
        if(HRObjectUtils.isEmpty(bill.get("employee"))){
            return false;
        }
        // The employee id is boxed as a Long and compared with equals below, so matching uses
        // value equality.
        Long employeeId = bill.getLong("employee.id");
        int executeNum = bill.getInt("executenum");
        // 执行次数为0 或 负数时，不进入循环
        if (executeNum <= 0) {
            return false;
        }
        // 在同一批账务中查找同一人员执行次数更小的账务
        for (DynamicObject dynamicObject : needAffairsBill) {
            Long dyEmployeeId = dynamicObject.getLong("employee.id");
            int dyExecuteNum = dynamicObject.getInt("executenum");
            // The comparison is strict, so a bill never outranks itself and two bills with the
            // same executenum for one employee both stay; e.g. numbers 1, 2, 3 for one employee
            // flag 2 and 3 and keep 1, while non-positive numbers are ignored on both sides.
            if (employeeId.equals(dyEmployeeId) && (dyExecuteNum > 0) && (dyExecuteNum < executeNum)) {
                LOG.info("AppRemAffairsService isExistSmallNumBill bill id: {} executeNum: {} dyExecuteNum: {}", employeeId, executeNum, dyExecuteNum);
                return true;
            }
        }
        return false;
    }

    /**
     * 获取需要更新人员信息的账务
     * @param needAffairsBill
     */
    private DynamicObject[] getNeedUpdatePersonInfoBills(DynamicObjectCollection needAffairsBill) {
        // Selects bills whose person data must be refreshed before the effect: only those with an
        // affaction, excluding ACTION_REM and excluding APPOINT_FULLTIME_PARTTIME bills whose
        // action is ACTION_APPREM.
        DynamicObjectCollection needUpdateAffairsBills = new DynamicObjectCollection();
        for (DynamicObject dynamicObject : needAffairsBill) {
            if(!HRObjectUtils.isEmpty(dynamicObject.get("affaction"))) {
                DynamicObject affAction = dynamicObject.getDynamicObject("affaction");
                String source = dynamicObject.getString("source");
                // The action is compared by its id value, as long against the id held by the enum.
                boolean isRem = AppRemChgActionEnum.ACTION_REM.getChgActionId() == affAction.getLong("id");
                boolean canUpdate = !(AppRemAffairsSourceEnum.APPOINT_FULLTIME_PARTTIME.getNumber().equals(source)
                        && AppRemChgActionEnum.ACTION_APPREM.getChgActionId() == affAction.getLong("id"));
                if (canUpdate && !isRem) {
                    needUpdateAffairsBills.add(dynamicObject);
                }
            }
        }

        // Returns a plain array, empty when no bill qualifies, which
        // updateAppRemAffairsBillPrimaryInfo iterates directly.
        DynamicObject[] needDynObj = new DynamicObject[needUpdateAffairsBills.size()];
        return needUpdateAffairsBills.toArray(needDynObj);
    }

    /**
     * 更新任免申请单的移动办公状态
     * @param dynamicObject
     */
    public void updateAppRemRegMobStatus(DynamicObject dynamicObject) {
        // Null or empty input is ignored.
        if(HRObjectUtils.isEmpty(dynamicObject)){
            return;
        }
        Object source = dynamicObject.get("source");

        //增免生效时候 更新申请单的移动办公状态
        if("1".equals(source)) {
            long appRemRegId = dynamicObject.getLong("appremregid");

            LOG.info("AppRemAffairsService updateAppRemRegMobStatus appremregid:{}",appRemRegId);
            // A new application service is created per call and updates the mobile office state of
            // the registration identified by appremregid.
            AppRemRegApplicationService appRemRegApplicationService=new AppRemRegApplicationService();

            appRemRegApplicationService.updateAppRemMobCom(appRemRegId);
        }
    }

    /*
     * 根据增免申请单id查询增免账务数据
     * Map的key:增免申请单id，value存储账务数据
     * 只存储直免和任职的信息
     */
    public Map<Long,DynamicObject> getAppRemAffairsWithAppRemBillIds(List<Long> appRemIds) {
        // Returns an empty map when no ids are given, so callers can always iterate the result.
        Map<Long, DynamicObject> appRemAffairsMap = new HashMap<>(16);

        if(CollectionUtils.isEmpty(appRemIds)){
            return appRemAffairsMap;
        }

        // A bill matches if either its appointid or its rppointid is in the list, combined with
        // the source restriction below.
        QFilter appIdQFilter = new QFilter("appointid", "in", appRemIds);
        QFilter remIdQFilter = new QFilter("rppointid", "in", appRemIds);
        //只处理直免和任职账务数据
        QFilter sourceQFilter = new QFilter("source", "in", Arrays.asList(AppRemAffairsSourceEnum.APPOINT.getNumber(), AppRemAffairsSourceEnum.REMOVE.getNumber()));

        // The OR filter and the source filter are passed as two entries and so must both hold.
        DynamicObject[] appRemAffairsAllBill = queryBills(new QFilter[]{appIdQFilter.or(remIdQFilter),sourceQFilter});
        for (DynamicObject appRemAffairsBill : appRemAffairsAllBill){
            String source = appRemAffairsBill.getString("source");
            //任职账务数据
            if(AppRemAffairsSourceEnum.APPOINT.getNumber().equals(source)){
                if(!HRObjectUtils.isEmpty(appRemAffairsBill.get("appointid"))){
                    appRemAffairsMap.put(appRemAffairsBill.getLong("appointid"), appRemAffairsBill);
                }
                continue;
            }
            // Any bill not of source REMOVE, or with no rppointid, is skipped.
            if(!AppRemAffairsSourceEnum.REMOVE.getNumber().equals(source) || HRObjectUtils.isEmpty(appRemAffairsBill.get("rppointid"))){
                continue;
            }
            appRemAffairsMap.put(appRemAffairsBill.getLong("rppointid"), appRemAffairsBill);
        }
        return appRemAffairsMap;
    }

    /*
     * 标记增免账务失效
     */
    public DynamicObject[] terminateAppRemAffairs(List<Long> appRemRegIds){
        // Only bills of the given registrations that are still waiting to become valid and are not
        // currently syncing are stopped.
        QFilter regIdQFilter = new QFilter("appremregid", "in", appRemRegIds);
        //待生效状态
        QFilter validQFilter = new QFilter("validstatus", "=", AppRemValidStatusEnum.VALID_WAIT.getKey());
        // Bills in the SYNING state are left untouched so a running sync is not overridden.
        QFilter synQFilter = new QFilter("affresult", "!=", AffairsSyncStatusEnum.SYNING.getNumber());
        // Loads the matching bills so their status can be changed and the same objects returned.
        DynamicObject[] appRemAffairsAllBill = queryBills(new QFilter[]{regIdQFilter,validQFilter,synQFilter});
        //修改状态
        updateBillsValidStatus(appRemAffairsAllBill, AppRemValidStatusEnum.VALID_STOP);
        return appRemAffairsAllBill;
    }

    /**
     * 单笔增免账务终止
     * @param appRemAffairsAllBill
     */
    public void terminateAppRemAffair(DynamicObject appRemAffairsAllBill) {
        // Wraps the single bill so the batch status update and the stop call can be reused.
        DynamicObject[] appRemAffairs = new DynamicObject[]{appRemAffairsAllBill};
        // The stop status is saved first, then the person change for this bill is stopped through
        // the shared application service.
        updateBillsValidStatus(appRemAffairs, AppRemValidStatusEnum.VALID_STOP);
        perAffAppService.personChangeStop(appRemAffairs);
    }

    /*
     * 获取所有需要失效的账务
     */
    public DynamicObject[]  getNeedCancelAppRemAffairs(List<Long> appRemRegIds){
        //申请单id
        QFilter regIdQFilter = new QFilter("appremregid", "in", appRemRegIds);
        //非已生效状态
        QFilter validQFilter = new QFilter("validstatus", "!=", AppRemValidStatusEnum.VALID_DONE.getKey());
        //非已终止状态
        QFilter validStopQFilter = new QFilter("validstatus", "!=", AppRemValidStatusEnum.VALID_STOP.getKey());
        //非账务状态为执行中
        QFilter synQFilter = new QFilter("affresult", "!=", AffairsSyncStatusEnum.SYNING.getNumber());
        // Selects the bills of the given registrations that are neither done nor stopped and not
        // syncing, i.e. all still cancellable bills.
        return queryBills(new QFilter[]{regIdQFilter, validQFilter,validStopQFilter, synQFilter});
    }

    /**
     * 更新增免账务工作信息字段
     * @param affairBill
     */
    public void updateAppRemAffairsJobInfos(DynamicObject affairBill) {
        // Fills the appointment-side fields from the APPOINT registration or the removal-side
        // fields from the REMOVE registration; bills of any other source are left unchanged, and
        // nothing is saved here.
        String sourceStr = affairBill.getString("source");
        if (AppRemAffairsSourceEnum.APPOINT.getNumber().equals(sourceStr)) {
            //任职
            long appId = affairBill.getLong("appointid");
            // Loads the registration referenced by appointid; its reference ids are copied into
            // the a-prefixed fields.
            DynamicObject appRemInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemInfo(appId);
            affairBill.set("acompany", appRemInfo.get("company.id"));
            affairBill.set("adepartment", appRemInfo.get("department.id"));
            affairBill.set("apostpattern", appRemInfo.get("postpattern"));
            affairBill.set("ajob", appRemInfo.get("job.id"));
            affairBill.set("aposition", appRemInfo.get("position.id"));
            affairBill.set("astposition", appRemInfo.get("stposition.id"));
            affairBill.set("apostype", appRemInfo.get("postype.id"));
            affairBill.set("isamainpost", appRemInfo.get("ismainpost"));
            affairBill.set("ajoblevel", appRemInfo.get("joblevel.id"));
            affairBill.set("ajobgrade", appRemInfo.get("jobgrade.id"));
            affairBill.set("aapptreasongroup", appRemInfo.get("apptreasongroup.id"));
            affairBill.set("aappointtype", appRemInfo.get("appointtype.id"));
            affairBill.set("appcadrecategory", appRemInfo.get("cadrecategory.id"));

            String appremmethod = appRemInfo.getString("appremmethod");
            // 任免方式为"0"且任职类型为兼职时，赋值“档案类型”字段
            if ("0".equals(appremmethod)) {
                long postypeId = appRemInfo.getLong("postype.id");
                if (AppRemAffairsConstants.POSTYPE_PARTTIME_ID.equals(postypeId)) {
                    affairBill.set("filetype", AppRemAffairsConstants.FILETYPE_PARTTIME_ID);
                }
            }

        } else if (AppRemAffairsSourceEnum.REMOVE.getNumber().equals(sourceStr)) {
            //免职
            long remId = affairBill.getLong("rppointid");
            // Loads the registration referenced by rppointid; its reference ids are copied into
            // the r-prefixed fields.
            DynamicObject appRemInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemInfo(remId);

            affairBill.set("rcompany", appRemInfo.get("company.id"));
            affairBill.set("rdepartment", appRemInfo.get("department.id"));
            affairBill.set("rpostpattern", appRemInfo.get("postpattern"));
            affairBill.set("rjob", appRemInfo.get("job.id"));
            affairBill.set("rposition", appRemInfo.get("position.id"));
            affairBill.set("rstposition", appRemInfo.get("stposition.id"));
            affairBill.set("rpostype", appRemInfo.get("postype.id"));
            affairBill.set("isrmainpost", appRemInfo.get("ismainpost"));
            affairBill.set("rjoblevel", appRemInfo.get("joblevel.id"));
            affairBill.set("rjobgrade", appRemInfo.get("jobgrade.id"));
            affairBill.set("rapptreasongroup", appRemInfo.get("apptreasongroup.id"));
            affairBill.set("rappointtype", appRemInfo.get("appointtype.id"));
            affairBill.set("remcadrecategory", appRemInfo.get("cadrecategory.id"));
        }
    }

    /**
     * 是否存在暂用岗位外部组织
     * @param appRemId 增免申请单id
     */
    public boolean isExistTempPositionInfo(Long appRemId) {

        // Looks at the REMOVE bills of the registration and treats a non-empty apostpattern on the
        // first one as the answer; with no bill the result is false.
        DynamicObject[] appRemAffairsAllBill = getRemAffairsBill(appRemId);

        if(ArrayUtils.isEmpty(appRemAffairsAllBill)){
            return false;
        }

        // Only the first returned bill is checked; any further bills do not affect the result.
        return !ObjectUtils.isEmpty(appRemAffairsAllBill[0].get("apostpattern"));
    }

    /**
     * 获取免职账务
     * @param appRemId 增免申请单id
     */
    public DynamicObject[] getRemAffairsBill(Long appRemId){
        //增免申请单id
        QFilter appRemIdQFilter = new QFilter("rppointid", "=", appRemId);
        //只处理免职账务
        QFilter sourceQFilter = new QFilter("source", "=", AppRemAffairsSourceEnum.REMOVE.getNumber());
        // Both filters must hold, so only REMOVE bills pointing to this registration through
        // rppointid are returned.
        return queryBills(new QFilter[] {appRemIdQFilter, sourceQFilter});
    }

    /**
     * Returns the CONFIRMTRA bills of one registration, matched through appremregid rather than
     * appointid or rppointid.
     */
    public DynamicObject[] getTransAffairsBill(Long appRemRegId) {
        //增免申请单id
        QFilter appRemIdQFilter = new QFilter("appremregid", "=", appRemRegId);
        //只处理确认调动账务
        QFilter sourceQFilter = new QFilter("source", "=", AppRemAffairsSourceEnum.CONFIRMTRA.getNumber());
        // Both filters must hold, so bills of other sources on the same registration are excluded.
        return queryBills(new QFilter[] {appRemIdQFilter, sourceQFilter});
    }

    /**
     * 任职生效前判断岗位类型，不同类型适配不同的处理逻辑
     * 非外部岗位：关联岗位
     * 标准岗位：判断是否同序列、同部门标准岗位，是则关联岗位；否则创建暗岗岗位
     * 实际岗位：创建暗岗岗位
     */
    public void checkAndAddDarkPositionBeforeAffairsEffect(DynamicObject[] appRemAffairs) {
        // Null or empty input ends the method before any external call or save.
        if (ObjectUtils.isEmpty(appRemAffairs)) {
            return;
        }

        // Requests are split by apostpattern: "0" bills go to the standard-position call, other
        // non-empty patterns to the job call; needUpdateList gathers bills to save at the end.
        List<Map<String, Object>> paramJobList = Lists.newArrayListWithExpectedSize(16);
        List<Map<String, Object>> paramStdPositionList = Lists.newArrayListWithExpectedSize(16);
        List<DynamicObject> needUpdateList = Lists.newArrayListWithExpectedSize(16);

        for (DynamicObject appRemAffair : appRemAffairs) {
            String posType = appRemAffair.getString("apostpattern");
            //内部岗位得职位角色关联
            if(HRStringUtils.equals(posType,"1")) {
                appRemAffair.set("arealityrolerel", appRemAffair.get("aposition.workrole.id"));
                needUpdateList.add(appRemAffair);
            }

            // No position is requested for bills with no pattern, bills that already have
            // aposition, or bills on a separate scheme action.
            if (HRStringUtils.isEmpty(posType)
                || !HRObjectUtils.isEmpty(appRemAffair.getDynamicObject("aposition"))
                || (isSeparateScheme(appRemAffair))) {
                continue;
            }
            boolean sameStPostionOrSameJobAndDepartmentWithAppRemAffairs = isSameStPostionOrSameJobAndDepartmentWithAppRemAffairs(appRemAffair);

            // When the appointment reuses the removed post (same department and same standard
            // position or job), aposition is set to the rposition id in memory; this bill is not
            // added to needUpdateList.
            if (sameStPostionOrSameJobAndDepartmentWithAppRemAffairs) {
                appRemAffair.set("aposition",  appRemAffair.getLong("rposition.id"));
                continue;
            }

            Map<String, Object> paramMap = new HashMap<>(16);
            // Each request carries the person, effect date and department; hrperson and
            // adepartment must be set, since getDynamicObject on them is dereferenced directly.
            paramMap.put("user", appRemAffair.getDynamicObject("hrperson").getLong("id"));
            paramMap.put("effect", appRemAffair.getDate("aeffectdate"));
            paramMap.put("org", appRemAffair.getDynamicObject("adepartment").getLong("id"));

            if (HRStringUtils.equals(posType, "0")) {
                paramMap.put("standardposition", appRemAffair.getLong("astposition.id"));
                LOG.info("checkAndAddDarkPositionBeforeAffairsEffect stdPosition person id:{} " +
                        "org id:{} effectdate:{} job id:{}", paramMap.get("user"), paramMap.get("org"), paramMap.get("effect"), paramMap.get("job"));
                paramStdPositionList.add(paramMap);
            } else {
                paramMap.put("job", appRemAffair.getLong("ajob.id"));
                LOG.info("checkAndAddDarkPositionBeforeAffairsEffect job person id:{} " +
                        "org id:{} effectdate:{} job id:{}", paramMap.get("user"), paramMap.get("org"), paramMap.get("effect"), paramMap.get("job"));
                paramJobList.add(paramMap);
            }
        }

        if (!CollectionUtils.isEmpty(paramJobList)) {
            // Sends all job-based requests in one call; the returned map's "data" list holds one
            // entry per created position with user, org, job, position and workrole.
            Map<String, Object> result = AppRemHBPMExternalService.invokerAddDarkPositionByJob(paramJobList);

            if (!HRMapUtils.isEmpty(result)) {
                List<Map<String, Object>> resultList = (List<Map<String, Object>>) result.get("data");

                if (!CollectionUtils.isEmpty(resultList)) {
                    for (DynamicObject appRemAffair : appRemAffairs) {
                        String posType = appRemAffair.getString("apostpattern");

                        for (Map<String, Object> resultMap : resultList) {
                            // A result is matched back to a bill by apostpattern "2" and equal
                            // person, department and job ids; Long.equals matches only when the
                            // returned value is a Long.
                            boolean isCurrentPostion = HRStringUtils.equals(posType, "2") &&
                                    Long.valueOf(appRemAffair.getLong("hrperson.id")).equals(resultMap.get("user")) &&
                                    Long.valueOf(appRemAffair.getLong("adepartment.id")).equals(resultMap.get("org")) &&
                                    Long.valueOf(appRemAffair.getLong("ajob.id")).equals(resultMap.get("job"));

                            if (isCurrentPostion) {
                                needUpdateList.add(appRemAffair);
                                // Every bill matching a result gets that position and work role; a
                                // bill matching several results ends with the last one and may be
                                // queued more than once.
                                appRemAffair.set("aposition", resultMap.get("position"));
                                appRemAffair.set("arealityrolerel", resultMap.get("workrole"));
                                LOG.info("checkAndAddDarkPositionBeforeAffairsEffect job darkposition id:{}", resultMap.get("position"));
                            }
                        }
                    }
                }
            }
        }

        if (!CollectionUtils.isEmpty(paramStdPositionList)) {
            // Same flow as the job call but for standard positions; results are matched by
            // apostpattern "0" and equal person, department and standard position ids.
            Map<String, Object> result = AppRemHBPMExternalService.invokerAddDarkPosition(paramStdPositionList);

            if (!HRMapUtils.isEmpty(result)) {
                List<Map<String, Object>> resultList = (List<Map<String, Object>>) result.get("data");

                if (!CollectionUtils.isEmpty(resultList)) {
                    for (DynamicObject appRemAffair : appRemAffairs) {
                        String posType = appRemAffair.getString("apostpattern");

                        for (Map<String, Object> resultMap : resultList) {
                            boolean isCurrentPostion = HRStringUtils.equals(posType, "0") &&
                                    Long.valueOf(appRemAffair.getLong("hrperson.id")).equals(resultMap.get("user")) &&
                                    Long.valueOf(appRemAffair.getLong("adepartment.id")).equals(resultMap.get("org")) &&
                                    Long.valueOf(appRemAffair.getLong("astposition.id")).equals(resultMap.get("standardposition"));
                            if (isCurrentPostion) {
                                needUpdateList.add(appRemAffair);
                                appRemAffair.set("aposition", resultMap.get("position"));
                                appRemAffair.set("arealityrolerel", resultMap.get("workrole"));
                                LOG.info("checkAndAddDarkPositionBeforeAffairsEffect stdPosition darkposition id:{}",resultMap.get("position"));
                            }
                        }
                    }
                }
            }
        }

        // Saves the queued bills in one batch, including bills whose only change was the work role
        // copied for pattern "1".
        CommonRepository.update(needUpdateList.toArray(new DynamicObject[0]), "soecadm_appremaffairs");
    }

    /**
     * 任职生效后停用关联暂设岗位
     */
    public void disableDarkPositionAfterAffairsEffect(DynamicObject appRemAffair, boolean isEffectSuccess) {
        // Null or empty input is ignored.
        if (HRObjectUtils.isEmpty(appRemAffair)) {
            return;
        }

        // When the appointment reuses the removed post, nothing is disabled, because that post
        // stays in use.
        boolean sameStPostionOrSameJobAndDepartmentWithAppRemAffairs = isSameStPostionOrSameJobAndDepartmentWithAppRemAffairs(appRemAffair);

        if (sameStPostionOrSameJobAndDepartmentWithAppRemAffairs) {
            return;
        }

        // After a successful effect the rposition is disabled; otherwise the aposition is
        // disabled.
        Object positionObj = isEffectSuccess ? appRemAffair.get("rposition") : appRemAffair.get("aposition");

        // Without a position reference there is nothing to disable.
        if (HRObjectUtils.isEmpty(positionObj)) {
            return;
        }

        long positionId = ((DynamicObject)positionObj).getLong("id");

        LOG.info("disableDarkPositionAfterAffairsEffect positionId:{}", positionId);
        List<Map<String, Object>> paramList = Lists.newArrayListWithExpectedSize(16);
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("position", positionId);
        paramList.add(paramMap);
        // Sends a single-element request to the external service; any result it returns is not
        // inspected.
        AppRemHBPMExternalService.invokerDisableDarkPosition(paramList);
    }

    /**
     * 检查同一人员执行次数小的执行中账务是否存在
     * @param needEffectAffairsBills
     */
    public void checkIsExistMoreSmallNumAffairsAndDelete(DynamicObjectCollection needEffectAffairsBills) {
        // Null or empty input ends the method before any query.
        if (CollectionUtils.isEmpty(needEffectAffairsBills)) {
            return;
        }

        DynamicObjectCollection needDeleteAffairs = new DynamicObjectCollection();

        // Issues one query per bill with a positive executenum, searching the SYNING bills of the
        // same employee.
        for (DynamicObject appRemAffair : needEffectAffairsBills) {
            Long employeeId = appRemAffair.getLong("employee.id");
            int executeNum = appRemAffair.getInt("executenum");

            if (executeNum > 0) {
                QFilter effectStatusFilter = new QFilter("affresult", "=", AffairsSyncStatusEnum.SYNING.getNumber());
                QFilter employeeIdFilter = new QFilter("employee", "=", employeeId);

                QFilter[] qFilters = new QFilter[2];
                qFilters[0] = effectStatusFilter;
                qFilters[1] = employeeIdFilter;

                DynamicObject[] dynamicObjects = queryBills(qFilters);

                if (ArrayUtils.isEmpty(dynamicObjects)) {
                    continue;
                }

                for (DynamicObject rowAffair : dynamicObjects) {
                    // Any syncing bill with a smaller executenum, including zero or negative ones,
                    // removes the current bill from the batch; e.g. a bill with executenum 3 is
                    // dropped if a syncing bill has 2.
                    if (rowAffair.getInt("executenum") < executeNum) {
                        LOG.info("checkIsExistMoreSmallNumAffairsAndDelete needDeleteAffairsId:{}", appRemAffair.getPkValue());
                        needDeleteAffairs.add(appRemAffair);
                        break;
                    }
                }
            }
        }

        // Removal happens on the caller's collection, after the loop, so the iteration is not
        // disturbed.
        needEffectAffairsBills.removeAll(needDeleteAffairs);
    }

    private boolean isSameStPostionOrSameJobAndDepartmentWithAppRemAffairs(DynamicObject appRemAffair) {
        // Null or empty input counts as not the same post.
        if (ObjectUtils.isEmpty(appRemAffair)) {
            return false;
        }
        String posType = appRemAffair.getString("apostpattern");
        //同序列/同职务/同人员/同部门的重新任职生效后将免职岗位直接关联到任职岗位上，不用进行岗位的停用
        if (!(AppRemChgActionEnum.ACTION_APPREM.getChgActionId() == appRemAffair.getLong("affaction.id"))
                || HRObjectUtils.isEmpty(appRemAffair.getDynamicObject("rposition"))
                || appRemAffair.getDynamicObject("adepartment").getLong("id") !=
                appRemAffair.getDynamicObject("rdepartment").getLong("id")) {
            return false;
        }

        // Pattern "0" compares standard position ids and pattern "2" compares job ids; e.g.
        // pattern "2" with ajob 7 and rjob 7 in the same department gives true, and any other
        // pattern gives false.
        return (HRStringUtils.equals(posType, "0") && (appRemAffair.getLong("astposition.id") ==
                appRemAffair.getLong("rstposition.id")))
                || (HRStringUtils.equals(posType, "2")
                && (appRemAffair.getLong("ajob.id") == appRemAffair.getLong("rjob.id")));
    }

    /**
     * True only when the affaction id equals one of the three separate scheme actions; a bill with
     * no affaction reads as id 0 through getLong.
     */
    public boolean isSeparateScheme(DynamicObject appRemAffair) {
        if (ObjectUtils.isEmpty(appRemAffair)) {
            return false;
        }

        if (AppRemChgActionEnum.ACTION_APP_SEPARATE.getChgActionId() != appRemAffair.getLong("affaction.id")
                && AppRemChgActionEnum.ACTION_APPREM_SEPARATE.getChgActionId() != appRemAffair.getLong("affaction.id")
                && AppRemChgActionEnum.ACTION_REM_SEPARATE.getChgActionId() != appRemAffair.getLong("affaction.id") ) {
            LOG.info("isSeparateScheme false");
            return false;
        }
        LOG.info("isSeparateScheme true");
        return true;
    }

    /*
     * 查询出所有未生效的任职记录，排除待生效，待执行状态增免账务数据
     * @param appointIds
     */
    public boolean queryAppremAffairsByRemRegId(List<Long> appointIds) {
        // The method returns true when no bill matches: validstatus neither "1" nor "2" and
        // rappointtype equal to 0L.
        QFilter qFilter = new QFilter("validstatus", "!=", "1")
                .and("validstatus", "!=", "2");
        QFilter appointTypeFilter = new QFilter("rappointtype", "=", 0L);
        // With an empty list no appointid restriction is added, so the check runs over every bill
        // of the entity.
        if(!appointIds.isEmpty()){
            qFilter = qFilter.and("appointid", "in", appointIds);
        }
        // The filters are joined with and, then turned into an array for the helper query.
        DynamicObject[] query = serviceHelper.query(qFilter.and(appointTypeFilter).toArray());
        return ArrayUtils.isEmpty(query);
    }

    /*
     * 根据申请单id获取主职务的免职账务
     */
    public DynamicObject getAppRemAffairsWithAppRemRegId(Long appRemRegId) {
        // Combines the registration id, the REMOVE source and the main-post flag "1"; all three
        // must hold.
        QFilter appRemRegQFilter = new QFilter("appremregid", "=", appRemRegId);
        QFilter sourceQFilter = new QFilter("source", "=", AppRemAffairsSourceEnum.REMOVE.getNumber());
        //只取主职务账务信息
        QFilter mainPostQFilter = new QFilter("isrmainpost", "=", "1");

        DynamicObject[] appRemAffairsAllBills = queryBills(new QFilter[]{appRemRegQFilter, sourceQFilter, mainPostQFilter});

        if(!ArrayUtils.isEmpty(appRemAffairsAllBills)){
            // Only the first bill is returned when several match, and null when none does, so
            // callers must check for null.
            return appRemAffairsAllBills[0];
        }

        return null;
    }

    /*
     * 合并账务-将直任职信息合并到免职单
     */
    public void mergeAppRemAffairs(DynamicObject remAffair, DynamicObject appAffair) {
        // Both bills must be present; otherwise nothing is merged.
        if(HRObjectUtils.isEmpty(remAffair) || HRObjectUtils.isEmpty(appAffair)){
            return;
        }
        // Copies the appointment-side references from the appointment bill onto the removal bill
        // so one bill carries both sides.
        remAffair.set("acompany", appAffair.get("acompany"));
        remAffair.set("adepartment", appAffair.get("adepartment"));
        remAffair.set("apostpattern", appAffair.get("apostpattern"));
        remAffair.set("ajob", appAffair.get("ajob"));
        remAffair.set("astposition", appAffair.get("astposition"));
        remAffair.set("aposition", appAffair.get("aposition"));
        remAffair.set("apostype", appAffair.get("apostype"));
        remAffair.set("isamainpost", appAffair.get("isamainpost"));
        remAffair.set("ajoblevel", appAffair.get("ajoblevel"));
        remAffair.set("ajobgrade", appAffair.get("ajobgrade"));
        remAffair.set("aapptreasongroup", appAffair.get("aapptreasongroup"));
        remAffair.set("aappointtype", appAffair.get("aappointtype"));
        remAffair.set("appcadrecategory", appAffair.get("appcadrecategory"));

        // The removal bill's appointment effect date is taken from its own removal effect date, so
        // both sides take effect together.
        remAffair.set("aeffectdate", remAffair.get("reffectdate"));
        remAffair.set("appointid", appAffair.get("appointid"));
        // The appointment bill is only marked in memory; the caller must save it, because only
        // remAffair is updated below.
        appAffair.set("source", AppRemAffairsSourceEnum.MERGED_NOEFFECT.getNumber());

        //更新action人易动字段信息
        setAppDispbatchnum(remAffair, appAffair);
        // Saves the merged removal bill once all fields and the batch number are set.
        CommonRepository.update(remAffair, "soecadm_appremaffairs");
    }

    private void setAppDispbatchnum(DynamicObject remAffair, DynamicObject appAffair) {
        // Looks up the collection records of the appointment registration; only the first record's
        // dispbatchnumber is copied, and nothing changes when none exists.
        Long appremId = appAffair.getLong("appointid");
        DynamicObject[] dynamicObjects = AppRemCollRepository.getInstance().queryByAppRemId(Collections.singletonList(appremId));

        if (HRArrayUtils.isNotEmpty(dynamicObjects)) {
            //初始化账务中action人易动批次号
            remAffair.set("adispbatchnum", dynamicObjects[0].get("dispbatchnumber"));
        }
    }
}
