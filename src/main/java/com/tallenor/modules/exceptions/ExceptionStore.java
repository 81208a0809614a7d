/*
 * Reads and writes the per-block exceptions as a list of maps under the "exceptions" root of
 * exceptions.yml. load re-reads the file from disk and parses each row. A row with no decodable
 * key and no usable coordinates is skipped, and so is a row without a scope. saveAll replaces the
 * whole list and returns whether the write succeeded, which ExceptionService uses to decide
 * whether to roll back its in-memory change.
 */
package com.tallenor.modules.exceptions;

import com.tallenor.storage.YamlStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/**
 * Persists the per-block exceptions in one YAML document, by exact block coordinate.
 */
public final class ExceptionStore {

    private static final String ROOT = "exceptions";

    private final Plugin plugin;
    private final YamlStore store;

    public ExceptionStore(Plugin plugin) {
        this.plugin = plugin;
        this.store = new YamlStore(plugin, "exceptions.yml");
    }

    /** Read every stored exception. A malformed entry is skipped with a warning, not thrown. */
    public List<BlockException> load() {
        // Re-reading from disk here means a load picks up hand edits to the file made since the
        // last load.
        store.reload();
        List<BlockException> result = new ArrayList<>();
        for (Map<?, ?> row : store.config().getMapList(ROOT)) {
            BlockException parsed = parse(row);
            if (parsed != null) {
                result.add(parsed);
            }
        }
        return result;
    }

    private BlockException parse(Map<?, ?> row) {
        String key = string(row, "key");
        // decode returns empty for a null, blank or malformed key, so a row without a usable key
        // falls through to the separate world, x, y and z fields that saveAll also writes.
        BlockPos position = ExceptionKey.decode(key).orElse(null);
        if (position == null) {
            String world = string(row, "world");
            Integer x = integer(row, "x");
            Integer y = integer(row, "y");
            Integer z = integer(row, "z");
            if (world == null || x == null || y == null || z == null) {
                plugin.getLogger().warning("Skipping unreadable entry in exceptions.yml: " + row);
                return null;
            }
            position = new BlockPos(world, x, y, z);
            // The key is rebuilt from the fields, so an entry recovered this way is stored under
            // the same canonical key that lookups encode.
            key = ExceptionKey.encode(position);
        }
        String scope = string(row, "scope");
        // A scope that is present but blank, such as "  ", is rejected the same way as a missing
        // one.
        if (scope == null || scope.isBlank()) {
            // Never trust an unscoped entry as a global one. Skipping it is the safe direction: a block
            // that stops opening, versus a block that opens where it was never meant to.
            plugin.getLogger().warning("Skipping exception '" + key + "' in exceptions.yml"
                    + ": no scope. An exception without a scope would apply everywhere, which it must never do.");
            return null;
        }
        // A missing or unparsable created-at becomes 0. A null material or created-by is turned
        // into an empty string by the BlockException constructor.
        return new BlockException(key, position, scope, string(row, "material"),
                longValue(row, "created-at") == null ? 0L : longValue(row, "created-at"),
                string(row, "created-by"));
    }

    /** Write the full set back to disk. */
    public boolean saveAll(Collection<BlockException> exceptions) {
        // Each row stores the coordinates twice, once in the key and once as separate fields, so
        // the parse fallback can still recover a row whose key is damaged.
        List<Map<String, Object>> rows = new ArrayList<>(exceptions.size());
        for (BlockException exception : exceptions) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("key", exception.key());
            row.put("world", exception.position().world());
            row.put("x", exception.position().x());
            row.put("y", exception.position().y());
            row.put("z", exception.position().z());
            row.put("scope", exception.scope());
            row.put("material", exception.material());
            row.put("created-at", exception.createdAt());
            row.put("created-by", exception.createdBy());
            rows.add(row);
        }
        // This replaces the entire list, so an exception absent from the collection disappears
        // from the file.
        store.config().set(ROOT, rows);
        // The boolean comes straight from YamlStore.save. When it is false, the caller restores
        // the exception it just added or removed.
        return store.save();
    }

    public String fileName() {
        return store.fileName();
    }

    private static String string(Map<?, ?> row, String key) {
        Object value = row.get(key);
        // String.valueOf turns non-string YAML scalars, such as a number, into text.
        return value == null ? null : String.valueOf(value);
    }

    private static Integer integer(Map<?, ?> row, String key) {
        Object value = row.get(key);
        // YAML can deliver any Number subtype, so intValue narrows it; for example, a double 10.7
        // becomes 10. A string such as " 12 " is trimmed and parsed, and anything unparsable gives
        // null.
        if (value instanceof Number number) {
            return number.intValue();
        }
        try {
            return value == null ? null : Integer.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    private static Long longValue(Map<?, ?> row, String key) {
        Object value = row.get(key);
        // This follows the same rules as integer but keeps the full long range, which created-at
        // needs for millisecond timestamps.
        if (value instanceof Number number) {
            return number.longValue();
        }
        try {
            return value == null ? null : Long.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException exception) {
            return null;
        }
    }
}
