// Stand-in for Paper's Plugin: what the server knows of a plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;

/** A loaded plug-in. */
public interface Plugin {
    File getDataFolder();

    Logger getLogger();

    InputStream getResource(String path);

    String getName();

    Server getServer();
}
