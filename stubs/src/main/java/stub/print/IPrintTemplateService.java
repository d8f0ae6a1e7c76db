/* Stand-in of the host platform's print template service: the default template of a form (bos_printtemplate). */
package stub.print;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stub.Store;

public class IPrintTemplateService {

    /** {metaId} of the form's template with isdefault "1", or an empty map when it has none. */
    public Map<String, Object> getDefaultTemplate(String formId) {
        List<DynamicObject> templates = Store.select("bos_printtemplate", new QFilter("formid", "=", formId),
                new QFilter("isdefault", "=", "1"));
        return templates.isEmpty() ? Collections.emptyMap()
                : Collections.singletonMap("metaId", templates.get(0).get("metaid"));
    }
}
