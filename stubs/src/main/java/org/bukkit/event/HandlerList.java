// Stand-in for Paper's HandlerList: unregisters a listener.
package org.bukkit.event;

import org.bukkit.Bukkit;

/** Handler bookkeeping; the stand-in delegates to the plug-in manager. */
public final class HandlerList {

    private HandlerList() {
    }

    public static void unregisterAll(Listener listener) {
        Bukkit.getServer().getPluginManager().unregisterAll(listener);
    }
}
