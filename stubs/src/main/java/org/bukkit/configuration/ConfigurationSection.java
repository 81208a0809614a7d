// Stand-in for Paper's ConfigurationSection: a map-backed section with dotted paths and defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values by key in insertion order; paths are dotted. A path missing here is read from the defaults:
 * the section set with {@code setDefaults}, or for a child the parent's defaults at the same path.
 */
public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();
    private final ConfigurationSection parent;
    private final String name;
    private ConfigurationSection defaults;

    public ConfigurationSection() {
        this(null, "");
    }

    private ConfigurationSection(ConfigurationSection parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    /** Sets the section read for paths missing here. */
    protected void setDefaultSection(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    private ConfigurationSection defaults() {
        if (defaults != null || parent == null) {
            return defaults;
        }
        ConfigurationSection parentDefaults = parent.defaults();
        return parentDefaults == null ? null : parentDefaults.getConfigurationSection(name);
    }

    private Object own(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object child = values.get(path.substring(0, dot));
        return child instanceof ConfigurationSection section ? section.own(path.substring(dot + 1)) : null;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection section) {
                for (String key : section.getKeys(true)) {
                    keys.add(entry.getKey() + "." + key);
                }
            }
        }
        // The default keys are always added here; Bukkit adds the keys of the defaults only when
        // the root's copyDefaults option is on.
        ConfigurationSection d = defaults();
        if (d != null) {
            keys.addAll(d.getKeys(deep));
        }
        return keys;
    }

    public Object get(String path) {
        return get(path, null);
    }

    /**
     * Here the defaults are read before def is used, and an empty path gives null; Bukkit returns
     * def at once for an unset path without reading the defaults, and returns the section itself
     * for an empty path.
     */
    public Object get(String path, Object def) {
        Object value = own(path);
        if (value != null) {
            return value;
        }
        ConfigurationSection d = defaults();
        value = d == null ? null : d.get(path);
        return value != null ? value : def;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection || value instanceof List<?>
                || value instanceof Map<?, ?> ? def : value.toString();
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public boolean isList(String path) {
        return get(path) instanceof List<?>;
    }

    /** The list's scalars as strings; empty when absent. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean
                        || item instanceof Character) {
                    result.add(item.toString());
                }
            }
        }
        return result;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof Map<?, ?> map) {
                    result.add(map);
                }
            }
        }
        return result;
    }

    /** The section at a path (from the defaults when only they have it), or null. */
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = own(path);
        if (value != null) {
            return value instanceof ConfigurationSection section ? section : null;
        }
        ConfigurationSection d = defaults();
        ConfigurationSection fromDefaults = d == null ? null : d.getConfigurationSection(path);
        if (fromDefaults == null) {
            return null;
        }
        // The view is not stored in this section, so values set on it do not reach this
        // configuration; Bukkit instead creates the section at that path.
        ConfigurationSection view = new ConfigurationSection();
        view.defaults = fromDefaults;
        return view;
    }

    /** Sets a value; a Map becomes a section, null removes the path. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            ConfigurationSection child = values.get(head) instanceof ConfigurationSection section ? section : null;
            if (child == null) {
                if (value == null) {
                    return;
                }
                child = createSection(head);
            }
            child.set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            values.remove(path);
        } else if (value instanceof Map<?, ?> map) {
            ConfigurationSection section = createSection(path);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                section.set(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            values.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            ConfigurationSection child = values.get(head) instanceof ConfigurationSection section
                    ? section : createSection(head);
            return child.createSection(path.substring(dot + 1));
        }
        ConfigurationSection section = new ConfigurationSection(this, path);
        values.put(path, section);
        return section;
    }

    /** The values as plain nested maps, for saving. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            map.put(entry.getKey(), entry.getValue() instanceof ConfigurationSection section
                    ? section.toMap() : entry.getValue());
        }
        return map;
    }
}
