// Stand-in for Paper's Action: what kind of interaction a player made.
package org.bukkit.event.block;

/** Interaction kinds. */
public enum Action { LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR, PHYSICAL }
