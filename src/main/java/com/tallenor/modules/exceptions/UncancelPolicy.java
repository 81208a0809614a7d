package com.tallenor.modules.exceptions;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The rules that decide when a cancelled interaction may be re-enabled.
 * Every condition is checked explicitly.
 */
public final class UncancelPolicy {

    /** Default actions that may be re-enabled. */
    public static final List<String> DEFAULT_ACTIONS = List.of("RIGHT_CLICK_BLOCK");

    private final boolean enabled;
    private final Set<String> allowedActions;
    private final boolean allowUnattributed;

    private UncancelPolicy(boolean enabled, Set<String> allowedActions, boolean allowUnattributed) {
        this.enabled = enabled;
        this.allowedActions = allowedActions;
        this.allowUnattributed = allowUnattributed;
    }

    public static UncancelPolicy of(boolean enabled, List<String> allowedActions, boolean allowUnattributed) {
        Set<String> normalized = new LinkedHashSet<>();
        // A null or empty list falls back to DEFAULT_ACTIONS. Entries are trimmed and upper-cased
        // with Locale.ROOT, so " right_click_block" is stored as "RIGHT_CLICK_BLOCK".
        List<String> source = (allowedActions == null || allowedActions.isEmpty()) ? DEFAULT_ACTIONS : allowedActions;
        for (String action : source) {
            if (action == null || action.isBlank()) {
                continue;
            }
            normalized.add(action.trim().toUpperCase(Locale.ROOT));
        }
        // A list holding only null or blank entries also ends on the defaults, so the stored set
        // is never empty.
        if (normalized.isEmpty()) {
            normalized.addAll(DEFAULT_ACTIONS);
        }
        // Set.copyOf makes the stored set unmodifiable, which is why allowedActions() can hand it
        // out directly. The LinkedHashSet order is not kept.
        return new UncancelPolicy(enabled, Set.copyOf(normalized), allowUnattributed);
    }

    /** Default policy: enabled, right-click only, attributed only. */
    public static UncancelPolicy defaults() {
        return of(true, DEFAULT_ACTIONS, false);
    }

    public static UncancelPolicy disabled() {
        return of(false, DEFAULT_ACTIONS, false);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Set<String> allowedActions() {
        return allowedActions;
    }

    public boolean allowsUnattributed() {
        return allowUnattributed;
    }

    /**
     * Uses the same trimming and upper-casing as of(), so case and surrounding whitespace are
     * ignored. A null action is never allowed.
     */
    public boolean allowsAction(String action) {
        return action != null && allowedActions.contains(action.trim().toUpperCase(Locale.ROOT));
    }

    /**
     * Decides whether a cancelled interaction may be re-enabled.
     *
     * @param action             the interact action name
     * @param supportedBlock     the block type supports exceptions
     * @param hasExceptionInScope the player's scope holds an exception here
     * @param regionOptedIn      the region opts in to exceptions
     * @param worldGuardWouldDeny WorldGuard build/use query says deny right now
     */
    public UncancelDecision evaluate(
            String action,
            boolean supportedBlock,
            boolean hasExceptionInScope,
            boolean regionOptedIn,
            boolean worldGuardWouldDeny
    ) {
        // The checks run in a fixed order and the first one that fails names the decision. A
        // disabled policy reports DISABLED even when every other condition also fails.
        if (!enabled) {
            return UncancelDecision.DISABLED;
        }
        if (!allowsAction(action)) {
            return UncancelDecision.ACTION_NOT_ALLOWED;
        }
        if (!supportedBlock) {
            return UncancelDecision.UNSUPPORTED_BLOCK;
        }
        if (!hasExceptionInScope) {
            return UncancelDecision.NO_EXCEPTION;
        }
        if (!regionOptedIn) {
            return UncancelDecision.REGION_NOT_OPTED_IN;
        }
        // When allowUnattributed is true, this check never blocks and ALLOWED is returned even if
        // WorldGuard would not deny.
        if (!worldGuardWouldDeny && !allowUnattributed) {
            // The cancel cannot be attributed to WorldGuard.
            return UncancelDecision.UNATTRIBUTED;
        }
        return UncancelDecision.ALLOWED;
    }
}
