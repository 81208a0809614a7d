/*
 * Builds the flag-enforcement stack on enable: a region accessor, a query service over the flags
 * registered during onLoad, a scope resolver and an enforcement object, each put in the plugin's
 * own service registry. Runtime config (the material map from materials.yml and the world
 * settings) is then loaded, listeners are registered, a TalleNorQuery is published through
 * Bukkit's services manager, and inactive flags are logged. Reload swaps only the runtime config
 * and listeners. Disable removes the listeners, the published query, cached region state and the
 * registry entries. Enable must run first, since reload and disable use the fields it sets.
 */
package com.tallenor.modules.flags;

import com.tallenor.TalleNorPlugin;
import com.tallenor.api.TalleNorQuery;
import com.tallenor.modules.exceptions.ExceptionService;
import com.tallenor.storage.YamlStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.ServicePriority;

/**
 * The module that makes TalleNor read and enforce WorldGuard flags.
 *
 * <p>It publishes the {@link TalleNorQuery} service and registers the listeners
 * that enforce the flags. The flags themselves are registered beforehand, during {@code onLoad()}.
 */
public final class FlagsModule implements com.tallenor.module.Module {

    public static final String ID = "flags";

    private TalleNorPlugin plugin;
    private RegionAccess regions;
    private FlagQueryService query;
    private RegionScopeService scopes;
    private FlagEnforcement enforcement;
    private MaterialFamilyMap materials;
    /**
     * Every listener registered through add, so that unregisterListeners removes exactly these and
     * no other plugin's handlers.
     */
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Kept so that disable can unregister the same instance it published. It is null until
     * published and again after disable.
     */
    private TalleNorQuery publishedQuery;

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void enable(TalleNorPlugin plugin) throws Exception {
        this.plugin = plugin;

        regions = RegionAccess.create();
        // A missing region container aborts enable with an exception instead of building services
        // that have no regions to read.
        if (regions == null) {
            throw new IllegalStateException(
                    "WorldGuard's region container is not available. TalleNor cannot enforce anything;"
                            + " check that WorldGuard started correctly.");
        }

        // Flags are not registered here; the query works from the outcome recorded during onLoad,
        // including families that failed there.
        query = new FlagQueryService(regions, plugin.registeredFlags());
        scopes = new RegionScopeService(regions);
        enforcement = new FlagEnforcement(plugin, query);

        plugin.services().register(RegionAccess.class, regions);
        plugin.services().register(FlagQueryService.class, query);
        plugin.services().register(RegionScopeService.class, scopes);
        plugin.services().register(FlagEnforcement.class, enforcement);

        // Order matters: loadRuntimeConfig uses the enforcement object built above, and
        // registerListeners reads the materials field that loadRuntimeConfig fills.
        loadRuntimeConfig();
        registerListeners();
        publishQueryService();
        reportFailures();
    }

    @Override
    public void reload() {
        // Old handlers are removed before the config is reread, so each reload leaves one set of
        // listeners, built with the fresh material map, instead of stacking another set.
        unregisterListeners();
        loadRuntimeConfig();
        registerListeners();
    }

    @Override
    public void disable() {
        unregisterListeners();
        if (publishedQuery != null) {
            Bukkit.getServicesManager().unregister(TalleNorQuery.class, publishedQuery);
            publishedQuery = null;
        }
        if (regions != null) {
            regions.invalidateAll();
        }
        if (enforcement != null) {
            enforcement.clear();
        }
        // Services go with the module so nothing reads stale state.
        plugin.services().unregister(FlagEnforcement.class);
        plugin.services().unregister(RegionScopeService.class);
        plugin.services().unregister(FlagQueryService.class);
        plugin.services().unregister(RegionAccess.class);
        // MaterialFamilyMap is registered by loadRuntimeConfig rather than by enable, so it is
        // removed here along with the rest.
        plugin.services().unregister(MaterialFamilyMap.class);
    }

    /** Rebuilds the material map and passes the world settings to enforcement. */
    private void loadRuntimeConfig() {
        materials = MaterialFamilyMap.build(readMaterialIndex(), plugin.getLogger());
        // This replaces the map registered by the previous load, so other readers of the service
        // see the rebuilt one.
        plugin.services().register(MaterialFamilyMap.class, materials);
        enforcement.setWorlds(plugin.worlds());
    }

    private MaterialFamilyIndex readMaterialIndex() {
        YamlStore store = new YamlStore(plugin, "materials.yml");
        store.reload();
        Map<String, List<String>> overrides = new LinkedHashMap<>();
        ConfigurationSection familiesSection = store.config().getConfigurationSection("families");
        if (familiesSection != null) {
            for (String key : familiesSection.getKeys(false)) {
                // Keys that name no family are logged and skipped, so one typo drops only that
                // entry; the LinkedHashMap keeps the file's order for the keys that remain.
                if (FlagFamily.byId(key).isEmpty()) {
                    plugin.getLogger().warning("materials.yml lists unknown family '" + key + "'; ignoring it.");
                    continue;
                }
                overrides.put(key, familiesSection.getStringList(key));
            }
        }
        return MaterialFamilyIndex.of(overrides, store.config().getStringList("exclude"));
    }

    private void registerListeners() {
        var vehicles = plugin.getConfig().getConfigurationSection("vehicles");
        var entities = plugin.getConfig().getConfigurationSection("entities");
        add(new WorldCacheListener(regions));
        add(new InteractionFlagListener(enforcement, materials,
                () -> plugin.services().get(ExceptionService.class).orElse(null)));
        add(VehicleFlagListener.of(enforcement,
                vehicles == null ? null : vehicles.getStringList("boat-items"),
                vehicles == null ? null : vehicles.getStringList("minecart-items")));
        add(new MovementFlagListener(enforcement));
        add(PetFlagListener.of(enforcement,
                entities == null ? null : entities.getStringList("pet-spawn-reasons"),
                entities == null || entities.getBoolean("pet-includes-tamed", true),
                plugin.getLogger()));
    }

    private void add(Listener listener) {
        plugin.getServer().getPluginManager().registerEvents(listener, plugin);
        listeners.add(listener);
    }

    private void unregisterListeners() {
        for (Listener listener : listeners) {
            HandlerList.unregisterAll(listener);
        }
        listeners.clear();
    }

    private void publishQueryService() {
        publishedQuery = new TalleNorQueryService(plugin, query, scopes);
        // It is registered with plugin as its owner at Normal priority, so other plugins can find
        // it through Bukkit's services manager.
        Bukkit.getServicesManager().register(TalleNorQuery.class, publishedQuery, plugin, ServicePriority.Normal);
    }

    /** Logs every flag that is not active; checks against those all allow. */
    private void reportFailures() {
        // failures() is read from the registration outcome, so this only reports what onLoad
        // already decided and does not retry anything.
        List<FlagReport> failures = plugin.registeredFlags().failures();
        if (failures.isEmpty()) {
            return;
        }
        plugin.getLogger().warning(failures.size() + " TalleNor flag(s) are not active. Every check against"
                + " them will ALLOW. Run /tallenor flags for the full list.");
        for (FlagReport report : failures) {
            plugin.getLogger().warning("  - " + report.family().id() + " (" + report.name() + "): "
                    + report.status().id() + (report.detail().isEmpty() ? "" : " - " + report.detail()));
        }
    }

    /** The query service. Null before {@link #enable}. */
    public FlagQueryService query() {
        return query;
    }

    /** The scope resolver. Null before {@link #enable}. */
    public RegionScopeService scopes() {
        return scopes;
    }

    public MaterialFamilyMap materials() {
        return materials;
    }
}
