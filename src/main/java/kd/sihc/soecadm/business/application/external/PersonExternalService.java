/*
 * Acts as a static facade over remote HR services. Person and employee queries go to hrpi,
 * position and job-grade queries go to hbpm and hbjm, and business-unit strategy goes to hrcs.
 * Cadre checks use in-process CadreFile services held in static fields. The IHRPIDepempService
 * calls unwrap a success/msg/data envelope and log msg, returning null on failure; other methods
 * return the cast reply directly. No mutable state is shared, and the two service instances are
 * created once at class load and reused by every call.
 */
package kd.sihc.soecadm.business.application.external;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.common.constants.cadre.CadreFileAuthStatusDto;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @descr:人员服务封装类
 */
public class PersonExternalService {

    private static final Log logger = LogFactory.getLog(PersonExternalService.class);
    /**
     * Backs every cadre status query below, so all callers share this instance.
     */
    private static final CadreFileApplicationService CADREFILE_SERVICE = new CadreFileApplicationService();
    private static final CadreFileDomainService CADRE_FILE_DOMAIN_SERVICE = new CadreFileDomainServiceImpl();


    /**
     * 获取雇佣
     *
     * @param employeeId 雇佣
     * @return 雇佣
     */
    public static Map<String, Object> getEmployee(Long employeeId) {
        return (Map<String, Object>) DispatchServiceHelper
                .invokeBizService("hrmp", "hrpi",
                        "IHRPIEmployeeService", "getEmployee", new Object[]{employeeId});
    }

    /**
     * 根据员工ID查询员工信息的标准接口
     *
     * @param employeeIds 待查询的员工ID列表
     * @return 员工信息
     */
    public static List<Map<String, Object>> getEmployees(List<Long> employeeIds) {
        // The whole id list is sent in a single listEmployees call.
        return (List<Map<String, Object>>) DispatchServiceHelper
                .invokeBizService("hrmp", "hrpi",
                        "IHRPIEmployeeService", "listEmployees", new Object[]{employeeIds});
    }

    /**
     * @param personId
     * @description 根据人员ID查询人员任职信息的标准接口
     * @return 返回人员任职信息
     */
    public static List<Map<String, Object>> getListEmpposorgrels(Long personId) {
        // Passes only the person id. The two-argument overload passes a post type plus a singleton
        // list instead.
        return (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi",
        "IHRPIPersonService", "listEmpposorgrels", new Object[]{personId});
    }

    public static List<Map<String, Object>> getListEmpposorgrelsWithEmployeeId(Long employeeId) {
        // Queries with sign "employee" and a one-element list, then picks this employee's entry
        // from the data map keyed by id.
        Map<String, Object> invokeResult = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi",
                "IHRPIDepempService", "listPersonEmpOrgRel", new Object[]{"employee", Collections.singletonList(employeeId)});
        // The success flag is unboxed, so it must be present whenever a reply exists. A null reply
        // or success false falls through to logging.
        if (invokeResult != null && (Boolean)invokeResult.get("success")) {
            // Null is also returned when the data map has no entry for this id.
            return ((Map<Long, List<Map<String, Object>>>)invokeResult.get("data")).get(employeeId);
        }
        // A null reply is logged with an empty message.
        String errorInfo = invokeResult != null ? (String)invokeResult.get("msg") : "";
        logger.error("getListEmpposorgrelsWithEmployeeId failed errorInfo :{}",errorInfo);
        return null;
    }

    /**
     * 根据雇员ID批量生效日期聚合职业信息和岗位信息
     */
    public static Map<Long, List<Map<String, Object>>> getListEmpposorgrelsWithEmployeeIds(List<Long> employeeIds) {
        Map<String, Object> invokeResult = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi",
                "IHRPIDepempService", "listPersonEmpOrgRel", new Object[]{"employee", employeeIds});
        if (invokeResult != null && (Boolean)invokeResult.get("success")) {
            // Returns the whole map keyed by employee id instead of one entry.
            return ((Map<Long, List<Map<String, Object>>>)invokeResult.get("data"));
        }
        String errorInfo = invokeResult != null ? (String)invokeResult.get("msg") : "";
        logger.error("getListEmpposorgrelsWithEmployeeId failed errorInfo :{}",errorInfo);
        return null;
    }

    /**
     * @param personId
     * @param postType
     * @description 根据人员ID查询人员任职信息的标准接口
     * @return 返回人员任职信息
     */
    public static List<Map<String, Object>> getListEmpposorgrels(Long personId,String postType) {
        // postType goes first and the person id is wrapped in a list.
        return (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi",
                "IHRPIPersonService", "listEmpposorgrels", new Object[]{postType,Collections.singletonList(personId)});
    }
    public static List<Map<String,Object>> getListEmpposorgrelsWithEmployeeIdAndPostType(Long employeeId, Long posTypeId){
        Map<String, Object> invokeResult = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi",
                "IHRPIDepempService", "listPersonEmpOrgRel", new Object[]{"employee", Collections.singletonList(employeeId)});
        if (invokeResult != null && (Boolean)invokeResult.get("success")) {
            List<Map<String, Object>> allEmpposorgrels = ((Map<Long, List<Map<String, Object>>>) invokeResult.get("data")).get(employeeId);
            // A missing or empty relation list gives null rather than an empty list.
            if(CollectionUtils.isEmpty(allEmpposorgrels)){
                return null;
            }
            // A null or zero posTypeId disables filtering. For example, posTypeId 5 keeps only
            // relations whose postype_id equals Long 5; Long.equals never matches an Integer, so
            // the stored value must be a Long.
            if(posTypeId!=null && posTypeId != 0){
                return allEmpposorgrels.stream().filter(empposorgrel -> posTypeId.equals(empposorgrel.get("postype_id"))).collect(Collectors.toList());
            }
            return allEmpposorgrels;
        }
        String errorInfo = invokeResult != null ? (String)invokeResult.get("msg") : "";
        logger.error("getListEmpposorgrelsWithEmployeeIdAndPostType failed errorInfo :{}",errorInfo);
        return null;
    }
    /**
     * 人员信息列表
     *
     * @param entityName 实体名称
     * @param id         信息id
     * @param boId       业务主体ID (可以空)
     * @return 人员列表信息
     */
    public static List<Map<String, Object>> getPersonlistInfo(String entityName, Long id, Long boId, Long relationId) {
        // The entity name, id, optional business-object id and relation id go to listInfo
        // unchanged.
        return (List<Map<String, Object>>) DispatchServiceHelper
                .invokeBizService("hrmp", "hrpi",
                        "IHRPIPersonSyncService", "listInfo", new Object[]{entityName, id, boId, relationId});
    }

    /**
     * 职位查询
     *
     * @param orgIdList 组织ids
     * @return 职位
     */
    public static Map<String, Object> queryStandardPositionByOrg(List<Long> orgIdList) {
        return (Map<String, Object>) HRMServiceHelper.invokeBizService("hrmp", "hbpm",
                "IStandardPositionQueryService", "queryStandardPositionByOrg", new Object[]{orgIdList});
    }

    public static DynamicObject[] getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds(List<Long> jobScmIds, List<Long> jobFamilyIds) {
        return (DynamicObject[]) DispatchServiceHelper.invokeBizService("hrmp", "hbjm", "IHBJMService", "getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds", new Object[]{jobScmIds, jobFamilyIds});
    }

    public static Map getJobLevelGradeRangeInfo(Long positionId) {
        // The single position id is wrapped in an immutable list, and the reply map is returned
        // unparsed.
        return (Map) DispatchServiceHelper.invokeBizService("hrmp", "hbjm", "IHBJMJobLevelGradeService", "getJobLevelGradeRangeInfo", new Object[]{ImmutableList.of(positionId)});
    }

    /**
     * 查询岗位范围内发职务序列职级
     *
     * @param rankType 1:序列  其它：职级
     */
    public static List<Long> getJobGradeAndLevelRange(Long lowId, Long highId, String rankType) {
        // For rankType "1" the map holds the keys lowjobgrade and highjobgrade and the reply is
        // read from jobGradeRang. Any other value uses lowjoblevel, highjoblevel and jobLevelRang.
        HashMap<String, Long> map = new HashMap<>(2);
        // Starting from an empty list means every early exit returns an empty, mutable list rather
        // than null.
        List<Long> rangeIdList = new ArrayList<>(8);
        if ("1".equals(rankType)) {
            map.put("lowjobgrade", lowId);
            map.put("highjobgrade", highId);
        } else {
            map.put("lowjoblevel", lowId);
            map.put("highjoblevel", highId);
        }
        // A single request map is sent, so only index 0 of the reply's data list is read. The
        // reply and its data list must therefore be non-empty.
        Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hbjm", "IHBJMJobLevelGradeService", "getJobGradeAndLevelRange", new Object[]{ImmutableList.of(map)});
        List data = (List) result.get("data");
        Map jobLevelMap = (Map) data.get(0);
        if (ObjectUtils.isNotEmpty(jobLevelMap)) {
            Map rangMap = null;
            if ("1".equals(rankType)) {
                rangMap = (Map) jobLevelMap.get("jobGradeRang");
            } else {
                rangMap = (Map) jobLevelMap.get("jobLevelRang");
            }
            // A missing range map, or one without "ranges", yields the empty list.
            if (rangMap == null || !rangMap.containsKey("ranges")) {
                return rangeIdList;
            }
            List<DynamicObject> ranges = (List<DynamicObject>) rangMap.get("ranges");
            if (ObjectUtils.isNotEmpty(ranges)) {
                // For example, ranges with ids 11, 12 and 13 produce [11, 12, 13] in reply order.
                rangeIdList = ranges.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
            }
        }
        return rangeIdList;
    }
    public static  Map<String, Object> getPrimaryEmpposorgrel(Long employeeId) {
     return  (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "hrpi","IHRPIPersonService","getPrimaryEmpposorgrel",new Object[]{employeeId});
    }
    /**
     *
     * @param employeeId
     * @param bizStatus
     * @description 按业务状态查询单个雇员的任职关系分组
     * @return 单个雇员的任职关系
     */
    public static List<Map<String, Object>> listEmpOrgRelGroup(Long employeeId, String bizStatus) {
        // The parameter map holds three keys: sign, a one-element signList and businessStatus.
        Map<String,Object> param = Maps.newHashMapWithExpectedSize(3);
        param.put("sign","employee");
        param.put("signList", Collections.singletonList(employeeId));
        param.put("businessStatus", bizStatus);
        Map<String, Object> result = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "hrpi",
                "IHRPIDepempService",
                "listEmpOrgRelGroup",
                new Object[]{param});
        // The full reply is logged at info level before it is checked.
        logger.info("listEmpOrgRelGroup employeeId: {} info : {}",employeeId,result);
        // The reply and its success flag are unboxed without a null check, so both must be
        // present.
        if((Boolean)result.get("success")){
            Map<String, List<Map<String, Object>>> data = (Map<String, List<Map<String, Object>>>)result.get("data");
            // The data map is keyed by the employee id as a String, so the Long is converted
            // before the lookup. A missing key gives null.
            return data.get(String.valueOf(employeeId));
        }
        // A reply with success false gives an empty list rather than null.
        return Lists.newArrayListWithCapacity(0);
    }

    /**
     *
     * @description 人员数据批量删除
     * @param personBatchData
     */
    public static  Map<String,Object> personGenericDeleteBatch(Map<String,Object> personBatchData){
        // The delete reply map is returned unchanged for the caller to inspect.
        return  (Map<String,Object>)DispatchServiceHelper.invokeBizService("hrmp", "hrpi","IHRPIPersonGenericService","deleteBatch",new Object[]{personBatchData});
    }

    public static List<Map<String, Object>> getEmpJobRelObj(List<Long> employeeIds) {
        // Fetches hrpi_empjobrel rows for all ids in one call, limited to id, businessstatus,
        // job.id and position.id.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi","IHRPIEmployeeService","listBatchPropEmployeeAttachs",new Object[]{employeeIds,"id,businessstatus,job.id,position.id","hrpi_empjobrel"});
    }

    public static List<Map<String, Object>> listEmployeeAttachs(Long employeeId, String entityNo){
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi","IHRPIEmployeeService","listEmployeeAttachs",new Object[]{employeeId,entityNo});
    }
    public static List<Map<String,Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgId2BusinessType, Long businessObjectId) {
       // Each org id maps to a set of business types, and the HR business units are resolved
       // against the given business object.
       return (List<Map<String, Long>>) HRMServiceHelper.invokeHRMPService("hrcs","IHRCSStrategyService","getHrBuByBusinessType",
               new Object[]{orgId2BusinessType,businessObjectId});
    }
    public static boolean isCadre(Long employeeId){
        // Only the first hrpi_empcadre row is examined.
        List<Map<String, Object>> empCadreList = listEmployeeAttachs(employeeId,"hrpi_empcadre");
        if(CollectionUtils.isNotEmpty(empCadreList)){
            Date endDate = (Date) empCadreList.get(0).get("enddate");
            // Returns true only while that row's enddate is later than now, so enddate must be
            // present.
            if(endDate.after(new Date())){
                return true;
            }
        }
        return false;
    }

    public static boolean checkCadreWithEmployeeId(Long employeeId){
        // Only the first record counts, and only a businessstatus of "1" returns true. No record
        // at all returns false.
        DynamicObject[] byEmployeeIds = CADREFILE_SERVICE.queryCadreStatusByEmployeeIds(Collections.singletonList(employeeId));
        if(ArrayUtils.isEmpty(byEmployeeIds)){
            return false;
        }
        String fileStatus = byEmployeeIds[0].getString("businessstatus");
        return "1".equals(fileStatus);
    }

    public static DynamicObject queryCadreWithEmployeeId(Long employeeId){
        // Returns the first record, or null when there are none.
        DynamicObject[] byEmployeeIds = CADREFILE_SERVICE.queryCadreStatusByEmployeeIds(Collections.singletonList(employeeId));
        if(ArrayUtils.isEmpty(byEmployeeIds)){
            return null;
        }
        return byEmployeeIds[0];
    }

    /**
     * Returns the input ids that are not active cadres. Empty input gives a new empty list.
     */
    public static List<Long> checkCadreWithPersonIds(List<Long> personIds){
        if(CollectionUtils.isEmpty(personIds)){
            return new ArrayList<>(10);
        }
        DynamicObject[] byPersonIds = CADREFILE_SERVICE.queryCadreStatusByPersonIds(personIds);
        if(ArrayUtils.isEmpty(byPersonIds)){
            // When no records are found, the same list instance comes back unfiltered.
            return personIds;
        }
        // Only records with businessstatus "1" count. For example, ids [1, 2, 3] with person 2 at
        // "1" and person 3 at "0" return [1, 3].
        List<Long> cadrePersonIds = Arrays.stream(byPersonIds).filter(person -> "1".equals(person.getString("businessstatus"))).
                map(person -> person.getLong("person.id")).collect(Collectors.toList());
        return personIds.stream().filter(personId->!cadrePersonIds.contains(personId)).collect(Collectors.toList());
    }

    public static List<Long> checkCadreWithEmployeeIds(List<Long> employeeIds){
        if(CollectionUtils.isEmpty(employeeIds)){
            return new ArrayList<>(10);
        }
        DynamicObject[] byEmployeeIds = CADREFILE_SERVICE.queryCadreStatusByEmployeeIds(employeeIds);
        if(ArrayUtils.isEmpty(byEmployeeIds)){
            return employeeIds;
        }
        // Any returned record excludes its employee, whatever its businessstatus. For example, [1,
        // 2, 3] with records for 2 and 3 returns [1].
        List<Long> cadreEmployeeIds = Arrays.stream(byEmployeeIds).map(employee -> employee.getLong("employee.id")).collect(Collectors.toList());
        return employeeIds.stream().filter(employeeId -> !cadreEmployeeIds.contains(employeeId)).collect(Collectors.toList());

    }

    /**
     * The left value is whether the first record's status is "1" and the right value is its
     * haveAuth flag. With no records, both are false.
     */
    public static Pair<Boolean,Boolean> isCadreWithCadreFile(Long employeeId){
        List<CadreFileAuthStatusDto> cadreFileStatusList = CADREFILE_SERVICE.queryAuthCadreStatusByEmployeeIds(Collections.singletonList(employeeId));
        if(CollectionUtils.isEmpty(cadreFileStatusList)){
            return Pair.of(false,false);
        }
        String fileStatus = cadreFileStatusList.get(0).getBusinesssSatus();
        logger.info("isCadreWithCadreFile employeeId:{}, fileStatus:{}, isHaveAuth:{}",
                employeeId,fileStatus,cadreFileStatusList.get(0).getHaveAuth());
        return Pair.of("1".equals(fileStatus),cadreFileStatusList.get(0).getHaveAuth());
    }

    public static List<Long> queryEmployeeIdsWithCadreFileIds(List<Long> cadreIds){
        // Loads the cadre files by primary key and maps each one to its employee.id in query
        // order. An empty result gives an empty list.
        DynamicObject[] queryByPk = CADRE_FILE_DOMAIN_SERVICE.queryByPk(cadreIds);
        if(ArrayUtils.isEmpty(queryByPk)){
            return new ArrayList<>(0);
        }
        return Arrays.stream(queryByPk).map(cadre -> cadre.getLong("employee.id")).collect(Collectors.toList());
    }

}
