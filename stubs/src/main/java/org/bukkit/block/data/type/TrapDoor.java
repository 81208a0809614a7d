// Stand-in for Paper's TrapDoor: block data of a trapdoor.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Bisected;

/** A trapdoor: bisected, but a single block. */
public interface TrapDoor extends Bisected {
}
