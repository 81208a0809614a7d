/*
 * Drives the plugin lifecycle and holds the state that the command and modules read through its
 * accessors. onLoad writes the default config, parses the flags section and registers flags once.
 * onEnable copies bundled files, then builds the services registry, language service and messages,
 * loads the core config, and registers and enables three modules before binding the command. The
 * order matters: loadCoreConfig needs languages and messages to exist, and the messages resolver
 * delegates to the language service. A reload re-reads config.yml and refreshes the core state,
 * then reloads the modules, but does not touch the flags parsed in onLoad.
 */
package com.tallenor;

import com.tallenor.config.LanguageService;
import com.tallenor.config.Messages;
import com.tallenor.module.ModuleManager;
import com.tallenor.module.Services;
import com.tallenor.modules.admin.AdminModule;
import com.tallenor.modules.exceptions.ExceptionsModule;
import com.tallenor.modules.flags.FlagFamily;
import com.tallenor.modules.flags.FlagRegistrar;
import com.tallenor.modules.flags.FlagSettings;
import com.tallenor.modules.flags.FlagsModule;
import com.tallenor.modules.flags.RegisteredFlags;
import com.tallenor.util.WorldFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * TalleNor — a modular collection of region protections.
 *
 * <p>The plugin is the composition root: it owns the command, configuration and the running
 * modules, and wires them together through a small {@link Services} registry.
 */
public final class TalleNorPlugin extends JavaPlugin {

    /** The umbrella permission for the {@code /tallenor} administration command. */
    public static final String PERMISSION_ADMIN = "tallenor.admin";

    public static final String PERMISSION_WAND = "tallenor.wand";

    public static final String PERMISSION_BYPASS = "tallenor.bypass";

    /**
     * Both flag fields start as defaults, so their accessors return a usable value even if onLoad
     * never replaces them.
     */
    private FlagSettings flagSettings = FlagSettings.defaults();
    private RegisteredFlags registeredFlags = RegisteredFlags.none();
    /**
     * These four fields stay null until onEnable builds them, which is why onDisable checks
     * modules and services for null.
     */
    private Messages messages;
    private LanguageService languages;
    private Services services;
    private ModuleManager modules;
    /**
     * The world filter allows everything until loadCoreConfig first builds it from config.
     */
    private WorldFilter worlds = WorldFilter.allowAll();

    @Override
    public void onLoad() {
        // The default config.yml is written first, so readFlagSettings reads from a file that
        // exists on first start.
        saveDefaultConfig();
        flagSettings = readFlagSettings();
        // Flags are registered in onLoad, before WorldGuard locks its flag registry.
        registeredFlags = FlagRegistrar.register(flagSettings, getLogger());
    }

    @Override
    public void onEnable() {
        // Bundled language and material files are copied here, before Messages loads the lang
        // files from the data folder.
        saveBundledDefaults();

        services = new Services();
        languages = new LanguageService();
        // The default language comes from config, falling back to "en" when the key is absent.
        messages = new Messages(this, getConfig().getString("default-language", "en"));
        // Each sender's language comes from the language service: permission, client locale, default.
        messages.setLanguageResolver(sender -> languages.codeFor(sender));
        // This call must come after languages and messages are constructed, because it loads both
        // of them.
        loadCoreConfig();

        modules = new ModuleManager(this);
        modules.register(new FlagsModule());
        modules.register(new ExceptionsModule());
        modules.register(new AdminModule());
        // All three modules are registered before enableAll runs.
        modules.enableAll();

        // The command is bound last. If plugin.yml does not declare "tallenor", registration logs
        // a warning and is skipped.
        new TalleNorCommand(this).register("tallenor");

        getLogger().info("TalleNor enabled with modules: "
                + (modules.activeIds().isEmpty() ? "none" : String.join(", ", modules.activeIds()))
                + "; " + registeredFlags.usableCount() + " flag(s) live.");
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that arrives when onEnable never ran or failed before
        // these fields were set.
        if (modules != null) {
            modules.disableAll();
        }
        if (services != null) {
            services.clear();
        }
    }

    /**
     * Reloads configuration, messages and every running module. Flags are not re-registered, so
     * the flag set and prefix stay as they were loaded until a restart.
     */
    public void reloadEverything() {
        // The config is re-read first, so loadCoreConfig and the module reload both see the new
        // file. The core state is refreshed before the modules.
        reloadConfig();
        loadCoreConfig();
        modules.reloadAll();
    }

    private void loadCoreConfig() {
        // One code list feeds both the language service and Messages, so they agree on which
        // languages exist.
        List<String> codes = languageCodes();
        languages.load(codes, getConfig().getString("default-language", "en"),
                getConfig().getBoolean("use-client-locale", true));
        messages.load(codes);
        // Missing allowed or denied keys yield empty lists from getStringList.
        worlds = WorldFilter.of(
                getConfig().getStringList("worlds.allowed"),
                getConfig().getStringList("worlds.denied"));
    }

    private FlagSettings readFlagSettings() {
        ConfigurationSection section = getConfig().getConfigurationSection("flags");
        // With no flags section at all, the built-in defaults are used unchanged.
        if (section == null) {
            return FlagSettings.defaults();
        }
        Map<String, Boolean> enabled = new LinkedHashMap<>();
        Map<String, String> defaults = new LinkedHashMap<>();
        ConfigurationSection families = section.getConfigurationSection("families");
        if (families != null) {
            for (String key : families.getKeys(false)) {
                // An unknown family id is warned about and skipped, so it never reaches the
                // enabled or defaults maps.
                if (FlagFamily.byId(key).isEmpty()) {
                    getLogger().warning("config.yml lists unknown flag family '" + key + "'; ignoring it.");
                    continue;
                }
                ConfigurationSection family = families.getConfigurationSection(key);
                // A family key whose value is not a section, such as a plain scalar, is skipped
                // without a warning.
                if (family == null) {
                    continue;
                }
                // A family without an "enabled" key counts as enabled.
                enabled.put(key, family.getBoolean("enabled", true));
                // A default is recorded only when it is a string, and other value types are
                // ignored. LinkedHashMap keeps the config's family order.
                if (family.isString("default")) {
                    defaults.put(key, family.getString("default"));
                }
            }
        }
        // The prefix falls back to "tallenor", and a missing legacy-prefixes key gives an empty
        // list.
        return FlagSettings.parse(
                section.getString("prefix", "tallenor"),
                section.getStringList("legacy-prefixes"),
                enabled,
                defaults);
    }

    private List<String> languageCodes() {
        List<String> configured = getConfig().getStringList("languages");
        // An absent or empty "languages" list yields ["en", "nl"], and any non-empty list is used
        // exactly as written.
        return configured.isEmpty() ? List.of("en", "nl") : configured;
    }

    private void saveBundledDefaults() {
        for (String resource : List.of("lang/messages_en.yml", "lang/messages_nl.yml", "materials.yml")) {
            try (InputStream bundled = getResource(resource)) {
                // The resource stream is opened only to test that it exists in the jar.
                // saveResource with false does not overwrite a file already in the data folder.
                if (bundled != null) {
                    saveResource(resource, false);
                }
            } catch (IOException closeError) {
                // Only an error while closing the probe stream lands here, and it is rethrown
                // unchecked.
                throw new UncheckedIOException(closeError);
            }
        }
    }

    public Messages messages() {
        return messages;
    }

    public LanguageService languages() {
        return languages;
    }

    public Services services() {
        return services;
    }

    public ModuleManager modules() {
        return modules;
    }

    public FlagSettings flagSettings() {
        return flagSettings;
    }

    public RegisteredFlags registeredFlags() {
        return registeredFlags;
    }

    public WorldFilter worlds() {
        return worlds;
    }
}
