/*
 * Stand-in for the HR platform's extension plugin proxy. The extensions of a plugin type are the
 * implementations registered for the type's interface through java.util.ServiceLoader (a
 * META-INF/services/<interface name> file on the class path); when there is none, the default
 * plugin handed in is called.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final T defaultPlugin;
    private final Class<T> type;

    /**
     * pluginType names the extension point and params narrow the lookup on the platform; here the
     * interface alone decides.
     */
    public HRPluginProxy(T defaultPlugin, Class<T> type, String pluginType, Map<String, Object> params) {
        this.defaultPlugin = defaultPlugin;
        this.type = type;
    }

    /**
     * Calls the function on each extension in registration order (or on the default plugin) and
     * returns the non-null results, so a list without elements means no plugin produced anything.
     */
    public <R> List<R> callReplace(Function<T, R> function) {
        List<T> plugins = new ArrayList<>();
        ServiceLoader.load(type).forEach(plugins::add);
        if (plugins.isEmpty()) {
            plugins.add(defaultPlugin);
        }
        List<R> results = new ArrayList<>(plugins.size());
        for (T plugin : plugins) {
            R result = function.apply(plugin);
            if (result != null) {
                results.add(result);
            }
        }
        return results;
    }
}
