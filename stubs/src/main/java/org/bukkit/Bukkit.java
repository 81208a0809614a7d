// Stand-in for Paper's Bukkit: static access to the one running stand-in server.
package org.bukkit;

import org.bukkit.plugin.ServicesManager;

/** Static entry point to the current {@link Server}. */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /** Stand-in: makes the given server current. */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static ServicesManager getServicesManager() {
        return server.getServicesManager();
    }
}
