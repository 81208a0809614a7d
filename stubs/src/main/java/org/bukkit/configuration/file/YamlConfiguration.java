// Stand-in for Paper's YamlConfiguration: a configuration read from and written to YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** A YAML file as a configuration; keys keep their file order. */
public final class YamlConfiguration extends ConfigurationSection {

    /** Missing or broken file: an empty configuration (a broken one logs a line). */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.isFile()) {
            return new YamlConfiguration();
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return read(reader, file.toString());
        } catch (IOException e) {
            report("Cannot load " + file + ": " + firstLine(e));
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        return read(reader, "configuration");
    }

    private static YamlConfiguration read(Reader reader, String source) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (RuntimeException e) {
            report("Cannot load " + source + ": " + firstLine(e));
            return new YamlConfiguration();
        }
        return config;
    }

    private static String firstLine(Exception e) {
        return String.valueOf(e.getMessage()).lines().findFirst().orElse("");
    }

    private static void report(String line) {
        if (Bukkit.getServer() != null) {
            Bukkit.getServer().print(line);
        } else {
            System.err.println(line);
        }
    }

    private void load(Reader reader) {
        Object root = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        if (root == null) {
            return;
        }
        if (!(root instanceof Map<?, ?> map)) {
            throw new IllegalArgumentException("the top level is not a map");
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            set(String.valueOf(entry.getKey()), entry.getValue());
        }
    }

    public void setDefaults(ConfigurationSection defaults) {
        setDefaultSection(defaults);
    }

    /**
     * Comments of a loaded file are not kept when it is saved here, unlike Bukkit's
     * YamlConfiguration, which keeps them by default.
     */
    public String saveToString() {
        Map<String, Object> map = toMap();
        if (map.isEmpty()) {
            return "";
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return new Yaml(options).dump(map);
    }

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
