// Stand-in for Paper's BlockData: the data of a block.
package org.bukkit.block.data;

import org.bukkit.Material;

/** Block data; the stand-in only knows the material. */
public interface BlockData {
    Material getMaterial();
}
