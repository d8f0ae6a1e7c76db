/*
 * Helper of the person app's (hrpi) service stand-ins: current position-org relations
 * (hrpi_empposorgrel rows with iscurrentversion "1") as relation maps.
 */
package stub.hrpi;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import stub.Rows;
import stub.Store;

final class Relations {

    static final String ENTITY = "hrpi_empposorgrel";

    private Relations() {
    }

    /** The current relations matching the key filter with that businessstatus ("1" valid). */
    static List<Map<String, Object>> list(QFilter key, String businessStatus) {
        return Rows.toMaps(Store.select(ENTITY, key, new QFilter("iscurrentversion", "=", "1"),
                new QFilter("businessstatus", "=", businessStatus)));
    }
}
