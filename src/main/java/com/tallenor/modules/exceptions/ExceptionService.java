package com.tallenor.modules.exceptions;

import com.tallenor.modules.flags.RegionScopeService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Per-block exceptions: which protected blocks are allowed to be opened, and where.
 *
 * <p>Holds the whole set in memory and writes the YAML after every change. A change is rolled back
 * out of memory if the save fails, so memory matches disk.
 */
public final class ExceptionService {

    private final ExceptionStore store;
    private final BlockNormalizer normalizer;
    private final RegionScopeService scopes;
    /**
     * Keyed by the encoded canonical position, so both halves of a door or a double chest share
     * one entry.
     */
    private final Map<String, BlockException> byKey = new ConcurrentHashMap<>();

    public ExceptionService(ExceptionStore store, BlockNormalizer normalizer, RegionScopeService scopes) {
        this.store = store;
        this.normalizer = normalizer;
        this.scopes = scopes;
    }

    /** Load the persisted exceptions into memory. */
    public void load() {
        // If the file holds two rows with the same key, the later row wins.
        byKey.clear();
        for (BlockException exception : store.load()) {
            byKey.put(exception.key(), exception);
        }
    }

    public BlockNormalizer normalizer() {
        return normalizer;
    }

    /** Whether an exception can target this block at all. */
    public boolean isSupported(Block block) {
        return normalizer.isSupported(block);
    }

    public int count() {
        return byKey.size();
    }

    /** Every exception, most recently marked first. */
    public List<BlockException> all() {
        List<BlockException> result = new ArrayList<>(byKey.values());
        // Rows loaded without a creation time carry 0 and sort last; ties keep no defined order.
        result.sort(Comparator.comparingLong(BlockException::createdAt).reversed());
        return result;
    }

    /** Exceptions narrowed to one scope, or every exception when the scope is blank. */
    public List<BlockException> inScope(String scope) {
        if (scope == null || scope.isBlank()) {
            return all();
        }
        // Scope matching ignores case here.
        return all().stream().filter(e -> e.scope().equalsIgnoreCase(scope)).toList();
    }

    /** The distinct scopes exceptions are stored under. */
    public List<String> scopes() {
        // Distinct compares exactly, so "Spawn" and "spawn" are both listed even though inScope
        // treats them as one.
        return byKey.values().stream().map(BlockException::scope).distinct().sorted().toList();
    }

    /** Look an exception up by its canonical key, or {@code null}. */
    public BlockException byKey(String key) {
        // Input is trimmed and lowercased before lookup, matching the form decode produces.
        return key == null ? null : byKey.get(key.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * The exception on this block, or {@code null}.
     *
     * <p>Normalized, so both halves of a door and both sides of a chest return the same answer.
     */
    public BlockException get(Block block) {
        BlockPos position = normalizer.normalize(block);
        // Unlike appliesAt, this ignores whether the stored scope matches where the block stands.
        return position == null ? null : byKey.get(ExceptionKey.encode(position));
    }

    /** Whether this block carries an exception whose scope matches where it stands. */
    public boolean appliesAt(Block block) {
        BlockPos position = normalizer.normalize(block);
        if (position == null) {
            return false;
        }
        BlockException exception = byKey.get(ExceptionKey.encode(position));
        if (exception == null) {
            return false;
        }
        // The scope is tested at the canonical position, not the clicked block, so both halves get
        // the same answer.
        return scopes.matchesScope(locationOf(block, position), exception.scope());
    }

    /** The normalized position as a location in the block's world. */
    private static Location locationOf(Block block, BlockPos position) {
        // Uses the clicked block's world object directly rather than looking the world up by the
        // stored name.
        return new Location(block.getWorld(), position.x(), position.y(), position.z());
    }

    /** Whether the block at a location is opened by an exception. */
    public boolean appliesAt(Location location) {
        if (location == null || location.getWorld() == null) {
            return false;
        }
        // Delegates to the block form, so normalization and the scope check are identical.
        return appliesAt(location.getBlock());
    }

    /**
     * Resolve the scope for a block right now, or {@code null} when the block is unsupported.
     */
    public String resolveScope(Block block) {
        BlockPos position = normalizer.normalize(block);
        if (position == null) {
            return null;
        }
        return scopes.resolve(locationOf(block, position));
    }

    /**
     * Mark a block as openable.
     *
     * <p>The scope is resolved automatically from where the block sits.
     */
    public ExceptionOutcome add(Block block, Player creator) {
        BlockPos position = normalizer.normalize(block);
        if (position == null) {
            return ExceptionOutcome.UNSUPPORTED;
        }
        String key = ExceptionKey.encode(position);
        // A repeated add changes nothing and keeps the scope stored the first time.
        if (byKey.containsKey(key)) {
            return ExceptionOutcome.ALREADY_PRESENT;
        }
        // The scope is resolved once and stored; appliesAt later compares against this value, not
        // a fresh resolution.
        String scope = scopes.resolve(locationOf(block, position));
        BlockException exception = BlockException.create(position, scope, block.getType().name(),
                creator == null ? "" : creator.getUniqueId().toString());
        // Put before saving because saveAll writes the map's values; on failure the entry is
        // removed again so memory matches disk.
        byKey.put(key, exception);
        if (!store.saveAll(byKey.values())) {
            byKey.remove(key);
            return ExceptionOutcome.SAVE_FAILED;
        }
        return ExceptionOutcome.ADDED;
    }

    /** Unmark a block. */
    public ExceptionOutcome remove(Block block) {
        BlockPos position = normalizer.normalize(block);
        if (position == null) {
            return ExceptionOutcome.UNSUPPORTED;
        }
        return removeByKey(ExceptionKey.encode(position));
    }

    /** Remove an exception by its canonical key. */
    public ExceptionOutcome removeByKey(String key) {
        if (key == null) {
            return ExceptionOutcome.NOT_FOUND;
        }
        // The key is trimmed and lowercased, as in byKey.
        BlockException removed = byKey.remove(key.trim().toLowerCase(Locale.ROOT));
        if (removed == null) {
            return ExceptionOutcome.NOT_FOUND;
        }
        if (!store.saveAll(byKey.values())) {
            // Restored under its own stored key so a failed save leaves the map as it was.
            byKey.put(removed.key(), removed);
            return ExceptionOutcome.SAVE_FAILED;
        }
        return ExceptionOutcome.REMOVED;
    }

    /** Whether an exception is global. */
    public boolean isGlobalScope(BlockException exception) {
        return exception != null && exception.isGlobalScope();
    }

    public String fileName() {
        return store.fileName();
    }
}
