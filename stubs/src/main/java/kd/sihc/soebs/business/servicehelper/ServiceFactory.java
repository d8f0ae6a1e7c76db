/*
 * Stand-in of the cadre base application's service factory: one shared instance per class asked,
 * handed on to this project's own ServiceFactory so both give the same instances.
 */
package kd.sihc.soebs.business.servicehelper;

public final class ServiceFactory {

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        return kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(type);
    }
}
