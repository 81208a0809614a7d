// Stand-in for Paper's PlayerTeleportEvent: only its teleport causes.
package org.bukkit.event.player;

/** Holds the teleport causes; the stand-in never fires this event. */
public final class PlayerTeleportEvent {

    private PlayerTeleportEvent() {
    }

    /** Why a player was teleported. */
    public enum TeleportCause { PLUGIN, COMMAND, UNKNOWN }
}
