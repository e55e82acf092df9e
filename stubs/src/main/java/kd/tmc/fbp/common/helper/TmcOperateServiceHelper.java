// Replacement of the treasury framework's operation call, plain: records the key, entity, ids and option variables and
// succeeds for the ids; like the platform, it refuses records that another user holds a lock on.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;

public class TmcOperateServiceHelper {
    /** Each operation run: "key entity [ids] {variables}". */
    public static final List<String> EXECUTED = new ArrayList<>();

    public static OperationResult execOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return execOperate(operationKey, entityNumber, Arrays.stream(dataEntities).map(DynamicObject::getPkValue).toArray(), option);
    }

    public static OperationResult execOperate(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        for (Object id : ids) {
            if (MutexServiceHelper.isLockedByOther(id)) {
                throw new KDBizException("record " + id + " is locked by another user");
            }
        }
        EXECUTED.add(operationKey + " " + entityNumber + " " + Arrays.toString(ids) + " " + option.getVariables());
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        result.setSuccessPkIds(new ArrayList<>(Arrays.asList(ids)));
        return result;
    }
}
