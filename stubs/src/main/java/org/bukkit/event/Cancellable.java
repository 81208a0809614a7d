// Stand-in for Paper's Cancellable: an event that can be cancelled.
package org.bukkit.event;

/** An event that listeners may cancel. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
