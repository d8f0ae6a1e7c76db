/*
 * Stand-in of the person app's (hrpi) person service: persons (hrpi_person) and their current,
 * valid position-org relations (hrpi_empposorgrel).
 */
package stub.hrpi;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stub.Rows;
import stub.Store;

public class IHRPIPersonService {

    public List<Map<String, Object>> listEmpposorgrels(Long personId) {
        return Relations.list(new QFilter("person", "=", personId), "1");
    }

    /** The relations of these persons whose post type id is postType. */
    public List<Map<String, Object>> listEmpposorgrels(String postType, List<Long> personIds) {
        return Relations.list(new QFilter("person", "in", personIds).and("postype", "=", Long.valueOf(postType)), "1");
    }

    /** The primary relation of a person or an employee (the id may be either), or null. */
    public Map<String, Object> getPrimaryEmpposorgrel(Long id) {
        QFilter owner = new QFilter("person", "=", id).or("employee", "=", id);
        List<Map<String, Object>> primaries = Relations.list(new QFilter("isprimary", "=", "1").and(owner), "1");
        return primaries.isEmpty() ? null : primaries.get(0);
    }

    /** The distinct admin orgs of the person's relations. */
    public List<Long> listPersonOrgIds(Long personId) {
        return listEmpposorgrels(personId).stream().map(rel -> (Long) rel.get("adminorg_id")).distinct()
                .collect(Collectors.toList());
    }

    public Map<String, Object> getPersonBaseInfo(Long personId) {
        DynamicObject person = Store.get("hrpi_person", personId);
        return person == null ? null : Rows.toMap(person);
    }
}
