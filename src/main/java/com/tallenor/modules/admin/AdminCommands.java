/*
 * Carries out the admin subcommands over the flag query, region scope and sync services given at
 * construction. The exception service and material map are looked up in the plugin's service
 * registry on every call, so their output appears or goes away with their modules. Each command
 * reads its arguments from a full argument array in which args[0] is the subcommand word. The
 * where and flags commands print diagnostics. The exceptions command sends list, tp and remove to
 * private helpers. The sync command parses its arguments, hands them to FlagSyncService and turns
 * a failed result into a CommandException. The complete method supplies tab candidates for sync
 * and exceptions.
 */
package com.tallenor.modules.admin;

import com.tallenor.TalleNorPlugin;
import com.tallenor.command.CommandException;
import com.tallenor.modules.exceptions.BlockException;
import com.tallenor.modules.exceptions.BlockNormalizer;
import com.tallenor.modules.exceptions.ExceptionOutcome;
import com.tallenor.modules.exceptions.ExceptionService;
import com.tallenor.modules.exceptions.ScopeLabel;
import com.tallenor.modules.flags.FlagFamily;
import com.tallenor.modules.flags.FlagQueryService;
import com.tallenor.modules.flags.FlagReport;
import com.tallenor.modules.flags.FlagState;
import com.tallenor.modules.flags.MaterialFamilyMap;
import com.tallenor.modules.flags.RegionCandidate;
import com.tallenor.modules.flags.RegionScopeService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.generator.WorldInfo;

/**
 * Admin tooling: runtime flag report, per-spot state query, block-exception
 * listing and bulk flag sync.
 */
public final class AdminCommands {

    /**
     * Number of exception rows shown per page of {@code /tallenor exceptions}.
     */
    private static final int EXCEPTION_PAGE_SIZE = 10;

    /**
     * Fixed at construction. The optional services are not held in fields but fetched when needed,
     * so a module turned off later is seen at once.
     */
    private final TalleNorPlugin plugin;
    private final FlagQueryService query;
    private final RegionScopeService scopes;
    private final FlagSyncService sync;

    /**
     * Creates admin commands over the given services.
     *
     * @param plugin owning plugin
     * @param query resolved flag query
     * @param scopes region candidate lookup
     * @param sync bulk flag sync
     */
    public AdminCommands(TalleNorPlugin plugin, FlagQueryService query,
            RegionScopeService scopes, FlagSyncService sync) {
        this.plugin = plugin;
        this.query = query;
        this.scopes = scopes;
        this.sync = sync;
    }

    /**
     * {@code /tallenor where}: the spot's world coordinates, the ranked
     * candidate regions over it, and every flag currently set at this spot.
     *
     * @param player target player
     */
    public void where(Player player) {
        Location location = player.getLocation();
        plugin.messages().send(player, "admin.where-header", Map.of(
                "world", location.getWorld().getName(),
                "x", String.valueOf(location.getBlockX()),
                "y", String.valueOf(location.getBlockY()),
                "z", String.valueOf(location.getBlockZ())));

        // The ranked list and the resolved scope come from separate calls, so the scope line is
        // printed even when no candidate region covers the spot.
        List<RegionCandidate> ranked = scopes.ranked(location);
        String scope = scopes.resolve(location);
        plugin.messages().sendBare(player, "admin.where-scope",
                Map.of("scope", ScopeLabel.of(plugin.messages(), player, scope)));

        if (ranked.isEmpty()) {
            plugin.messages().sendBare(player, "admin.where-no-region", Map.of());
        } else {
            for (RegionCandidate candidate : ranked) {
                plugin.messages().sendBare(player, "admin.where-region-row", Map.of(
                        "id", candidate.id(),
                        "priority", String.valueOf(candidate.priority()),
                        "volume", String.valueOf(candidate.volume())));
            }
        }

        // Counts only families the query reports as active whose state here is not UNSET. If no
        // family is active, the count stays zero and the "none set" row is shown.
        int set = 0;
        for (FlagFamily family : FlagFamily.values()) {
            if (!query.isActive(family)) {
                continue;
            }
            FlagState state = query.state(player, location, family);
            if (state == FlagState.UNSET) {
                continue;
            }
            set++;
            plugin.messages().sendBare(player, "admin.where-flag-row", Map.of(
                    "family", family.id(),
                    "flag", String.valueOf(query.flags().name(family)),
                    "state", state.id()));
        }
        if (set == 0) {
            plugin.messages().sendBare(player, "admin.where-none-set", Map.of());
        }

        // Shows nothing extra when the exception module is off. Otherwise it reports an exception
        // stored for the block at the player's own position.
        plugin.services().get(ExceptionService.class).ifPresent(service -> {
            BlockException nearby = service.get(player.getLocation().getBlock());
            if (nearby != null) {
                plugin.messages().sendBare(player, "admin.where-exception", Map.of(
                        "key", nearby.key(),
                        "scope", ScopeLabel.of(plugin.messages(), player, nearby.scope())));
            }
        });
    }

    /**
     * {@code /tallenor flags}: every flag report, marked usable or failed,
     * plus the material count per family when the material map is available.
     *
     * @param sender command sender
     */
    public void flags(CommandSender sender) {
        // Null when the material map service is not registered; each row then shows "-" in place
        // of a material count.
        MaterialFamilyMap materials = plugin.services()
                .get(MaterialFamilyMap.class).orElse(null);
        List<FlagReport> reports = query.flags().reports();
        plugin.messages().send(sender, "admin.flags-header", Map.of(
                "usable", String.valueOf(query.flags().usableCount()),
                "total", String.valueOf(reports.size()),
                "prefix", plugin.flagSettings().prefix()));
        // The legacy prefix line is sent only when at least one legacy prefix is configured.
        if (!plugin.flagSettings().legacyPrefixes().isEmpty()) {
            plugin.messages().sendBare(sender, "admin.flags-legacy", Map.of(
                    "prefixes", String.join(", ", plugin.flagSettings().legacyPrefixes())));
        }
        for (FlagReport report : reports) {
            // Failed reports use their own message key but get the same placeholders as usable
            // ones.
            String key = report.isUsable() ? "admin.flags-row" : "admin.flags-row-failed";
            plugin.messages().sendBare(sender, key, Map.of(
                    "family", report.family().id(),
                    "category", report.family().category().id(),
                    "name", report.name(),
                    "status", report.status().id(),
                    "default", report.defaultState().id(),
                    "detail", report.detail(),
                    "materials", materials == null ? "-"
                            : String.valueOf(materials.countFor(report.family()))));
        }
    }

    /**
     * {@code /tallenor exceptions [list|tp|remove] ...}: the block-exception
     * store.
     *
     * @param sender command sender
     * @param args full command arguments
     * @throws CommandException when the module is off or a teleport/remove target is missing
     */
    public void exceptions(CommandSender sender, String[] args) throws CommandException {
        // The module check comes first, so list, tp and remove all fail with the same message
        // while the exception service is absent.
        ExceptionService service = plugin.services().get(ExceptionService.class)
                .orElseThrow(() -> new CommandException("admin.exceptions-module-off"));
        // No action word means list. Any unrecognised word also falls through to list, which still
        // reads scope and page from args[2] and args[3].
        String action = args.length < 2 ? "list" : args[1].toLowerCase(Locale.ROOT);
        switch (action) {
            case "tp", "teleport" -> teleport(sender, service, args);
            case "remove", "delete" -> remove(sender, service, args);
            default -> list(sender, service, args);
        }
    }

    private void list(CommandSender sender, ExceptionService service, String[] args) {
        // A null scope or "all" in any case lists every exception. Any other text is passed to
        // inScope as given.
        String scope = args.length >= 3 ? args[2] : null;
        int page = 1;
        if (args.length >= 4) {
            try {
                // Non-numeric input falls back to page 1, and zero or negative numbers are raised
                // to 1. Pages past the end are lowered to the last page further down.
                page = Math.max(1, Integer.parseInt(args[3]));
            } catch (NumberFormatException ignored) {
                page = 1;
            }
        }
        List<BlockException> all = scope == null || scope.equalsIgnoreCase("all")
                ? service.all() : service.inScope(scope);
        if (all.isEmpty()) {
            plugin.messages().send(sender, "admin.exceptions-empty", Map.of());
            return;
        }
        // Ceiling division. For example, 23 entries give (23 + 9) / 10 = 3 pages. The empty case
        // has already returned, so pages is at least 1 and the clamp below never yields page 0.
        int pages = (all.size() + EXCEPTION_PAGE_SIZE - 1) / EXCEPTION_PAGE_SIZE;
        page = Math.min(page, pages);
        plugin.messages().send(sender, "admin.exceptions-header", Map.of(
                "count", String.valueOf(all.size()),
                "page", String.valueOf(page),
                "pages", String.valueOf(pages),
                "scope", scope == null ? "*" : scope));
        // For page 3 of 23 entries, from is 20 and the sublist ends at min(23, 30) = 23, so three
        // rows are shown.
        int from = (page - 1) * EXCEPTION_PAGE_SIZE;
        for (BlockException entry : all.subList(from, Math.min(all.size(), from + EXCEPTION_PAGE_SIZE))) {
            plugin.messages().sendBare(sender, "admin.exceptions-row", Map.of(
                    "key", entry.key(),
                    "material", entry.material(),
                    "scope", ScopeLabel.of(plugin.messages(), sender, entry.scope()),
                    "world", entry.position().world(),
                    "x", String.valueOf(entry.position().x()),
                    "y", String.valueOf(entry.position().y()),
                    "z", String.valueOf(entry.position().z())));
        }
    }

    private void teleport(CommandSender sender, ExceptionService service, String[] args)
            throws CommandException {
        // Checked before the key lookup, so a console sender gets players-only even for a missing
        // or unknown key.
        if (!(sender instanceof Player player)) {
            throw new CommandException("error.players-only");
        }
        BlockException entry = requireException(service, args);
        // A null location means the stored world cannot be resolved, and that is reported with the
        // world name.
        Location target = BlockNormalizer.toLocation(entry.position());
        if (target == null) {
            throw new CommandException("admin.exceptions-world-missing",
                    Map.of("world", entry.position().world()));
        }
        // One block above the spot, centred, keeping the player's facing.
        World world = target.getWorld();
        Location safe = new Location(world, target.getX() + 0.5, target.getY() + 1.0,
                target.getZ() + 0.5, player.getLocation().getYaw(),
                player.getLocation().getPitch());
        // Passes the PLUGIN cause so teleport listeners can tell this move apart from other
        // teleports.
        player.teleport(safe, PlayerTeleportEvent.TeleportCause.PLUGIN);
        plugin.messages().send(player, "admin.exceptions-teleported", Map.of("key", entry.key()));
    }

    private void remove(CommandSender sender, ExceptionService service, String[] args)
            throws CommandException {
        BlockException entry = requireException(service, args);
        // The entry is first resolved by requireException, so an unknown key is reported before
        // any removal is tried. Every outcome other than REMOVED is shown with that outcome's own
        // message key.
        ExceptionOutcome outcome = service.removeByKey(entry.key());
        String key = outcome == ExceptionOutcome.REMOVED
                ? "admin.exceptions-removed" : outcome.messageKey();
        plugin.messages().send(sender, key, Map.of("key", entry.key()));
    }

    private BlockException requireException(ExceptionService service, String[] args)
            throws CommandException {
        // The key is always args[2], after the action word. A missing argument and an unknown key
        // produce different messages, and the unknown key is echoed back.
        if (args.length < 3) {
            throw new CommandException("admin.exceptions-need-key");
        }
        BlockException entry = service.byKey(args[2]);
        if (entry == null) {
            throw new CommandException("admin.exceptions-not-found", Map.of("key", args[2]));
        }
        return entry;
    }

    /**
     * {@code /tallenor sync <world> <source> <target> <allow|deny>
     * [--overwrite] [--dry-run]}: ALLOW-mirror the target flag from the source,
     * leaving DENY untouched; the scan itself is {@link FlagSyncService#sync}.
     *
     * @param sender command sender
     * @param args full command arguments
     * @throws CommandException on invalid input
     */
    public void sync(CommandSender sender, String[] args) throws CommandException {
        // Fewer than five words (sync, world, source, target, state) prints usage instead of
        // throwing.
        if (args.length < 5) {
            plugin.messages().sendList(sender, "admin.sync-usage", Map.of());
            return;
        }
        // May be null for an unknown world name. Sync returns a failure for it, which throws
        // below, so world.getName() further down only runs with a real world.
        World world = plugin.getServer().getWorld(args[1]);
        // Text that does not parse becomes UNSET, which the sync service rejects with its
        // bad-state key.
        FlagState target = FlagState.parse(args[4], FlagState.UNSET);
        // The switches are matched anywhere in the arguments and in any case, positional slots
        // included.
        boolean overwrite = hasFlag(args, "--overwrite");
        boolean dryRun = hasFlag(args, "--dry-run");
        SyncResult result = sync.sync(world, args[2], args[3], target, overwrite, dryRun);
        if (result.failed()) {
            throw new CommandException(result.error(), Map.of(
                    "world", args[1], "source", args[2], "target", args[3], "state", args[4]));
        }
        // One placeholder map feeds both the result message and the save-failure message that may
        // follow it.
        Map<String, String> placeholders = new LinkedHashMap<>();
        placeholders.put("matched", String.valueOf(result.matched()));
        placeholders.put("changed", String.valueOf(result.changed()));
        placeholders.put("skipped", String.valueOf(result.skipped()));
        placeholders.put("samples", result.samples().isEmpty() ? "-" : String.join(", ", result.samples()));
        placeholders.put("source", args[2]);
        placeholders.put("target", args[3]);
        placeholders.put("state", target.id());
        placeholders.put("world", world.getName());
        plugin.messages().send(sender, result.dryRun() ? "admin.sync-dry-run" : "admin.sync-result",
                placeholders);
        // Saved is false only when a real write reached save() and storage failed. Dry runs and
        // runs with nothing changed report saved as true.
        if (!result.saved()) {
            plugin.messages().send(sender, "admin.sync-save-failed", placeholders);
        }
    }

    private static boolean hasFlag(String[] args, String flag) {
        for (String arg : args) {
            if (arg.equalsIgnoreCase(flag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Completes {@code /tallenor sync} arguments (worlds, then state-flag
     * names, then {@code allow|deny}, then the two switches) and
     * {@code /tallenor exceptions} arguments.
     *
     * @param sender command sender
     * @param args partial command arguments
     * @return completion candidates
     */
    public List<String> complete(CommandSender sender, String[] args) {
        // The length of args counts the word being typed. For sync, 2 is the world, 3 and 4 are
        // the source and target flags, 5 is the state, and anything else gets the switches.
        // Candidates are not filtered by the text already typed.
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        if (sub.equals("sync")) {
            return switch (args.length) {
                case 2 -> plugin.getServer().getWorlds().stream()
                        .map(WorldInfo::getName).toList();
                case 3, 4 -> FlagSyncService.stateFlagNames();
                case 5 -> List.of("allow", "deny");
                default -> List.of("--overwrite", "--dry-run");
            };
        }
        if (sub.equals("exceptions")) {
            if (args.length == 2) {
                return List.of("list", "tp", "remove");
            }
            ExceptionService service = plugin.services().get(ExceptionService.class).orElse(null);
            // Without the exception service, neither scopes nor keys can be offered, so nothing is
            // suggested past the action word.
            if (service == null) {
                return List.of();
            }
            if (args.length == 3) {
                if (args[1].equalsIgnoreCase("list")) {
                    // Copied so that "all" can be appended without touching the collection the
                    // service returns.
                    List<String> scopes = new ArrayList<>(service.scopes());
                    scopes.add("all");
                    return scopes;
                }
                // For tp, remove and any other action, at most the first 50 keys from the service
                // are offered.
                return service.all().stream().map(BlockException::key).limit(50).toList();
            }
            return List.of();
        }
        return List.of();
    }
}
