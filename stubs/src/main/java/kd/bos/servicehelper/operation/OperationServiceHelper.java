/* Stand-in of the host platform's operation service: an operation succeeds on records that are in the store. */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import stub.Store;

public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    /** Fails with one error per object that is not stored under the entity. */
    public static OperationResult executeOperate(String operation, String entity, DynamicObject[] objects, OperateOption option) {
        List<OperateErrorInfo> errors = new ArrayList<>();
        for (DynamicObject object : objects) {
            if (object == null || Store.get(entity, object.getPkValue()) == null) {
                OperateErrorInfo error = new OperateErrorInfo();
                error.setMessage(String.format("%s: %s %s does not exist.", operation, entity,
                        object == null ? null : object.getPkValue()));
                errors.add(error);
            }
        }
        OperationResult result = new OperationResult();
        result.setSuccess(errors.isEmpty());
        result.setAllErrorInfo(errors);
        return result;
    }
}
