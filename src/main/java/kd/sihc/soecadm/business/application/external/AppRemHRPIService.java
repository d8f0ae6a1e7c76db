/*
 * Reads and deletes HR personnel records for appoint/remove work. Some methods make remote calls
 * through DispatchServiceHelper to other services. Others run local queries through
 * HRBaseServiceHelper instances bound to the appoint/remove relation, cadre category, employee
 * position-org relation and employee cadre entities. Most queries AND a key (employee, person or
 * relation id) with the same filters: iscurrentversion, businessstatus and datastatus. Some
 * methods chain: getAppointRemoveRel wraps getAppointRemoveRelDyn, and getSupAppRemRel resolves a
 * person and passes the relation ids to getAppRemRelsByEmpposrelIds. Two private helpers build the
 * filter arrays that pairs of public methods share. All members are static, and the only shared
 * state is the final helpers and the logger, so calls may come in any order.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;

import org.apache.commons.lang3.ObjectUtils;

/**
 * hrpi任免相关业务逻辑HRPIService层相关贷出方法
 **/
public class AppRemHRPIService {

    /**
     * Bound to hrpi_appointremoverel. HRPI_APPOINTREMOVEREL_SERVICE_HELPER below names the same
     * entity, and methods in this class use either one to reach that table.
     */
    private final static HRBaseServiceHelper APPREMREL_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");
    private final static HRBaseServiceHelper CADRECATEGORY_SERVICE_HELPER = new HRBaseServiceHelper("hbss_cadrecategory");
    private final static HRBaseServiceHelper EMPPOSORGREL_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");
    private final static HRBaseServiceHelper HRPI_APPOINTREMOVEREL_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");
    private final static HRBaseServiceHelper HRPI_EMPCADRE_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_empcadre");

    private static final Log logger = LogFactory.getLog(AppRemHRPIService.class);


    /**
     * Remote call to the hrpi person service. Whatever comes back is cast without a check to a
     * map, so a different return type surfaces as a ClassCastException at the caller.
     */
    public static Map<String,Object> getPrimaryEmpposorgrel(Long personId){
        return (Map<String,Object>)DispatchServiceHelper.invokeBizService("hrmp","hrpi", "IHRPIPersonService","getPrimaryEmpposorgrel", new Object[]{personId});
    }

    /**
     * 根据员工id获取当前员工主任职记录，返回Map<String,Object>类型的入参返回值
     * @param employeeId 员工id
     */
    public static Map<String,Object> getPrimaryEmpposorgrelWithEmployeeId(Long employeeId){
        // Asks for all position-org relations keyed by "employee" for a one-element id list. The
        // reply is a map carrying "success", "data" and "msg".
        Map<String,Object> invokeResult = (Map<String,Object>)DispatchServiceHelper.invokeBizService("hrmp","hrpi", "IHRPIDepempService","listPersonEmpOrgRel", new Object[]{"employee", Collections.singletonList(employeeId)});
        // Only a non-null reply whose success flag unboxes to true is read. Every other reply goes
        // to the logging branch and yields null.
        if(null != invokeResult && (boolean)invokeResult.get("success")){
            // "data" is a map from the requested employee id to that employee's list of relation
            // maps, so the same id that was sent is used to look it up.
            List<Map<String, Object>> allEmpposorgrels = (List<Map<String, Object>>)((Map<String, Object>)invokeResult.get("data")).get(employeeId);
            if(CollectionUtils.isEmpty(allEmpposorgrels)){
                return null;
            }
            // Keeps only relations whose isprimary value is the string "1". No primary relation
            // means a null return.
            List<Map<String, Object>> primaryEmpposorgrel = allEmpposorgrels.stream().filter(empposorgrel -> empposorgrel.get("isprimary").equals("1")).collect(Collectors.toList());
            if(CollectionUtils.isEmpty(primaryEmpposorgrel)){
                return null;
            }
            // A lone primary relation is returned at once, without date comparison.
            if(primaryEmpposorgrel.size()==1){
                return primaryEmpposorgrel.get(0);
            }
            // With several primaries, the one with the latest startdate wins. A missing startdate
            // compares as Date(0), so it loses to any record that has a date. For example,
            // primaries with startdates null and some real date return the dated one; on equal
            // dates Stream.max keeps the earlier list element.
            Optional<Map<String, Object>> latestRecord = primaryEmpposorgrel.stream().max(Comparator.comparing(map -> {
                if (map.get("startdate") == null) {
                    return new Date(0L);
                }
                return (Date) map.get("startdate");
            }));
            // The stream here has at least two elements, so orElse only matters formally.
            return latestRecord.orElse(null);
        }else{
            // The remote "msg" is logged when there is one. An empty string is logged when the
            // whole reply was null.
            String errorInfo = null!=invokeResult?(String) invokeResult.get("msg"):"";
            logger.error("getPrimaryEmpposorgrelWithEmployeeId failed errorInfo :{}",errorInfo);
            return null;
        }
    }

    /**
     * 根据人员id查询个人任职下的机构ids
     * @param personId
     */
    public static List<Long> listPersonOrgIds(Long personId) {
      // Remote call returning the org ids of the person's positions, cast to a list of Long.
      return (List<Long>) DispatchServiceHelper.invokeBizService("hrmp","hrpi", "IHRPIPersonService","listPersonOrgIds", new Object[]{personId});
    }

    /**
     * @Description 根据任免关系获取任免审核材料
     */
    public static DynamicObject[] getErmanFileByDepempId(List<Long> depempIds) {
        // Unlike the hrpi calls, this goes to the "hr" cloud's hspm service and returns
        // DynamicObject records for the given relation ids.
        return (DynamicObject[]) DispatchServiceHelper.invokeBizService("hr", "hspm", "IHSPMService",
                "getErmanFileByDepempId", new Object[]{depempIds});
    }

    /**
     * 获取员工的主任职记录id
     *
     * @param depempId
     */
    public static Map<String, Object> getEmpOrgrel(Long depempId) {
        // Remote hrpi call keyed by a single depemp id. The map comes back uncast-checked.
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi",
                "IHRPIDepempService", "getEmpOrgrel", new Object[]{depempId});
    }


    /**
     * 加载当前任职对应的任免关系
     *
     * @param empposrelId 任职关系id
     * @return hrpi_appointremoverel数据包 返回id
     */
    public static Long getAppointRemoveRel(Long empposrelId) {
        // Delegates to getAppointRemoveRelDyn, so the same four filters decide what is found.
        DynamicObject dynamicObject = getAppointRemoveRelDyn(empposrelId);
        // Returns 0L, not null, when nothing matches, so callers must test for zero rather than
        // null.
        return HRObjectUtils.isEmpty(dynamicObject) ? 0L : dynamicObject.getLong("id");
    }

    /**
     * 加载当前任职对应的任免关系
     *
     * @param empposrelId 任职关系id
     * @return 任免关系
     */
    public static DynamicObject getAppointRemoveRelDyn(Long empposrelId) {
        // 员工任职关系filter
        QFilter empposrelIdFilter = new QFilter("empposrel.id", QCP.equals, empposrelId);
        // 信息集当前版本生效filter
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        // 业务状态为有效filter
        QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        //数据状态为暂存、保存filter
        QFilter datastatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "1"});

        // The array's filters are ANDed, and loadDynamicObject yields a single full record for the
        // relation.
        QFilter[] filters = new QFilter[]{empposrelIdFilter, currentFilter, businessstatusFilter, datastatusFilter};
        return APPREMREL_SERVICE_HELPER.loadDynamicObject(filters);
    }

    /**
     * 加载当前任职对应的任免关系 不区分任免关系状态
     *
     * @param empposrelId 任职关系id
     * @return 任免关系
     */
    public static DynamicObject getAppointRemoveRelDynWithoutStatus(Long empposrelId) {
        // 员工任职关系filter
        QFilter empposrelIdFilter = new QFilter("empposrel.id", QCP.equals, empposrelId);
        // 信息集当前版本生效filter
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        //数据状态为暂存、保存filter
        QFilter datastatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "1"});

        // Same as getAppointRemoveRelDyn minus the businessstatus filter, so a relation is found
        // whatever its business status.
        QFilter[] filters = new QFilter[]{empposrelIdFilter, currentFilter, datastatusFilter};
        return APPREMREL_SERVICE_HELPER.loadDynamicObject(filters);
    }

    /**
     * @param id 员工任职关系id
     */
    public static DynamicObject getEmpposorgrelDynWithId(Long id) {
        // 员工任职关系filter
        QFilter empposrelIdFilter = new QFilter("id", QCP.equals, id);

        // Loads by primary id alone, with no version filter. This differs from getEmpposorgrel,
        // which also requires iscurrentversion "1".
        return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObject(new QFilter[]{empposrelIdFilter});
    }
    /**
     * 根据员工加载有效的任免关系
     *
     * @param employeeId 员工id
     * @return 任免关系
     */
    public static DynamicObject[] getAppointRemoveRelByPersonIdWithEmpposrelNotNull(Long employeeId) {
        // 员工filter
        QFilter employeeIdFilter = new QFilter("employee.id", QCP.equals, employeeId);
        // 信息集当前版本生效filter
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        // 业务状态为有效filter
        QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        //数据状态为暂存、保存filter
        QFilter datastatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "1"});

        // Despite the method name, the key is employee.id. Every matching relation is returned,
        // not just one.
        QFilter[] filters = new QFilter[]{employeeIdFilter, currentFilter, businessstatusFilter, datastatusFilter};
        return APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * 根据人员查询有效任免关系
     *
     * @return 任免关系
     */
    public static DynamicObject[] getAppointRemoveRelByPersonId(Long personId) {
        // 人员filter
        QFilter personIdFilter = new QFilter("person.id", QCP.equals, personId);
        // 信息集当前版本生效filter
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        // 业务状态为有效filter
        QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        //数据状态为暂存、保存filter
        QFilter datastatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "1"});

        // Keyed on person.id, so it returns every matching relation linked to that person.
        QFilter[] filters = new QFilter[]{personIdFilter, currentFilter, businessstatusFilter, datastatusFilter};
        return APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * 匹配任免关系
     *
     * @param appRem 任免关系
     * @return 符合条件的任免关系集合
     */
    public static DynamicObject[] selectAppRemRels(DynamicObject appRem) {
        // Matches on the person's name string, not an id. Relations of different people sharing
        // that name also pass this filter.
        QFilter nameFilter = new QFilter("person.name", QCP.equals, appRem.getString("hrperson.name"));
        QFilter statusFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "1"});
        // adminFilter starts with the department and collects further position, company and
        // postype conditions through and(). It is then used as one element of the filter array.
        QFilter adminFilter = new QFilter("adminorgvid.boid", QCP.equals, appRem.get("department.id"));
        // postpattern decides which position field must match: "0" adds the standard position, "1"
        // the position, "2" the job. Any other non-empty value adds only the apositiontype
        // condition, and an empty one adds none.
        String positionType = appRem.getString("postpattern");
        if (!HRObjectUtils.isEmpty(positionType)){
            adminFilter.and(new QFilter("apositiontype", QCP.equals, appRem.getString("postpattern")));
            if (HRStringUtils.equals(positionType,"0")){
                // The standard-position condition is added only when the id's string form is
                // non-empty.
                if (HRStringUtils.isNotEmpty(appRem.get("stposition.id").toString())){
                    adminFilter.and(new QFilter("stdpositionvid.boid", QCP.equals, appRem.get("stposition.id")));
                }
            }else if(HRStringUtils.equals(positionType,"1")){
                if (HRStringUtils.isNotEmpty(appRem.get("position.id").toString())){
                    adminFilter.and(new QFilter("positionvid.boid", QCP.equals, appRem.get("position.id")));
                }
            }else if(HRStringUtils.equals(positionType,"2")){
                if (HRStringUtils.isNotEmpty(appRem.get("job.id").toString())){
                    adminFilter.and(new QFilter("jobvid.boid", QCP.equals, appRem.get("job.id")));
                }
            }

        }
        // Company and postype are always required, whatever postpattern held.
        adminFilter.and(new QFilter("company.boid", QCP.equals, appRem.get("company.id")));
        adminFilter.and(new QFilter("postype", QCP.equals, appRem.get("postype.id")));

        // The person-name, composite admin, status, version and data-status filters are all ANDed.
        QFilter[] filters = new QFilter[]{nameFilter,adminFilter,statusFilter,currentFilter,dataStatusFilter};

        return APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * 获取任职记录对应的有效任免关系
     *
     * @param empPosOrgRelId 员工任职关系id
     * @return 任免关系
     */
    public  static DynamicObject selectEffectAppRemRel(Long empPosOrgRelId) {

        // Equivalent to the filters in getAppointRemoveRelDyn, but built as one QFilter by
        // chaining and().
        QFilter qFilter =  new QFilter("empposrel.id", QCP.equals, empPosOrgRelId).and("businessstatus", QCP.equals, "1").and("iscurrentversion", QCP.equals, "1").and("datastatus", QCP.in, new String[]{"0", "1"});
        return APPREMREL_SERVICE_HELPER.loadDynamicObject(qFilter);
    }


    /**
     * select appremrel by id
     *
     * @return appremrel
     */
    public  static DynamicObject selectAppRemRelById(Long appRemRelId) {

        // Looks up by id only, so records of any version, business status or data status are
        // returned.
        QFilter qFilter =  new QFilter("id", QCP.equals, appRemRelId);
        return APPREMREL_SERVICE_HELPER.loadDynamicObject(qFilter);
    }


    /**
     * @param cadrecategoryId 干部分类id
     * @return 干部分类
     */
    public static DynamicObject getCadrecategory(Long cadrecategoryId){
        QFilter cadrecategoryIdFilter = new QFilter("id", QCP.equals, cadrecategoryId);

        // Loads a cadre category by id with no status or version filtering.
        return CADRECATEGORY_SERVICE_HELPER.loadDynamicObject(cadrecategoryIdFilter);
    }

    /**
     * @param empposrelId 员工任职关系id
     * @return 员工任职关系
     */
    public static DynamicObject getEmpposorgrel(Long empposrelId){
        QFilter idFilter = new QFilter("id", QCP.equals, empposrelId);
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter[] filters = new QFilter[]{idFilter, currentFilter};
        // Requires the current version as well as the id, so a non-current version of that id
        // yields nothing.
        return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObject(filters);
    }
    /**
     * 员工任职信息
     * @param relIds id集合
     * @return 任职信息
     */
    public static DynamicObject[] getEmpposorgrels(List<Object> relIds){
        // Batch form of getEmpposorgrel: every id in the list that is also the current version.
        QFilter idFilter = new QFilter("id", QCP.in, relIds);
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter[] filters = new QFilter[]{idFilter, currentFilter};
        return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }
    /**
     *
     * @param employeeId 员工id
     * @return 干部信息
     */
    public static DynamicObject getEmpCadre(Long employeeId)
    {
        // 员工filter
        QFilter idFilter = new QFilter("employee", QCP.equals, employeeId);
        // 是否最新版本 {0:'不是', 1:'是'}
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        // 业务状态 filter
        QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        // 数据状态 filter
        QFilter datastatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "1"});
        // 有效终止日期filter
        Date endDate = DateUtils.parseDate("2999-12-31");
        // Only cadre rows whose enddate equals exactly the date parsed above qualify. Rows with
        // any other end date are excluded.
        QFilter endDateFilter = new QFilter("enddate", QCP.equals, endDate);
        QFilter[] filters = new QFilter[]{idFilter, currentFilter, businessstatusFilter, datastatusFilter, endDateFilter};
        return HRPI_EMPCADRE_SERVICE_HELPER.loadDynamicObject(filters);
    }

    /**获取正职的任职id*/
    public static Map<Long, Long> getEmpposorgrelMapByEmpId(List<Long> empIdList) {
        // The map is presized to the input list, and at most one entry per employee ends up in it.
        Map<Long, Long> resultMap = new HashMap<>(empIdList.size());
        QFilter qFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        qFilter.and("isprimary", QCP.equals, "1");
        qFilter.and("datastatus", QCP.equals, "1");
        // Only current, primary relations with datastatus "1" for the listed employees are
        // queried.
        qFilter.and("employee", QCP.in, empIdList);
        DynamicObject[] empposorgRels = EMPPOSORGREL_SERVICE_HELPER.query("employee", new QFilter[]{qFilter});
        if (ObjectUtils.isNotEmpty(empposorgRels)) {
            for (DynamicObject empposorgRel : empposorgRels) {
                // Maps employee id to relation id. If an employee had more than one match, the
                // last row read overwrites earlier ones. Employees with no match are absent from
                // the map.
                resultMap.put(empposorgRel.getLong("employee.id"), empposorgRel.getLong("id"));
            }
        }
        return resultMap;
    }

    /**删除新生成的任免关系*/
    public static void deleteEmpAppRemRel(Long recordId, DynamicObject appRemAffairDy) {
        // The relation id stored on the affair decides whether anything is deleted.
        long appRemRelId = appRemAffairDy.getLong("appremrelid");
        logger.info("AppRemHRPIService.deleteEmpAppRemRel[recordId->{},appRemRelId->{}]", recordId, appRemRelId);
        // Deletion runs only when that id equals this exact constant. For any other value the
        // method just logs and returns.
        if (appRemRelId == 100000L) {
            // Fetches the change details of the given record from the hpfs person change service.
            Map<String, Map<String, Object>> recordInfo = (Map<String,Map<String,Object>>)DispatchServiceHelper.invokeBizService("hr", "hpfs",
                    "IHPFSPersonChgService", "getChgInfoDetailByRecordId", new Object[]{recordId});
            logger.info("AppRemHRPIService.deleteEmpAppRemRel.recordInfo->{}", recordInfo);

            // The change entries sit two levels deep, under "data" inside "data".
            List<Map<String, Object>> dataList = (List<Map<String, Object>>)recordInfo.get("data").get("data");
            // Keeps entries for hrpi_appointremoverel whose chgmode is "0" and collects their
            // idafter values as the relation ids to remove.
            List<Long> appRemRelIdList = dataList.stream()
                    .filter(stringObjectMap -> "hrpi_appointremoverel".equals(stringObjectMap.get("entity"))
                    && "0".equals(stringObjectMap.get("chgmode")))
                    .map(stringObjectMap-> (Long) stringObjectMap.get("idafter"))
                    .collect(Collectors.toList());
            if (ObjectUtils.isNotEmpty(appRemRelIdList)) {
                // Deletes every appoint/remove relation row whose boid is in the collected list.
                // When no entry qualified, nothing is deleted.
                APPREMREL_SERVICE_HELPER.deleteByFilter(new QFilter[]{new QFilter("boid", QCP.in, appRemRelIdList)});
            }
        }
    }

    /**获取所有干部人员id*/
    public static DynamicObject[] getCadrePersonIds() {
        // Only the current-version filter is applied, so cadre rows of any business or data status
        // are returned, with just the person field selected.
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter[] filters = new QFilter[]{currentFilter};
        return HRPI_EMPCADRE_SERVICE_HELPER.query("person", filters);
    }

    /**获取有效的干部信息*/
    public static List<Long> getCadreEmployeeIds() {
        QFilter businessFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "1"});
        Date endDate = DateUtils.parseDate("2999-12-31");
        QFilter endDateFilter = new QFilter("enddate", QCP.equals, endDate);
        QFilter[] filters = new QFilter[]{currentFilter, businessFilter, dataStatusFilter, endDateFilter};
        // Selects only the employee field of valid cadre rows that carry the fixed end date.
        DynamicObject[] employees = HRPI_EMPCADRE_SERVICE_HELPER.query("employee", filters);
        // Ids are not de-duplicated, so an employee with several qualifying rows appears several
        // times.
        return Arrays.stream(employees).map(employee -> employee.getLong("employee.id")).collect(Collectors.toList());
    }

    /**获取所有的有效干部信息，不区分呆退方式*/
    public static List<Long> getAllCadreEmployeeIds() {
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        // Here datastatus must be exactly "1", while most other methods accept "0" or "1". No
        // business-status or end-date filter applies.
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.equals, "1");
        QFilter[] filters = new QFilter[]{currentFilter, dataStatusFilter};
        DynamicObject[] employees = HRPI_EMPCADRE_SERVICE_HELPER.query("employee", filters);
        return Arrays.stream(employees).map(employee -> employee.getLong("employee.id")).collect(Collectors.toList());
    }

    /**根据员工id获取失效的正职任职*/
    public static DynamicObject[] getExpireBusinessStatusEmpOrgRel(Long employeeId) {
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        // First step: current relations of this employee with businessstatus "2" and one of the
        // two postype values.
        QFilter businessStatusFilter = new QFilter("businessstatus", QCP.equals, "2");
        QFilter employeeIdFilter = new QFilter("employee", QCP.equals, employeeId);
        // The or() lets postype match either value. The array then ANDs this with the other
        // filters.
        QFilter posTypeFilter = new QFilter("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_FULLTIME_ID).or("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_PARTTIME_ID);
        QFilter[] empFilters = new QFilter[]{currentFilter, businessStatusFilter, posTypeFilter, employeeIdFilter};
        DynamicObject[] ids = EMPPOSORGREL_SERVICE_HELPER.query("id", empFilters);

        List<Long> empposorgrels=new ArrayList<>(16);
        if (Objects.nonNull(ids) && ids.length != 0) {
            for (DynamicObject id:ids){
                // One query per relation checks whether an appoint/remove relation with
                // businessstatus "1" still points to it. Cost grows with the number of relations
                // found.
                QFilter empposorgrelidFilter = new QFilter("empposrel", QCP.equals, id.get("id"));
                QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals, "1");
                QFilter[] filters = new QFilter[]{empposorgrelidFilter, businessstatusFilter, currentFilter};
                DynamicObject appRemRel = HRPI_APPOINTREMOVEREL_SERVICE_HELPER.queryOne("empposrel",filters);
                if (Objects.nonNull(appRemRel)){
                    // Only relations that still have such an appoint/remove relation are kept.
                    empposorgrels.add((Long)id.get("id"));
                }
            }
        }
        // Loads the kept relations as full records. If none were kept, the in filter receives an
        // empty array.
        QFilter idFilter = new QFilter("id", QCP.in, empposorgrels.toArray());
        QFilter[] filters = new QFilter[]{idFilter};
        return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    public static DynamicObject[] getSupAppRemRel(Long employeeId) {
        // Resolves the employee to a person, so the relation search below covers the whole person
        // rather than the single employee.
        Map<String, Object> employee = PersonExternalService.getEmployee(employeeId);
        Long personId = (Long) employee.get("person_id");
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter businessStatusFilter = new QFilter("businessstatus", QCP.equals, "2");
        QFilter personIdFilter = new QFilter("person", QCP.equals, personId);
        QFilter posTypeFilter = new QFilter("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_FULLTIME_ID).or("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_PARTTIME_ID);
        QFilter[] empFilters = new QFilter[]{currentFilter, businessStatusFilter, posTypeFilter, personIdFilter};
        // Current relations with businessstatus "2" and either postype value are selected.
        DynamicObject[] idDyns = EMPPOSORGREL_SERVICE_HELPER.query("id", empFilters);
        List<Long> idsList = Arrays.stream(idDyns).map(idDyn -> idDyn.getLong("id")).collect(Collectors.toList());
        // Their appoint/remove relations with businessstatus "1" are loaded as full records.
        return getAppRemRelsByEmpposrelIds(idsList);
    }

    /**根据员工任职id查询有效的任免关系*/
    public static DynamicObject[] getAppRemRelByEmpposrelIds(List<Long> empposrelIds) {
        QFilter[] filters = getValidQFiltersWithEmpposrelIds(empposrelIds);
        // Selects only the empposrel and cadrecat fields. getAppRemRelsByEmpposrelIds applies the
        // same filters but loads full objects.
        return HRPI_APPOINTREMOVEREL_SERVICE_HELPER.query("empposrel,cadrecat", filters);
    }

    /**根据任免关系id查询有效的任免关系*/
    public static DynamicObject[] getAppRemRelByAppRemIds(List<Long> appRemRelIds) {
        // Current relations with businessstatus "1" among the given ids, with no datastatus
        // filter.
        QFilter idFilter = new QFilter("id", QCP.in,  appRemRelIds);
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter[] filters = new QFilter[]{idFilter, businessstatusFilter, currentFilter};
        return HRPI_APPOINTREMOVEREL_SERVICE_HELPER.query("empposrel,cadrecat", filters);
    }

    public static DynamicObject[] getAppRemRelsByEmpposrelIds(List<Long> empposrelIds) {
        QFilter[] filters = getValidQFiltersWithEmpposrelIds(empposrelIds);
        return HRPI_APPOINTREMOVEREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * Shared filter set: empposrel in the given list, businessstatus "1" and the current version.
     * No datastatus condition is included.
     */
    private static QFilter[] getValidQFiltersWithEmpposrelIds(List<Long> empposrelIds) {
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter empposorgrelidFilter = new QFilter("empposrel", QCP.in, empposrelIds);
        QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        return new QFilter[]{empposorgrelidFilter, businessstatusFilter, currentFilter};
    }

    /**
     * Returns the relation ids of current appoint/remove relations with businessstatus "2". A
     * relation id repeats if several such rows point to it.
     */
    public static List<Long> getExpireStatusAppRemRel(List<Long> empposrelIds) {
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter empposorgrelidFilter = new QFilter("empposrel", QCP.in, empposrelIds);
        QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals, "2");
        QFilter[] filters = new QFilter[]{empposorgrelidFilter, businessstatusFilter, currentFilter};
        DynamicObject[] dyns = HRPI_APPOINTREMOVEREL_SERVICE_HELPER.query("empposrel", filters);
        return Arrays.stream(dyns).map(dyn -> dyn.getLong("empposrel.id")).collect(Collectors.toList());
    }

    /**根据员工id获取有效的任职状态，岗位类型为正职岗*/
    public static DynamicObject[] getValidBusinessStatusEmpOrgRel(Long employeeId) {
        // The same filter array is applied here to position-org relations and in
        // getValidBusinessStatusAppRemRel to appoint/remove relations, so both entities are
        // queried by the same field names.
        QFilter[] validAndPostTypeFilters = getValidAndPostTypeFiltersWithEmployeeId(employeeId);
        return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObjectArray(validAndPostTypeFilters);
    }

    public static DynamicObject[] getValidBusinessStatusAppRemRel(Long employeeId) {
        QFilter[] validAndPostTypeFilters = getValidAndPostTypeFiltersWithEmployeeId(employeeId);
        return APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(validAndPostTypeFilters);
    }

    /**
     * Builds the current-version, businessstatus "1", datastatus "1", either-postype and
     * employee-equals filters that are ANDed together.
     */
    private static QFilter[] getValidAndPostTypeFiltersWithEmployeeId(Long employeeId) {
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter businessStatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter datastatusStatusFilter = new QFilter("datastatus", QCP.equals, "1");
        QFilter employeeIdFilter = new QFilter("employee", QCP.equals, employeeId);
        QFilter posTypeFilter = new QFilter("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_FULLTIME_ID).or("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_PARTTIME_ID);
        return new QFilter[]{currentFilter, businessStatusFilter, posTypeFilter, employeeIdFilter, datastatusStatusFilter};
    }

    /**根据员工id获取有效的任职状态，岗位类型为正职岗*/
    public static DynamicObject[] getBatchValidBusinessStatusEmpOrgRel(List<Long> employeeIds) {
        // Batch form of getValidBusinessStatusEmpOrgRel: the employee condition uses in over the
        // list, and all other filters are the same.
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter businessStatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter datastatusStatusFilter = new QFilter("datastatus", QCP.equals, "1");
        QFilter employeeIdFilter = new QFilter("employee", QCP.in, employeeIds);
        QFilter posTypeFilter = new QFilter("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_FULLTIME_ID).or("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_PARTTIME_ID);
        QFilter[] empFilters = new QFilter[]{currentFilter, businessStatusFilter, posTypeFilter, employeeIdFilter, datastatusStatusFilter};
        return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObjectArray(empFilters);
    }

    public static DynamicObject[] getAllBusinessStatusEmpOrgRel(Long employeeId) {
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        // Accepts businessstatus "1" or "2", and, unlike the valid-only methods, has no datastatus
        // filter.
        QFilter businessStatusFilter = new QFilter("businessstatus", QCP.equals, "1").or("businessstatus", QCP.equals, "2");
        QFilter employeeIdFilter = new QFilter("employee", QCP.equals, employeeId);
        QFilter posTypeFilter = new QFilter("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_FULLTIME_ID).or("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_PARTTIME_ID);
        QFilter[] empFilters = new QFilter[]{currentFilter, businessStatusFilter, posTypeFilter, employeeIdFilter};
        return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObjectArray(empFilters);
    }
}
