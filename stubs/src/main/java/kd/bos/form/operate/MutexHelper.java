/*
 * Stand-in of the host platform's mutex helper: locks are rows of "bos_mutex" (entity, pk, op,
 * user), one per record operation held by a user.
 */
package kd.bos.form.operate;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import stub.Store;

public final class MutexHelper {

    private MutexHelper() {
    }

    /** False while another user than the current one holds the lock of this operation on the record. */
    public static boolean enableReentrant(String entity, Object pk, String op) {
        return Store.select("bos_mutex", new QFilter("entity", "=", entity), new QFilter("pk", "=", pk),
                new QFilter("op", "=", op), new QFilter("user", "!=", RequestContext.get().getCurrUserId())).isEmpty();
    }
}
