package com.tallenor.storage;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** One YAML file in the plugin's data folder, read on {@link #reload()} and written on {@link #save()}. */
public final class YamlStore {

    private final Plugin plugin;
    private final String fileName;
    private final File file;
    private YamlConfiguration config;

    /**
     * Creates a store over a file in the plugin's data folder; nothing is read until {@link #reload()}.
     *
     * @param plugin the owning plugin
     * @param fileName the file's name, relative to the data folder
     */
    public YamlStore(Plugin plugin, String fileName) {
        this.plugin = plugin;
        this.fileName = fileName;
        this.file = new File(plugin.getDataFolder(), fileName);
        this.config = new YamlConfiguration();
    }

    /** Reads the file again; a missing file reads as empty. */
    public void reload() {
        config = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * The loaded document.
     *
     * @return the configuration
     */
    public YamlConfiguration config() {
        return config;
    }

    /**
     * Writes the document to disk.
     *
     * @return {@code false}, with the failure logged, when the file cannot be written
     */
    public boolean save() {
        try {
            config.save(file);
            return true;
        } catch (IOException failure) {
            plugin.getLogger().log(Level.SEVERE, "Could not save " + fileName + ".", failure);
            return false;
        }
    }

    /**
     * The file's name, relative to the data folder.
     *
     * @return the file name
     */
    public String fileName() {
        return fileName;
    }
}
