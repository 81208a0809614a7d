// Stand-in for Paper's Tameable: an animal that can be tamed.
package org.bukkit.entity;

/** A tameable creature. */
public interface Tameable {
    boolean isTamed();
}
