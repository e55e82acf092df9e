/*
 * Runs a named operation on records by id by passing every argument straight to
 * TmcOperateServiceHelper and returning its result unchanged.
 */
package kd.tmc.bei.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * 执行操作，同 TmcOperateServiceHelper
 */
public class OperateServiceHelper {
    public static OperationResult execOperate(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        return TmcOperateServiceHelper.execOperate(operationKey, entityNumber, ids, option);
    }
}
