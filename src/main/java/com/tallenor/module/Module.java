package com.tallenor.module;

import com.tallenor.TalleNorPlugin;

/**
 * A self-contained, independently toggleable piece of TalleNor.
 *
 * <p>A module that depends on another resolves it through the plugin's service
 * registry and stays off cleanly when it is missing (see
 * {@link ModuleDependencyException}).
 */
public interface Module {

    /**
     * Returns a stable module id used in config keys and diagnostics.
     *
     * @return module id
     */
    String id();

    /**
     * Returns module enabled state to use when config does not override it.
     *
     * @return default enabled state
     */
    default boolean enabledByDefault() {
        // Modules are on unless they override this; ModuleManager reads modules.<id>.enabled and
        // falls back to this value only when that key is missing from the config.
        return true;
    }

    /**
     * Enables module behaviour and registers module-owned state.
     *
     * @param plugin owning plugin
     * @throws Exception when module cannot start
     */
    void enable(TalleNorPlugin plugin) throws Exception;

    /**
     * Reloads module configuration without full module restart.
     */
    default void reload() {
    }

    /**
     * Disables module behaviour and unregisters module-owned state.
     */
    default void disable() {
    }
}
