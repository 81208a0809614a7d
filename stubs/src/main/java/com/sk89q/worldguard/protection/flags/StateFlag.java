// Stand-in for WorldGuard's StateFlag: an allow/deny flag.
package com.sk89q.worldguard.protection.flags;

/** A flag whose value is ALLOW or DENY (stand-in). */
public final class StateFlag extends Flag<StateFlag.State> {

    /** The two values of a state flag. */
    public enum State { ALLOW, DENY }

    private final boolean defaultAllow;

    public StateFlag(String name, boolean defaultAllow) {
        super(name);
        this.defaultAllow = defaultAllow;
    }

    /** Whether the flag allows by default (informational; queries do not apply it). */
    public boolean getDefault() {
        return defaultAllow;
    }
}
