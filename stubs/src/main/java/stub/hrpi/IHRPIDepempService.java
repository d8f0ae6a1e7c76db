/*
 * Stand-in of the person app's (hrpi) employment service: current position-org relations
 * (hrpi_empposorgrel) grouped by employee, in a {success, msg, data} reply.
 */
package stub.hrpi;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class IHRPIDepempService {

    /** data: employee id (Long) -> its valid relations, for each id asked; sign names the key field. */
    public Map<String, Object> listPersonEmpOrgRel(String sign, List<Long> ids) {
        Map<Long, List<Map<String, Object>>> data = new LinkedHashMap<>();
        ids.forEach(id -> data.put(id, Relations.list(new QFilter(sign, "=", id), "1")));
        return reply(data);
    }

    /** data: employee id (as a String) -> its relations with the businessStatus of the param. */
    public Map<String, Object> listEmpOrgRelGroup(Map<String, Object> param) {
        String sign = (String) param.get("sign");
        String businessStatus = (String) param.get("businessStatus");
        Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>();
        for (Object id : (List<?>) param.get("signList")) {
            data.put(String.valueOf(id), Relations.list(new QFilter(sign, "=", id), businessStatus));
        }
        return reply(data);
    }

    /** The valid relation of the employment record (depemp), or null. */
    public Map<String, Object> getEmpOrgrel(Long depempId) {
        List<Map<String, Object>> relations = Relations.list(new QFilter("depemp", "=", depempId), "1");
        return relations.isEmpty() ? null : relations.get(0);
    }

    private static Map<String, Object> reply(Object data) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("success", true);
        reply.put("msg", "");
        reply.put("data", data);
        return reply;
    }
}
