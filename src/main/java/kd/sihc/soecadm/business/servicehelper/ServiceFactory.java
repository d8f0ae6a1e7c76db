/*
 * Hands out one shared instance per service class, created through its no-argument constructor
 * on first request and kept for every later call.
 */
package kd.sihc.soecadm.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务工厂
 */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>(16);

    /**
     * 获取服务实例
     *
     * @param type 服务类
     * @return the one instance of that class. Synchronized rather than computeIfAbsent, so a
     * service whose class initialisation asks the factory for another service can be created.
     */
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
