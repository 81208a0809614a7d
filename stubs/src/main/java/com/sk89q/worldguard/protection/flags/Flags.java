// Stand-in for WorldGuard's Flags: the built-in flags TalleNor uses.
package com.sk89q.worldguard.protection.flags;

/** WorldGuard's built-in flags (stand-in; only the few TalleNor needs). */
public final class Flags {

    public static final StateFlag BUILD = new StateFlag("build", true);
    public static final StateFlag USE = new StateFlag("use", false);
    public static final StateFlag INTERACT = new StateFlag("interact", false);
    public static final StateFlag CHEST_ACCESS = new StateFlag("chest-access", false);

    private Flags() {
    }
}
