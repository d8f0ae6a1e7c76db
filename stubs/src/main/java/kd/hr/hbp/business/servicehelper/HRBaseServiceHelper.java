/* Stand-in of the HR platform's entity helper over the in-memory store; queries give whole rows. */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import stub.Store;

/**
 * The query and queryOne overloads that take a property list ignore it in this stub and return
 * whole stored rows, whereas the platform's helper loads only the listed properties.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        List<DynamicObject> rows = Store.select(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.select(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.get(entityName, pk);
    }

    public DynamicObject[] query(String properties, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject queryOne(String properties, QFilter filter) {
        return loadDynamicObject(filter);
    }

    public DynamicObject queryOne(String properties, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject queryOne(String properties, Object pk) {
        return Store.get(entityName, pk);
    }

    public DynamicObject queryOne(Object pk) {
        return Store.get(entityName, pk);
    }

    public Object save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Store.save(entityName, object);
        }
        return objects;
    }

    public Object saveOne(DynamicObject object) {
        return Store.save(entityName, object);
    }

    public void update(DynamicObject[] objects) {
        save(objects);
    }

    public void updateOne(DynamicObject object) {
        Store.save(entityName, object);
    }

    public void updateDataOne(DynamicObject object) {
        Store.save(entityName, object);
    }

    public void deleteByFilter(QFilter[] filters) {
        Store.delete(entityName, filters);
    }
}
