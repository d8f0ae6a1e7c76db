/*
 * Calls the stand-in of another application's service: the class stub.<app>.<service>, the
 * public method of that name whose parameter count matches the arguments.
 */
package stub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Dispatcher {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    private Dispatcher() {
    }

    public static Object invoke(String app, String service, String method, Object... args) {
        Object[] params = args == null ? new Object[0] : args;
        Object target = SERVICES.computeIfAbsent("stub." + app + "." + service, Dispatcher::create);
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == params.length) {
                try {
                    return candidate.invoke(target, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException
                            ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no service method " + app + "." + service + "." + method);
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no service " + className, e);
        }
    }
}
