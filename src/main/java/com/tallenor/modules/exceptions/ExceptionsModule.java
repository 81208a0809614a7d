/*
 * Wires the exceptions feature on top of the flags module. enable fails with
 * ModuleDependencyException unless RegionScopeService and FlagQueryService are registered. It then
 * builds the wand, the service and the enforcement listener, loads the wand config and the stored
 * exceptions, and only then publishes the services, the listeners and the command. reload
 * refreshes the wand config, the un-cancel policy and the exceptions from disk. disable
 * unregisters the listeners and the three services it registered.
 */
package com.tallenor.modules.exceptions;

import com.tallenor.TalleNorPlugin;
import com.tallenor.module.ModuleDependencyException;
import com.tallenor.modules.flags.FlagQueryService;
import com.tallenor.modules.flags.RegionScopeService;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/** The block exception module: the wand, per-block exceptions, and the un-cancel override. */
public final class ExceptionsModule implements com.tallenor.module.Module {

    public static final String ID = "exceptions";

    private TalleNorPlugin plugin;
    private ExceptionService service;
    private WandService wand;
    private ExceptionEnforcementListener enforcement;
    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void enable(TalleNorPlugin plugin) throws Exception {
        // This is stored first because section() and register() both read it.
        this.plugin = plugin;

        // Exceptions relax the flags module's protection, so they are meaningless without it.
        RegionScopeService scopes = plugin.services().get(RegionScopeService.class)
                .orElseThrow(() -> new ModuleDependencyException(
                        "the 'flags' module is off, so there is nothing to make exceptions to. "
                                + "Enable modules.flags in config.yml."));
        // The second dependency reuses the same failure, with a shorter message.
        FlagQueryService query = plugin.services().get(FlagQueryService.class)
                .orElseThrow(() -> new ModuleDependencyException(
                        "the 'flags' module is off, so there is nothing to make exceptions to."));

        wand = new WandService(plugin);
        // The supported materials are read only here. reload never rebuilds the normalizer, so a
        // change to supported-materials takes effect only when the module is enabled again.
        service = new ExceptionService(new ExceptionStore(plugin), BlockNormalizer.of(supportedMaterials()), scopes);
        enforcement = new ExceptionEnforcementListener(service, query, readPolicy());

        // Both loads run before any listener or the command is registered, so the first event
        // already sees the wand config and the stored exceptions.
        loadConfigurable();
        service.load();

        // These are registered under their classes for lookup elsewhere, and disable removes the
        // same three.
        plugin.services().register(ExceptionService.class, service);
        plugin.services().register(WandService.class, wand);
        plugin.services().register(ExceptionEnforcementListener.class, enforcement);

        // register also records each listener so disable can remove exactly these.
        register(new WandListener(plugin, service, wand));
        register(enforcement);

        new ExceptionCommand(plugin, service, wand, enforcement).register("gcexception");

        plugin.getLogger().info("Loaded " + service.count() + " per-block exception(s) from "
                + service.fileName() + "; the wand accepts " + service.normalizer().supportedCount()
                + " block type(s).");
        // This is only a log note; the module still loads and the listener stays registered,
        // returning early on every event while the policy is disabled.
        if (!enforcement.policy().isEnabled()) {
            plugin.getLogger().info("Un-cancelling is switched off (exceptions.un-cancel.enabled: false). "
                    + "Exceptions still relax TalleNor's own flags, but never another plugin's denial.");
        }
    }

    @Override
    public void reload() {
        // The order is wand config, then policy, then the exceptions. service.load clears the map
        // before refilling it, so entries removed from the file vanish from memory too.
        loadConfigurable();
        // Re-read the override gate so switching it at runtime takes effect.
        enforcement.setPolicy(readPolicy());
        service.load();
    }

    @Override
    public void disable() {
        // HandlerList.unregisterAll detaches every handler of that listener instance, from every
        // event type.
        for (Listener listener : listeners) {
            HandlerList.unregisterAll(listener);
        }
        listeners.clear();
        // Services are unregistered in the reverse order of their registration in enable.
        plugin.services().unregister(ExceptionEnforcementListener.class);
        plugin.services().unregister(WandService.class);
        plugin.services().unregister(ExceptionService.class);
    }

    private void register(Listener listener) {
        plugin.getServer().getPluginManager().registerEvents(listener, plugin);
        listeners.add(listener);
    }

    private void loadConfigurable() {
        wand.load(section().getConfigurationSection("wand"));
    }

    private List<String> supportedMaterials() {
        // A missing key gives an empty list here, which falls back to the defaults.
        List<String> configured = section().getStringList("supported-materials");
        return configured.isEmpty() ? BlockNormalizer.DEFAULT_SUPPORTED : configured;
    }

    private UncancelPolicy readPolicy() {
        ConfigurationSection uncancel = section().getConfigurationSection("un-cancel");
        if (uncancel == null) {
            return UncancelPolicy.defaults();
        }
        // Inside the section, enabled defaults to true and allow-unattributed defaults to false
        // when those keys are absent. If the whole section is missing, the defaults() branch above
        // is used instead.
        return UncancelPolicy.of(
                uncancel.getBoolean("enabled", true),
                uncancel.getStringList("allowed-actions"),
                uncancel.getBoolean("allow-unattributed", false));
    }

    private ConfigurationSection section() {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("exceptions");
        // When the config has no "exceptions" section, an empty one is created in memory so
        // callers never get null; every read then returns its own default value.
        return section == null ? plugin.getConfig().createSection("exceptions") : section;
    }

    /**
     * This is null until enable has run.
     */
    public ExceptionService service() {
        return service;
    }
}
