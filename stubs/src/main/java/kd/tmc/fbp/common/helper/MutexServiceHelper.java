// Replacement of the treasury framework's network mutex: an in-process lock table of record ids and their holders.
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ErrorLevel;

public class MutexServiceHelper {
    private static final Map<String, Long> LOCKS = new ConcurrentHashMap<>();

    /** Locks each id for the current user; an id that is already held is refused. */
    public static Map<String, Boolean> batchRequest(List<String> ids, String entityNumber, String operationKey) {
        // Locks are keyed by id alone. entityNumber and operationKey are not used, so the same id
        // under two entities shares one lock, unlike the platform's mutex, which also keys on
        // them.
        Map<String, Boolean> granted = new LinkedHashMap<>();
        for (String id : ids) {
            granted.put(id, LOCKS.putIfAbsent(id, RequestContext.get().getCurrUserId()) == null);
        }
        return granted;
    }

    public static List<String> getRequestResultList(DynamicObject[] dataEntities, List<OperateErrorInfo> errors, Map<String, Boolean> request) {
        return getRequestResultList(Arrays.stream(dataEntities).map(d -> String.valueOf(d.getPkValue())).collect(Collectors.toList()), errors, request);
    }

    /** The ids granted; each refused one is added to errors. */
    public static List<String> getRequestResultList(List<String> ids, List<OperateErrorInfo> errors, Map<String, Boolean> request) {
        for (String id : ids) {
            if (!Boolean.TRUE.equals(request.get(id))) {
                OperateErrorInfo error = new OperateErrorInfo();
                error.setLevel(ErrorLevel.Error);
                error.setPkValue(id);
                error.setMessage("record " + id + " is being processed by another operation");
                errors.add(error);
            }
        }
        return ids.stream().filter(id -> Boolean.TRUE.equals(request.get(id))).collect(Collectors.toList());
    }

    public static void batchRelease(List<String> ids, String entityNumber, String operationKey) {
        ids.forEach(id -> LOCKS.remove(id, RequestContext.get().getCurrUserId()));
    }

    public static boolean isLockedByOther(Object id) {
        Long holder = LOCKS.get(String.valueOf(id));
        return holder != null && !Objects.equals(holder, RequestContext.get().getCurrUserId());
    }
}
