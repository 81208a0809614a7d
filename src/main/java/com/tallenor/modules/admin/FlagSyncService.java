package com.tallenor.modules.admin;

import com.tallenor.modules.flags.FlagState;
import com.tallenor.modules.flags.RegionAccess;
import com.tallenor.modules.flags.ScopeResolution;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.managers.storage.StorageException;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.World;

/**
 * Bulk flag sync: ALLOW-mirror a target state flag from a source state flag
 * across every region of a world. DENY is never touched — the source's ALLOW
 * is the only trigger — and a target that is already set is only overwritten
 * on explicit request.
 *
 * <p>All changes land on the in-memory region indexes and persist with a single
 * {@code save()}.
 */
public final class FlagSyncService {

    private final RegionAccess regions;
    private final Logger logger;

    /**
     * Creates a sync service over the shared region access.
     *
     * @param regions region manager access
     * @param logger warning sink for storage failures
     */
    public FlagSyncService(RegionAccess regions, Logger logger) {
        this.regions = regions;
        this.logger = logger;
    }

    /**
     * ALLOW-mirrors {@code target} from {@code source} across every loaded
     * region of {@code world}, skipping the global region.
     *
     * @param world target world, may be {@code null} (reported as a failure)
     * @param sourceName source StateFlag name
     * @param targetName target StateFlag name
     * @param target desired state of the target flag in matching regions
     * @param overwrite whether an existing (non-matching) target value is replaced
     * @param dryRun count and sample only, write nothing
     * @return the audit result, in-memory changes flushed (unless dry run)
     */
    public SyncResult sync(World world, String sourceName, String targetName, FlagState target,
            boolean overwrite, boolean dryRun) {
        // Checks run in this order and return at the first failure, so only one error is reported
        // and no region is read.
        if (world == null) {
            return SyncResult.failure("admin.sync-unknown-world");
        }
        if (target == FlagState.UNSET) {
            return SyncResult.failure("admin.sync-bad-state");
        }
        RegionManager manager = regions.manager(world);
        if (manager == null) {
            return SyncResult.failure("admin.sync-no-regions");
        }
        // Both names are resolved before either is checked, and an unknown source is reported
        // ahead of an unknown target.
        StateFlag source = stateFlag(sourceName);
        StateFlag destination = stateFlag(targetName);
        if (source == null) {
            return SyncResult.failure("admin.sync-unknown-source");
        }
        if (destination == null) {
            return SyncResult.failure("admin.sync-unknown-target");
        }
        // UNSET was rejected above, so any target other than ALLOW maps to DENY here.
        StateFlag.State targetState = target == FlagState.ALLOW
                ? StateFlag.State.ALLOW : StateFlag.State.DENY;

        int matched = 0;
        int changed = 0;
        int skipped = 0;
        List<String> samples = new ArrayList<>();
        for (ProtectedRegion region : manager.getRegions().values()) {
            // The global region is never synced, and null entries are skipped.
            if (region == null || ScopeResolution.isGlobal(region.getId())) {
                continue;
            }
            // Calling equals on the constant makes an unset (null) source count as not ALLOW.
            boolean sourceIsAllow = StateFlag.State.ALLOW.equals(region.getFlag(source));
            SyncDecision decision = SyncDecision.decide(
                    sourceIsAllow, toState(region.getFlag(destination)), target, overwrite);
            // matched counts every region whose source is ALLOW; changed and skipped are subsets
            // of it.
            switch (decision) {
                case NOT_MATCHED -> {
                }
                case ALREADY_SET -> matched++;
                case SKIPPED_EXISTING -> {
                    matched++;
                    skipped++;
                }
                case CHANGED -> {
                    matched++;
                    changed++;
                    // Keeps the first SAMPLE_LIMIT changed ids in iteration order, while changed
                    // keeps counting past the limit.
                    if (samples.size() < SyncResult.SAMPLE_LIMIT) {
                        samples.add(region.getId());
                    }
                    // A dry run still counts and samples CHANGED regions, so its preview numbers
                    // match a real run.
                    if (!dryRun) {
                        region.setFlag(destination, targetState);
                    }
                }
            }
        }
        boolean saved = true;
        // One save after the whole scan, and only when something was written. Dry runs and
        // no-change runs keep saved = true.
        if (!dryRun && changed > 0) {
            try {
                manager.save();
            } catch (StorageException failure) {
                // The flags stay set in memory and the counts are still returned; only saved
                // reports the failure.
                saved = false;
                logger.log(Level.SEVERE, "Failed to save WorldGuard regions for world '"
                        + world.getName() + "' after a flag sync. The change is in memory "
                        + "only and will be lost on restart.", failure);
            }
        }
        return new SyncResult(matched, changed, skipped, samples, dryRun, saved, "");
    }

    /**
     * Maps an observed WorldGuard state onto the plugin's flag states.
     */
    private static FlagState toState(StateFlag.State state) {
        if (state == StateFlag.State.ALLOW) {
            return FlagState.ALLOW;
        }
        // Anything other than ALLOW or DENY, including null for an unset flag, maps to UNSET.
        return state == StateFlag.State.DENY ? FlagState.DENY : FlagState.UNSET;
    }

    /**
     * Resolves a registered StateFlag by name. Any WorldGuard StateFlag is
     * accepted.
     *
     * @param name flag name
     * @return the StateFlag, or {@code null} when the name is not a StateFlag
     */
    public static StateFlag stateFlag(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        // The name is trimmed before lookup. A registered flag that is not a StateFlag resolves to
        // null, just like an unknown name.
        Flag<?> flag = WorldGuard.getInstance().getFlagRegistry().get(name.trim());
        return flag instanceof StateFlag stateFlag ? stateFlag : null;
    }

    /**
     * Lists every registered StateFlag name, for admin-command completion.
     *
     * @return registered state flag names
     */
    public static List<String> stateFlagNames() {
        List<String> names = new ArrayList<>();
        for (Flag<?> flag : WorldGuard.getInstance().getFlagRegistry()) {
            if (flag instanceof StateFlag) {
                names.add(flag.getName());
            }
        }
        // Sorted case-insensitively for completion lists.
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }
}
