/*
 * Stand-in of the host platform's extension-point proxy: the implementations of an extension
 * point are those java.util.ServiceLoader finds for its type.
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Function;

public class PluginProxy<T> {

    private final Class<T> type;

    private PluginProxy(Class<T> type) {
        this.type = type;
    }

    public static <T> PluginProxy<T> create(Class<T> type, String name) {
        return new PluginProxy<>(type);
    }

    /** The result of the function for each registered implementation; empty when none is registered. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> function) {
        List<R> results = new ArrayList<>();
        for (T plugin : ServiceLoader.load(type)) {
            results.add(function.apply(plugin));
        }
        return results;
    }
}
