// Stand-in for Paper's ServicePriority: which provider of a service wins.
package org.bukkit.plugin;

/** Provider priority, lowest first. */
public enum ServicePriority { Lowest, Low, Normal, High, Highest }
