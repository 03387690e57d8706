// Stand-in for the platform's DispatchServiceHelper: calls a named business service of an app (in-process).
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import kd.bos.exception.KDBizException;
import standin.service.MpsReserveService;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = Map.of("mpscmm/mscommon/MpsReserveService", new MpsReserveService());

    /**
     * This stub knows only the one service in the fixed map and throws for any other. The platform
     * looks the named service up among those its apps publish.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        Object service = SERVICES.get(cloudId + "/" + appId + "/" + serviceName);
        if (service == null) {
            throw new KDBizException("No service " + cloudId + "/" + appId + "/" + serviceName);
        }
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDBizException(e.getCause().toString());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new KDBizException("No method " + serviceName + "." + methodName);
    }
}
