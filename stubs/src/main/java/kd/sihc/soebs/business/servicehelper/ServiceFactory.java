/* Stand-in of the cadre base application's service factory: one shared instance per class asked. */
package kd.sihc.soebs.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private ServiceFactory() {
    }

    /** The shared instance of the class, made with its no-argument constructor on first call. */
    public static synchronized <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            try {
                service = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create service " + type.getName(), e);
            }
            SERVICES.put(type, service);
        }
        return type.cast(service);
    }
}
