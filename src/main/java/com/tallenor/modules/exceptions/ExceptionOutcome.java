package com.tallenor.modules.exceptions;

import java.util.Locale;

/** The result of adding or removing an exception. */
public enum ExceptionOutcome {

    /** The block was marked. */
    ADDED,
    /** It was already marked; nothing changed. */
    ALREADY_PRESENT,
    /** The exception was removed. */
    REMOVED,
    /** There was no exception to remove. */
    NOT_FOUND,
    /** The block can never carry an exception. */
    UNSUPPORTED,
    /** The memory change could not be persisted, so it was rolled back. */
    SAVE_FAILED;

    /** The message key used to report this outcome. */
    public String messageKey() {
        // Example: ALREADY_PRESENT becomes "exception.already-present"; renaming a constant
        // changes its message key.
        return "exception." + name().toLowerCase(Locale.ROOT).replace('_', '-');
    }
}
