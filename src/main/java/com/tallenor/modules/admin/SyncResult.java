package com.tallenor.modules.admin;

import java.util.List;

/**
 * Counts and audit samples of one bulk flag sync run.
 *
 * @param matched regions where the source state flag is ALLOW
 * @param changed regions the target flag was written in (this run or planned)
 * @param skipped matched regions left untouched because the target was already
 *     set to a different state and overwrite was not requested
 * @param samples first few changed region ids for the audit line
 * @param dryRun whether nothing was written
 * @param saved whether the region store accepted the change; always {@code true}
 *     for dry runs and unchanged syncs
 * @param error message key describing a hard failure (for example an unknown
 *     flag name or world); empty when the sync ran
 */
public record SyncResult(
        int matched,
        int changed,
        int skipped,
        List<String> samples,
        boolean dryRun,
        boolean saved,
        String error
) {

    /**
     * Maximum number of changed region ids kept as audit samples.
     */
    public static final int SAMPLE_LIMIT = 8;

    /**
     * Canonical constructor, normalizing samples to a defensive immutable copy
     * and error to empty string.
     */
    public SyncResult {
        // Null becomes an empty list. The copy keeps later changes to the caller's list out of
        // this result.
        samples = samples == null ? List.of() : List.copyOf(samples);
        // Normalized so failed() can call isEmpty() without a null check.
        error = error == null ? "" : error;
    }

    /**
     * Failure result for a named message key.
     *
     * @param errorKey message key of the failure
     * @return failure result
     */
    public static SyncResult failure(String errorKey) {
        // Counts are zero and saved is false, so callers check failed() before reading anything
        // else.
        return new SyncResult(0, 0, 0, List.of(), false, false, errorKey);
    }

    /**
     * Returns whether the sync failed before scanning regions.
     *
     * @return {@code true} for failure
     */
    public boolean failed() {
        // Any non-empty key means failure; FlagSyncService passes "" for every run that scanned
        // regions.
        return !error.isEmpty();
    }
}
