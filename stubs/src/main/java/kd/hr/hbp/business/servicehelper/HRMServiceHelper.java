/* Stand-in of the HR platform's service dispatch: the same dispatch as DispatchServiceHelper. */
package kd.hr.hbp.business.servicehelper;

import stub.Dispatcher;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return Dispatcher.invoke(appId, serviceName, methodName, args);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object[] args) {
        return Dispatcher.invoke(appId, serviceName, methodName, args);
    }
}
