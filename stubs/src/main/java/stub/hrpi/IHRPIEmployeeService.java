/*
 * Stand-in of the person app's (hrpi) employee service: employees (hrpi_employee) and the rows
 * of other entities attached to an employee through their "employee" reference.
 */
package stub.hrpi;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stub.Rows;
import stub.Store;

public class IHRPIEmployeeService {

    private static final String ENTITY = "hrpi_employee";

    public Map<String, Object> getEmployee(Long id) {
        DynamicObject employee = Store.get(ENTITY, id);
        return employee == null ? null : Rows.toMap(employee);
    }

    public List<Map<String, Object>> listEmployees(List<Long> ids) {
        return Rows.toMaps(Store.select(ENTITY, new QFilter("id", "in", ids)));
    }

    /** Rows of the entity for these employees, each map holding only the properties asked ("job.id" as job_id). */
    public List<Map<String, Object>> listBatchPropEmployeeAttachs(List<Long> ids, String props, String entity) {
        List<String> keys = Arrays.stream(props.split(",")).map(prop -> prop.trim().replace('.', '_'))
                .collect(Collectors.toList());
        return Rows.toMaps(Store.select(entity, new QFilter("employee", "in", ids))).stream().map(row -> {
            Map<String, Object> map = new LinkedHashMap<>();
            keys.forEach(key -> map.put(key, row.get(key)));
            return map;
        }).collect(Collectors.toList());
    }

    public List<Map<String, Object>> listEmployeeAttachs(Long id, String entity) {
        return Rows.toMaps(Store.select(entity, new QFilter("employee", "=", id)));
    }
}
