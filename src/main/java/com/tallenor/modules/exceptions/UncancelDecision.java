package com.tallenor.modules.exceptions;

import java.util.Locale;

/** The outcome of {@link UncancelPolicy#evaluate}: whether a denied interaction may be lifted, or why not. */
public enum UncancelDecision {

    /** Every condition holds: the interaction is lifted. */
    ALLOWED,
    /** The override is switched off. */
    DISABLED,
    /** The action is not among the allowed actions. */
    ACTION_NOT_ALLOWED,
    /** The block type can never carry an exception. */
    UNSUPPORTED_BLOCK,
    /** No exception applies to the block in its scope. */
    NO_EXCEPTION,
    /** The region does not opt in to exceptions. */
    REGION_NOT_OPTED_IN,
    /** The denial cannot be attributed to WorldGuard. */
    UNATTRIBUTED;

    /**
     * Whether the interaction may be lifted.
     *
     * @return {@code true} only for {@link #ALLOWED}
     */
    public boolean isAllowed() {
        return this == ALLOWED;
    }

    /**
     * The id used in the {@code exception.override-<id>} message keys.
     *
     * @return the lower-case, hyphenated id
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT).replace('_', '-');
    }
}
