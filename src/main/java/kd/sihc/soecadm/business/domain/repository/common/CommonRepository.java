/*
 * Saves new objects and writes changed ones of any entity, named by the caller.
 */
package kd.sihc.soecadm.business.domain.repository.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用仓储
 */
public class CommonRepository {

    /**
     * 新增单条数据
     */
    public static void insert(DynamicObject dynamicObject, String entityName) {
        HRBaseServiceHelper.create(entityName).saveOne(dynamicObject);
    }

    /**
     * 批量新增数据；an empty array saves nothing
     */
    public static void insert(DynamicObject[] dynamicObjects, String entityName) {
        HRBaseServiceHelper.create(entityName).save(dynamicObjects);
    }

    /**
     * 更新单条数据
     */
    public static void update(DynamicObject dynamicObject, String entityName) {
        HRBaseServiceHelper.create(entityName).updateOne(dynamicObject);
    }

    /**
     * 批量更新数据
     */
    public static void update(DynamicObject[] dynamicObjects, String entityName) {
        HRBaseServiceHelper.create(entityName).update(dynamicObjects);
    }
}
