package com.tallenor.module;

import com.tallenor.TalleNorPlugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Owns manually wired module lifecycle for the plugin.
 *
 * <p>The manager enables modules in registration order and disables them in
 * reverse order. A module disabled by configuration is skipped. A
 * {@link ModuleDependencyException} thrown by a module's {@code enable()} is
 * caught: the module is left off and a clear note is logged, so a missing
 * dependency never aborts startup.
 */
public final class ModuleManager {

    private final TalleNorPlugin plugin;
    /**
     * LinkedHashMap keeps registration order for enableAll. Registering a second module under an
     * existing id replaces the first one but keeps its original slot in that order.
     */
    private final Map<String, Module> registered = new LinkedHashMap<>();
    /**
     * Holds only modules whose enable() returned normally, in enable order. Reload and disable
     * reach no other module.
     */
    private final List<Module> active = new ArrayList<>();

    /**
     * Creates module manager.
     *
     * @param plugin owning plugin
     */
    public ModuleManager(TalleNorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Registers a module for enablement.
     *
     * @param module module to register
     */
    public void register(Module module) {
        registered.put(module.id(), module);
    }

    /**
     * Enables every registered module that is enabled in configuration, in
     * registration order. Tolerates {@link ModuleDependencyException}.
     */
    public void enableAll() {
        for (Module module : registered.values()) {
            if (!isEnabledInConfig(module)) {
                plugin.getLogger().info("Module '" + module.id() + "' disabled by config.");
                continue;
            }
            try {
                module.enable(plugin);
                // Added only after enable() returns, so a module whose enable() threw never gets a
                // reload() or disable() call.
                active.add(module);
                plugin.getLogger().info("Enabled module: " + module.id());
            } catch (ModuleDependencyException dependencyError) {
                plugin.getLogger().warning(
                        "Module '" + module.id() + "' stays off: " + dependencyError.getMessage());
            } catch (Exception startupError) {
                plugin.getLogger().log(
                        Level.SEVERE, "Failed to enable module '" + module.id() + "'", startupError);
            }
        }
    }

    /**
     * Reloads every active module, logging but tolerating per-module failures.
     */
    public void reloadAll() {
        for (Module module : active) {
            try {
                module.reload();
            } catch (Exception reloadError) {
                plugin.getLogger().log(
                        Level.WARNING, "Error reloading module '" + module.id() + "'", reloadError);
            }
        }
    }

    /**
     * Disables every active module in reverse enable order.
     */
    public void disableAll() {
        // Reverse order disables each module before the modules enabled ahead of it, which it may
        // have looked up as services.
        for (int index = active.size() - 1; index >= 0; index--) {
            Module module = active.get(index);
            try {
                module.disable();
            } catch (Exception disableError) {
                plugin.getLogger().log(
                        Level.WARNING, "Error disabling module '" + module.id() + "'", disableError);
            }
        }
        // Cleared even when some disable() threw, so a second disableAll does nothing.
        active.clear();
    }

    private boolean isEnabledInConfig(Module module) {
        // For id "admin" the key is modules.admin.enabled.
        return plugin.getConfig().getBoolean(
                "modules." + module.id() + ".enabled", module.enabledByDefault());
    }

    /**
     * Returns registered module ids.
     *
     * @return immutable registered id snapshot
     */
    public List<String> registeredIds() {
        return List.copyOf(registered.keySet());
    }

    /**
     * Returns active module ids in enablement order.
     *
     * @return active id snapshot
     */
    public List<String> activeIds() {
        return active.stream().map(Module::id).toList();
    }

    /**
     * Returns whether a module id is currently active.
     *
     * @param id module id to check
     * @return {@code true} when active
     */
    public boolean isActive(String id) {
        // Builds a fresh id list on every call, so the cost grows with the number of active
        // modules.
        return activeIds().contains(id);
    }
}
