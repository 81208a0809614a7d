// Stand-in for Paper's WorldInfo: the name and id of a world.
package org.bukkit.generator;

import java.util.UUID;

/** Basic world identity. */
public interface WorldInfo {
    String getName();

    UUID getUID();
}
