/*
 * Answers whether a flag family blocks a player action and tells the player, with a rate limit.
 * denies passes the world filter and bypass permissions before asking FlagQueryService for the
 * state; notifyDenied keeps a per-player timestamp map that forget and clear prune.
 */
package com.tallenor.modules.flags;

import com.tallenor.TalleNorPlugin;
import com.tallenor.util.WorldFilter;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Decides whether a flag family denies a player action at a location,
 * applying the world filter and bypass permissions.
 */
public final class FlagEnforcement {

    private static final long MESSAGE_COOLDOWN_MILLIS = 1_500L;

    private final TalleNorPlugin plugin;
    private final FlagQueryService query;
    private final Map<UUID, Long> lastMessage = new ConcurrentHashMap<>();
    /**
     * Starts as allow-all; setWorlds maps null back to allow-all, so this field is never null.
     */
    private WorldFilter worlds = WorldFilter.allowAll();

    public FlagEnforcement(TalleNorPlugin plugin, FlagQueryService query) {
        this.plugin = plugin;
        this.query = query;
    }

    public void setWorlds(WorldFilter worlds) {
        this.worlds = worlds == null ? WorldFilter.allowAll() : worlds;
    }

    public FlagQueryService query() {
        return query;
    }

    /** Whether a listener should cancel this player action. */
    public boolean denies(Player player, Location location, FlagFamily family) {
        if (!query.isActive(family) || location == null) {
            return false;
        }
        // When the filter allows everything the world lookup is skipped; otherwise a location
        // without a world is not enforced.
        if (!worlds.allowsEverything()
                && (location.getWorld() == null || !worlds.allows(location.getWorld().getName()))) {
            return false;
        }
        if (hasBypass(player, family)) {
            return false;
        }
        // Only DENY blocks; ALLOW and UNSET both let the action through.
        return query.state(player, location, family) == FlagState.DENY;
    }

    public boolean hasBypass(Player player, FlagFamily family) {
        if (player == null) {
            return false;
        }
        // Either node is enough; for DOORS the family node is tallenor.flag.doors.bypass.
        return player.hasPermission("tallenor.bypass")
                || player.hasPermission(bypassNode(family));
    }

    public static String bypassNode(FlagFamily family) {
        return "tallenor.flag." + family.id() + ".bypass";
    }

    /** Denial notice with a per-player cooldown. */
    public void notifyDenied(Player player, FlagFamily family) {
        if (player == null) {
            return;
        }
        long now = System.currentTimeMillis();
        Long previous = lastMessage.get(player.getUniqueId());
        // After a message at 1000 ms, a denial at 2200 (gap 1200) stays silent and one at 2500
        // (gap 1500) is sent; the stamp moves only when a message goes out, so repeated denials do
        // not extend the wait.
        if (previous != null && now - previous < MESSAGE_COOLDOWN_MILLIS) {
            return;
        }
        lastMessage.put(player.getUniqueId(), now);
        plugin.messages().send(player, "flag.denied", Map.of("family", familyLabel(player, family)));
    }

    /** Translatable family label with a readable fallback. */
    public String familyLabel(CommandSender viewer, FlagFamily family) {
        String key = "family." + family.id();
        // Without a translation for family.doors the label falls back to the raw id "doors".
        return plugin.messages().has(viewer, key) ? plugin.messages().text(viewer, key) : family.id();
    }

    /**
     * Dropping the entry lets this player's next denial message go out without waiting.
     */
    public void forget(UUID playerId) {
        lastMessage.remove(playerId);
    }

    public void clear() {
        lastMessage.clear();
    }
}
