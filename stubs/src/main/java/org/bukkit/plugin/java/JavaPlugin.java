// Stand-in for Paper's JavaPlugin: base class of a plug-in's main class.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** A plug-in's main class; the stand-in server calls {@link #init} before {@link #onLoad()}. */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private Logger logger;
    private YamlConfiguration config;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    /** Stand-in: wires the plug-in to the server; commands maps each name to its plugin.yml entry. */
    public final void init(Server server, PluginMeta meta, File dataFolder, Map<String, Map<String, Object>> commands) {
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel().intValue() > Level.INFO.intValue() ? record.getLevel() + ": " : "";
                String text = formatter.formatMessage(record);
                if (record.getThrown() != null) {
                    text += ": " + record.getThrown();
                }
                server.print("[" + meta.getName() + "] " + level + text);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        if (commands != null) {
            commands.forEach((name, entry) -> {
                PluginCommand command = new PluginCommand(name);
                if (entry != null && entry.get("aliases") instanceof List<?> aliases) {
                    List<String> names = new ArrayList<>();
                    aliases.forEach(alias -> names.add(String.valueOf(alias)));
                    command.setAliases(names);
                } else if (entry != null && entry.get("aliases") instanceof String alias) {
                    command.setAliases(List.of(alias));
                }
                this.commands.put(name.toLowerCase(Locale.ROOT), command);
            });
        }
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return meta.getName();
    }

    public PluginMeta getPluginMeta() {
        return meta;
    }

    /** config.yml of the data folder, with the bundled config.yml as defaults. */
    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        try (InputStream in = getResource("config.yml")) {
            if (in != null) {
                config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    /** A resource from the plug-in's own class loader, or null. */
    @Override
    public InputStream getResource(String path) {
        return getClass().getClassLoader().getResourceAsStream(path);
    }

    /** Copies a bundled resource into the data folder; an existing file is kept unless replace. */
    public void saveResource(String path, boolean replace) {
        try (InputStream in = getResource(path)) {
            if (in == null) {
                throw new IllegalArgumentException("The resource '" + path + "' is not in the plug-in");
            }
            File target = new File(dataFolder, path);
            // An existing file is kept silently here; Bukkit's saveResource logs a warning that it
            // could not save the file because it already exists.
            if (target.exists() && !replace) {
                return;
            }
            Files.createDirectories(target.getAbsoluteFile().getParentFile().toPath());
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The command declared in plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        // Only a declared name is looked up here; Paper's getCommand goes through the server's
        // command map, where an alias also finds the command.
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Stand-in: the declared commands by lower-case name. */
    public Map<String, PluginCommand> commands() {
        return commands;
    }
}
