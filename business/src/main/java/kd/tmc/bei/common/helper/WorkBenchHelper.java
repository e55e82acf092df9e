/*
 * Enters transaction details either by rule or by hand. It runs the matching operation once per
 * detail and folds each run into one shared result that the caller passes in.
 */
package kd.tmc.bei.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;

/**
 * 工作台入账：按规则入账与手工入账
 */
public class WorkBenchHelper {
    /** 按规则入账; true when errors occurred. */
    public static boolean push(Object[] pks, String entityNumber, OperationResult result, OperateOption option) {
        return enter("pushandsave", pks, entityNumber, result, option);
    }

    /** 手工入账; true when errors occurred. */
    public static boolean pushHand(Object[] pks, String entityNumber, OperationResult result, OperateOption option) {
        return enter("pushandsavehand", pks, entityNumber, result, option);
    }

    /** Runs the entry operation on each detail, gathering its success ids and errors into the caller's result. */
    private static boolean enter(String operationKey, Object[] pks, String entityNumber, OperationResult result, OperateOption option) {
        boolean hasError = false;
        // One detail per call, so a failure on one leaves the others to run.
        for (Object pk : pks) {
            try {
                OperationResult one = OperateServiceHelper.execOperate(operationKey, entityNumber, new Object[]{pk}, option);
                result.getSuccessPkIds().addAll(one.getSuccessPkIds());
                result.getAllErrorInfo().addAll(one.getAllErrorInfo());
                // Sticky: once any detail sets it, later clean runs don't clear it.
                hasError |= !one.getAllErrorInfo().isEmpty();
            } catch (Exception e) {
                // A thrown exception becomes an error entry with the detail's pk and the message,
                // so the caller sees it just as it sees operation errors.
                OperateErrorInfo error = new OperateErrorInfo();
                error.setLevel(ErrorLevel.Error);
                error.setPkValue(pk);
                error.setMessage(e.getMessage());
                result.addErrorInfo(error);
                hasError = true;
            }
        }
        return hasError;
    }
}
