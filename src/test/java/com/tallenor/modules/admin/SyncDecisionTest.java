/*
 * Checks SyncDecision.decide case by case. The first argument gates matching: false gives
 * NOT_MATCHED. Across the five cases, the target already in the wanted state gives ALREADY_SET. A
 * target holding another state needs the overwrite switch to become CHANGED. An unset target is
 * CHANGED without overwrite.
 */
package com.tallenor.modules.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tallenor.modules.flags.FlagState;

import org.junit.jupiter.api.Test;

/** The per-region rule behind {@code /tallenor sync}. */
class SyncDecisionTest {

    @Test
    void onlyAnAllowSourceTriggersAndSetValuesNeedOverwrite() {
        assertEquals(SyncDecision.NOT_MATCHED, SyncDecision.decide(false, FlagState.UNSET, FlagState.ALLOW, true));
        assertEquals(SyncDecision.ALREADY_SET, SyncDecision.decide(true, FlagState.DENY, FlagState.DENY, false));
        assertEquals(SyncDecision.SKIPPED_EXISTING, SyncDecision.decide(true, FlagState.DENY, FlagState.ALLOW, false));
        assertEquals(SyncDecision.CHANGED, SyncDecision.decide(true, FlagState.DENY, FlagState.ALLOW, true));
        assertEquals(SyncDecision.CHANGED, SyncDecision.decide(true, FlagState.UNSET, FlagState.ALLOW, false));
    }
}
