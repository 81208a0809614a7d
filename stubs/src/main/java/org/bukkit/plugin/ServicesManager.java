// Stand-in for Paper's ServicesManager: providers of services by class.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

/** One provider per service class; a later registration at the same or a higher priority replaces it. */
public final class ServicesManager {

    private record Registration(Object provider, ServicePriority priority) {
    }

    private final Map<Class<?>, Registration> services = new HashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        Registration current = services.get(service);
        // A lower-priority provider is dropped here, unlike Paper, which keeps it for later use.
        if (current == null || priority.compareTo(current.priority()) >= 0) {
            services.put(service, new Registration(provider, priority));
        }
    }

    /** Removes the service's registration only when it is that provider. */
    public void unregister(Class<?> service, Object provider) {
        services.computeIfPresent(service, (key, current) -> current.provider() == provider ? null : current);
    }

    /** The provider, or null when none. */
    public <T> T load(Class<T> service) {
        Registration registration = services.get(service);
        return registration == null ? null : service.cast(registration.provider());
    }
}
