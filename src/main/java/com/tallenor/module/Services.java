package com.tallenor.module;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plugin's small service registry: one instance per type, shared between the plugin and its
 * modules without any of them holding a reference to another.
 */
public final class Services {

    private final Map<Class<?>, Object> byType = new ConcurrentHashMap<>();

    /**
     * Registers (or replaces) the instance that serves a type.
     *
     * @param type the type callers look up
     * @param instance the instance serving it
     * @param <T> the service type
     */
    public <T> void register(Class<T> type, T instance) {
        byType.put(type, instance);
    }

    /**
     * Looks a service up.
     *
     * @param type the service type
     * @param <T> the service type
     * @return the instance, or empty when nothing serves the type
     */
    public <T> Optional<T> get(Class<T> type) {
        return Optional.ofNullable(type.cast(byType.get(type)));
    }

    /**
     * Removes the service for a type.
     *
     * @param type the service type
     */
    public void unregister(Class<?> type) {
        byType.remove(type);
    }

    /** Removes every service. */
    public void clear() {
        byType.clear();
    }
}
