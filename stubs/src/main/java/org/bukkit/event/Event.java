// Stand-in for Paper's Event: base of all events.
package org.bukkit.event;

/** Something that happened, passed to listeners by the plug-in manager. */
public abstract class Event {

    /** An allow/deny decision that may be left to the default. */
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean cancelled;

    /** Stand-in: the cancelled state that {@link Cancellable} events expose. */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
