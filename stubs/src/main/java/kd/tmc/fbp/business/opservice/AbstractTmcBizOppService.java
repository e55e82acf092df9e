// Replacement of the treasury framework's operation service: the fields it needs loaded, and its result.
package kd.tmc.fbp.business.opservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.fbp.common.exception.TmcBizException;

public abstract class AbstractTmcBizOppService {
    private final OperationResult operationResult = new OperationResult();

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public abstract void process(DynamicObject[] dataEntities) throws TmcBizException;

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
