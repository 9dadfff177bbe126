/*
 * Stand-in for the HR platform's remote service helper. The remote services are the stand-ins in
 * kd.bos.stub.service, registered under "<app>.<service name>"; a call runs the registered
 * service's public method that has the called name and as many parameters as arguments are given.
 */
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.stub.service.GaiPromptService;
import kd.bos.stub.service.HRCSDataPermissionService;
import kd.bos.stub.service.HRCSLabelService;

public final class HRMServiceHelper {
    private static final Map<String, Object> SERVICES = new HashMap<>(4);

    static {
        SERVICES.put("gai.GaiPromptService", new GaiPromptService());
        SERVICES.put("hrcs.IHRCSLabelService", new HRCSLabelService());
        SERVICES.put("hrcs.IHRCSDataPermissionService", new HRCSDataPermissionService());
    }

    private HRMServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return invoke(appId, serviceName, methodName, params);
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... params) {
        return invoke(appId, serviceName, methodName, params);
    }

    private static Object invoke(String appId, String serviceName, String methodName, Object[] params) {
        Object service = SERVICES.get(appId + "." + serviceName);
        if (service == null) {
            throw new KDBizException("service not found: " + appId + "." + serviceName);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new KDBizException(String.valueOf(e.getCause()));
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e.toString());
                }
            }
        }
        throw new KDBizException("method not found: " + serviceName + "." + methodName + "/" + params.length);
    }
}
