package com.tallenor.modules.flags;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * Cancels disallowed pet spawns.
 *
 * <p>A spawn counts as a pet when its {@link CreatureSpawnEvent.SpawnReason} is
 * in the configured reason list (default {@code CUSTOM} and {@code SPAWNER_EGG}),
 * or, when enabled, when the spawned mob is already tamed.
 */
public final class PetFlagListener implements Listener {

    /** Reasons treated as pet spawns when config supplies no list. */
    public static final List<String> DEFAULT_REASONS = List.of("CUSTOM", "SPAWNER_EGG");

    private final FlagEnforcement enforcement;
    private final Set<CreatureSpawnEvent.SpawnReason> reasons;
    private final boolean includeTamed;

    private PetFlagListener(FlagEnforcement enforcement,
            Set<CreatureSpawnEvent.SpawnReason> reasons, boolean includeTamed) {
        this.enforcement = enforcement;
        this.reasons = reasons;
        this.includeTamed = includeTamed;
    }

    /**
     * Builds a listener from configured reason names. Unknown names are skipped
     * with a warning rather than aborting; an empty or null list falls back to
     * {@link #DEFAULT_REASONS}.
     */
    public static PetFlagListener of(FlagEnforcement enforcement, List<String> configuredReasons,
            boolean includeTamed, Logger logger) {
        EnumSet<CreatureSpawnEvent.SpawnReason> resolved = EnumSet.noneOf(CreatureSpawnEvent.SpawnReason.class);
        // The defaults apply only to a null or empty list. A list whose entries are all unknown
        // yields an empty set, so then only tamed mobs can count as pets.
        List<String> source = configuredReasons == null || configuredReasons.isEmpty()
                ? DEFAULT_REASONS : configuredReasons;
        for (String name : source) {
            if (name == null || name.isBlank()) {
                continue;
            }
            try {
                // Case and surrounding spaces are ignored, so " spawner_egg" resolves.
                resolved.add(CreatureSpawnEvent.SpawnReason.valueOf(name.trim().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                if (logger != null) {
                    logger.warning("Unknown spawn reason '" + name
                            + "' under entities.pet-spawn-reasons in config.yml; the entry is ignored.");
                }
            }
        }
        return new PetFlagListener(enforcement, resolved, includeTamed);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent event) {
        // The active check runs first, so an inactive flag skips the pet test and the region query
        // on every spawn.
        if (!enforcement.query().isActive(FlagFamily.ALLOW_PETS)) {
            return;
        }
        if (!isPet(event)) {
            return;
        }
        // A null player asks for the location-only state. Only an explicit DENY cancels; any other
        // state lets the spawn through.
        if (enforcement.query().state(null, event.getLocation(), FlagFamily.ALLOW_PETS) != FlagState.DENY) {
            return;
        }
        event.setCancelled(true);
    }

    /** True when the spawn reason is configured, or tamed mobs count and the mob is tamed. */
    private boolean isPet(CreatureSpawnEvent event) {
        if (reasons.contains(event.getSpawnReason())) {
            return true;
        }
        // The reason is checked first. The tamed test applies only when includeTamed is set.
        return includeTamed && event.getEntity() instanceof Tameable tameable && tameable.isTamed();
    }
}
