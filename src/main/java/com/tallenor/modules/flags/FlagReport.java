package com.tallenor.modules.flags;

/**
 * The outcome of registering one family: which name it ended up with, whether that name is usable,
 * and why not when it isn't.
 */
public record FlagReport(
        FlagFamily family,
        String name,
        FlagStatus status,
        FlagState defaultState,
        String detail) {

    public FlagReport {
        // Detail is never null, so callers can test detail().isEmpty() directly.
        detail = detail == null ? "" : detail;
    }

    public static FlagReport ok(FlagFamily family, String name, FlagStatus status, FlagState defaultState) {
        return new FlagReport(family, name, status, defaultState, "");
    }

    /** False when checks against this family will allow because the flag is not active. */
    public boolean isUsable() {
        // Only REGISTERED and REUSED are usable.
        return status.isUsable();
    }
}
