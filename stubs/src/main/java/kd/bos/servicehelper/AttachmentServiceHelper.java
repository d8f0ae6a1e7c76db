/*
 * Stand-in of the host platform's attachment service: attachments are rows of "bos_attachment"
 * (formid, pk, attachkey, and any other values such as name or url).
 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import stub.Store;

public final class AttachmentServiceHelper {

    private AttachmentServiceHelper() {
    }

    /** The attachments of the record in the attachment panel of the form, each as a map of its values. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String attachKey) {
        return Store.select("bos_attachment", new QFilter("formid", "=", formId), new QFilter("pk", "=", pk),
                new QFilter("attachkey", "=", attachKey)).stream()
                .map(row -> (Map<String, Object>) new LinkedHashMap<>(row.getValues())).collect(Collectors.toList());
    }
}
