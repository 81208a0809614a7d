// Stand-in for WorldGuard's RegionManager: a world's regions, read from and saved to its regions.yml.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.managers.storage.StorageException;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** The regions of one world, kept in file order (stand-in). */
public final class RegionManager {

    private static final String GLOBAL_ID = "__global__";

    private final String worldName;
    private final File file;
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    private RegionManager(String worldName, File file) {
        this.worldName = worldName;
        this.file = file;
    }

    /** Stand-in: reads a world's regions.yml, in WorldGuard's layout; empty when the file is missing. */
    public static RegionManager load(String worldName, File file, FlagRegistry registry) {
        RegionManager manager = new RegionManager(worldName, file);
        if (!file.isFile()) {
            return manager;
        }
        Object root;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            root = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        Map<ProtectedRegion, String> parents = new LinkedHashMap<>();
        if (root instanceof Map<?, ?> map && map.get("regions") instanceof Map<?, ?> entries) {
            for (Map.Entry<?, ?> entry : entries.entrySet()) {
                String id = String.valueOf(entry.getKey());
                // Only type, bounds, priority, parent and flags are taken from each entry; the
                // owners and members that WorldGuard stores with a region are not read.
                manager.regions.put(id, read(id, (Map<?, ?>) entry.getValue(), registry, parents));
            }
        }
        parents.forEach((region, parentId) -> region.setParent(manager.getRegion(parentId)));
        return manager;
    }

    private static ProtectedRegion read(String id, Map<?, ?> data, FlagRegistry registry,
            Map<ProtectedRegion, String> parents) {
        Object type = data.get("type");
        // Any type other than global is read as a cuboid from min and max, whereas WorldGuard also
        // reads poly2d regions, which are stored as a list of points rather than two corners.
        boolean global = id.equalsIgnoreCase(GLOBAL_ID) || "global".equalsIgnoreCase(String.valueOf(type));
        ProtectedRegion region = global ? ProtectedRegion.global(id)
                : new ProtectedRegion(id, point(data.get("min")), point(data.get("max")));
        if (data.get("priority") != null) {
            region.setPriority(number(data.get("priority")));
        }
        if (data.get("parent") != null) {
            parents.put(region, String.valueOf(data.get("parent")));
        }
        if (data.get("flags") instanceof Map<?, ?> flags) {
            for (Map.Entry<?, ?> entry : flags.entrySet()) {
                String name = String.valueOf(entry.getKey());
                StateFlag.State state = state(entry.getValue());
                if (registry.get(name) instanceof StateFlag flag && state != null) {
                    region.setFlag(flag, state);
                } else {
                    region.getUnknownFlags().put(name, entry.getValue());
                }
            }
        }
        return region;
    }

    private static BlockVector3 point(Object value) {
        Map<?, ?> map = (Map<?, ?>) value;
        return BlockVector3.at(number(map.get("x")), number(map.get("y")), number(map.get("z")));
    }

    private static int number(Object value) {
        return ((Number) value).intValue();
    }

    private static StateFlag.State state(Object value) {
        String text = String.valueOf(value).trim();
        return text.equalsIgnoreCase("allow") ? StateFlag.State.ALLOW
                : text.equalsIgnoreCase("deny") ? StateFlag.State.DENY : null;
    }

    /** The regions by id, in file order. */
    public Map<String, ProtectedRegion> getRegions() {
        return Collections.unmodifiableMap(regions);
    }

    public int size() {
        return regions.size();
    }

    /** The region with that id, ignoring case, or null. */
    public ProtectedRegion getRegion(String id) {
        if (id == null) {
            return null;
        }
        // An exact match on the stored id is tried before the case-insensitive scan, whereas
        // WorldGuard lower-cases region ids when it stores and looks them up.
        ProtectedRegion exact = regions.get(id);
        if (exact != null) {
            return exact;
        }
        for (ProtectedRegion region : regions.values()) {
            if (region.getId().equalsIgnoreCase(id)) {
                return region;
            }
        }
        return null;
    }

    /** The cuboids holding the point, in file order, with this world's __global__ as fallback. */
    public ApplicableRegionSet getApplicableRegions(BlockVector3 point) {
        List<ProtectedRegion> found = new ArrayList<>();
        for (ProtectedRegion region : regions.values()) {
            if (region.contains(point)) {
                found.add(region);
            }
        }
        return new ApplicableRegionSet(found, getRegion(GLOBAL_ID));
    }

    /** Writes the regions back to the file they came from. */
    public void save() throws StorageException {
        // Only type, bounds, priority, parent and flags are written back, so unlike WorldGuard's
        // own save, no owners or members reach the file.
        Map<Object, Object> out = new LinkedHashMap<>();
        for (ProtectedRegion region : regions.values()) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("type", region.isGlobal() ? "global" : "cuboid");
            if (!region.isGlobal()) {
                data.put("min", corner(region.getMinimumPoint()));
                data.put("max", corner(region.getMaximumPoint()));
            }
            if (!region.isGlobal() || region.getPriority() != 0) {
                data.put("priority", region.getPriority());
            }
            if (region.getParent() != null) {
                data.put("parent", region.getParent().getId());
            }
            Map<String, Object> flags = new LinkedHashMap<>();
            for (Map.Entry<Flag<?>, Object> flag : region.getFlags().entrySet()) {
                Object value = flag.getValue();
                flags.put(flag.getKey().getName(),
                        value instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : value);
            }
            flags.putAll(region.getUnknownFlags());
            data.put("flags", flags);
            out.put(region.getId(), data);
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            Files.createDirectories(file.toPath().toAbsolutePath().getParent());
            Files.writeString(file.toPath(), new Yaml(options).dump(Map.of("regions", out)), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException failure) {
            throw new StorageException("Could not save the regions of world " + worldName + " to " + file, failure);
        }
    }

    private static Map<String, Object> corner(BlockVector3 point) {
        Map<String, Object> corner = new LinkedHashMap<>();
        corner.put("x", point.x());
        corner.put("y", point.y());
        corner.put("z", point.z());
        return corner;
    }
}
