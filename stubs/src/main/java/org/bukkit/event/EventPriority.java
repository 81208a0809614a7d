// Stand-in for Paper's EventPriority: the order handlers run in.
package org.bukkit.event;

/** Handler order, first to last. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
