package com.tallenor.modules.admin;

import com.tallenor.modules.flags.FlagState;

/**
 * What a flag sync should do with one region, given the source state and the
 * target flag's current state.
 */
public enum SyncDecision {
    /** Source is not ALLOW: the region is ignored (DENY is never synced). */
    NOT_MATCHED,
    /** Target already holds the desired value: counted, nothing written. */
    ALREADY_SET,
    /** Target holds a different value and overwrite is off: skipped. */
    SKIPPED_EXISTING,
    /** Target is set (or overwritten) to the desired value. */
    CHANGED;

    /**
     * Decides the action for one region. Anything but an explicit ALLOW on the
     * source is {@link #NOT_MATCHED}.
     *
     * @param sourceIsAllow whether the source StateFlag is ALLOW in this region
     * @param existing current state of the target flag in this region
     * @param target desired state of the target flag
     * @param overwrite whether differing values may be replaced
     * @return the decided action
     */
    public static SyncDecision decide(boolean sourceIsAllow, FlagState existing,
            FlagState target, boolean overwrite) {
        // Checked first, so a DENY or unset source never leads to a write, whatever overwrite
        // says.
        if (!sourceIsAllow) {
            return NOT_MATCHED;
        }
        // Checked before overwrite, so an equal value is ALREADY_SET even with overwrite on and is
        // never counted as changed.
        if (existing == target) {
            return ALREADY_SET;
        }
        // An UNSET target is always filled. With existing DENY, target ALLOW and overwrite off,
        // the result is SKIPPED_EXISTING.
        if (existing != FlagState.UNSET && !overwrite) {
            return SKIPPED_EXISTING;
        }
        return CHANGED;
    }
}
