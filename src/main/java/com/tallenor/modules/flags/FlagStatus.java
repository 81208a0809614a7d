package com.tallenor.modules.flags;

import java.util.Locale;

/** What became of one family's flag during registration. */
public enum FlagStatus {

    /** A new flag was registered under the given name. */
    REGISTERED(true),
    /** A state flag already existed under the name and was adopted. */
    REUSED(true),
    /** The family is switched off in config, so no flag was registered. */
    DISABLED(false),
    /** The name is taken by a flag of a different type. */
    CONFLICT(false),
    /** WorldGuard's registry was already closed, which means registration arrived too late. */
    REGISTRY_CLOSED(false),
    /** Registration failed for another reason, logged and recorded. */
    ERROR(false);

    /**
     * Fixed per constant; only REGISTERED and REUSED carry true.
     */
    private final boolean usable;

    FlagStatus(boolean usable) {
        this.usable = usable;
    }

    /** True when the family has a live WorldGuard flag behind it. */
    public boolean isUsable() {
        return usable;
    }

    public String id() {
        // For example, REGISTRY_CLOSED gives "registry-closed", as shown in the failure log lines.
        return name().toLowerCase(Locale.ROOT).replace('_', '-');
    }
}
