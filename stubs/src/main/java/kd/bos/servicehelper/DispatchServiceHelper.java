// Stand-in of the platform's cross-app service call: reaches the stand-in services of the other apps by name.
package kd.bos.servicehelper;

import java.lang.reflect.Method;
import java.util.Map;

public class DispatchServiceHelper {
    private static final Map<String, Class<?>> SERVICES = Map.of("cas.RecPayRuleHelper", CasRecPayRuleService.class);

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        // The cloudId argument is not used, and only appId and serviceName pick the service,
        // unlike the platform, which routes by cloud as well.
        Class<?> service = SERVICES.get(appId + "." + serviceName);
        if (service == null) {
            throw new IllegalArgumentException("no service " + appId + "." + serviceName);
        }
        try {
            for (Method m : service.getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == params.length) {
                    return m.invoke(null, params);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
        throw new IllegalArgumentException("no method " + serviceName + "." + methodName);
    }
}
