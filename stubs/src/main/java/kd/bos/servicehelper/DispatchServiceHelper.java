/* Stand-in of the host platform's service dispatch: calls the stand-in service of the app. */
package kd.bos.servicehelper;

import stub.Dispatcher;

public final class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        return Dispatcher.invoke(appId, serviceName, methodName, args);
    }
}
