// Stand-in for Paper's EntityType: the few entity kinds the stand-in can spawn.
package org.bukkit.entity;

/** Entity kinds. */
public enum EntityType {
    PLAYER, OAK_BOAT, MINECART, CHEST_MINECART, WOLF, ZOMBIE;

    /** Stand-in: whether this is a vehicle (boat or minecart). */
    public boolean isVehicle() {
        return this == OAK_BOAT || this == MINECART || this == CHEST_MINECART;
    }
}
