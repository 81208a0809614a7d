/*
 * Wires the admin tools into the plugin once the flags module's services are available. Enabling
 * fetches the query, scope and region access services, then builds the sync service and the admin
 * commands and registers both in the service registry. Disabling unregisters the two in the
 * opposite order.
 */
package com.tallenor.modules.admin;

import com.tallenor.TalleNorPlugin;
import com.tallenor.module.ModuleDependencyException;
import com.tallenor.modules.flags.FlagQueryService;
import com.tallenor.modules.flags.RegionAccess;
import com.tallenor.modules.flags.RegionScopeService;

/**
 * Provides {@link AdminCommands} and {@link FlagSyncService}. Depends on the
 * flag query, region scope and region access services of the {@code flags}
 * module.
 */
public final class AdminModule implements com.tallenor.module.Module {

    /**
     * Stable module id used in config keys and diagnostics.
     */
    public static final String ID = "admin";

    /**
     * Kept from enable so that disable can reach the service registry.
     */
    private TalleNorPlugin plugin;

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void enable(TalleNorPlugin plugin) throws Exception {
        this.plugin = plugin;
        // All three lookups run before anything is registered. A missing one throws
        // ModuleDependencyException, so the module stays off and leaves no services behind.
        FlagQueryService query = plugin.services().get(FlagQueryService.class)
                .orElseThrow(() -> new ModuleDependencyException(
                        "the 'flags' module is off, so there is nothing to report on. "
                                + "Enable modules.flags in config.yml."));
        RegionScopeService scopes = plugin.services().get(RegionScopeService.class)
                .orElseThrow(() -> new ModuleDependencyException("the 'flags' module is off."));
        RegionAccess regions = plugin.services().get(RegionAccess.class)
                .orElseThrow(() -> new ModuleDependencyException("the 'flags' module is off."));
        FlagSyncService sync = new FlagSyncService(regions, plugin.getLogger());
        // Registered ahead of the commands that use it. Disable removes them in the reverse order.
        plugin.services().register(FlagSyncService.class, sync);
        plugin.services().register(AdminCommands.class, new AdminCommands(plugin, query, scopes, sync));
    }

    @Override
    public void disable() {
        plugin.services().unregister(AdminCommands.class);
        plugin.services().unregister(FlagSyncService.class);
    }
}
