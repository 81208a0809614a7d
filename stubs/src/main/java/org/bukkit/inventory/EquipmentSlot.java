// Stand-in for Paper's EquipmentSlot: which hand.
package org.bukkit.inventory;

/** The hands. */
public enum EquipmentSlot { HAND, OFF_HAND }
