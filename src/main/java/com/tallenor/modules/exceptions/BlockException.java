package com.tallenor.modules.exceptions;

import com.tallenor.modules.flags.ScopeResolution;

/**
 * One per-block exception: a protected block that is made openable.
 *
 * <p>Every exception records the scope whose protection it relaxes. An entry with no scope is
 * skipped at load rather than treated as applying everywhere.
 */
public record BlockException(
        String key,
        BlockPos position,
        String scope,
        String material,
        long createdAt,
        String createdBy) {

    public BlockException {
        // Null material or creator become empty strings, so every row written by the store carries
        // both fields.
        material = material == null ? "" : material;
        createdBy = createdBy == null ? "" : createdBy;
    }

    /** Build a fresh exception for a normalized block and scope, stamping it now. */
    public static BlockException create(BlockPos position, String scope, String material, String createdBy) {
        // The key is derived from the position given, so pass a normalized position or lookups
        // through the normalizer will not find it.
        return new BlockException(ExceptionKey.encode(position), position, scope, material,
                System.currentTimeMillis(), createdBy);
    }

    /** Whether this exception's scope is the global one. */
    public boolean isGlobalScope() {
        // Global-ness is decided by ScopeResolution, the same test ScopeLabel uses to show the
        // open-world wording.
        return ScopeResolution.isGlobal(scope);
    }

    public String world() {
        return position.world();
    }
}
