/*
 * Tests two rule classes directly, without a server. ExceptionKey turns a world and block
 * coordinates into a lower-case, colon-joined key and back. UncancelPolicy checks its conditions
 * in a fixed order and reports the first one that fails.
 */
package com.tallenor.modules.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/** The key and override rules the exception jobs rest on. */
class ExceptionRulesTest {

    @Test
    void keysEncodeLowerCaseAndDecodeFromTheRight() {
        // The world name is lower-cased and negative coordinates keep their sign, so World_Nether,
        // -3, 64, 12 become world_nether:-3:64:12.
        assertEquals("world_nether:-3:64:12", ExceptionKey.encode("World_Nether", -3, 64, 12));
        // Decoding trims and lower-cases the key, then takes the last three fields as coordinates,
        // so colons inside the world name survive as ns:odd:world.
        assertEquals(Optional.of(new BlockPos("ns:odd:world", 1, -2, 3)), ExceptionKey.decode(" NS:Odd:World:1:-2:3 "));
        // A key is invalid with an empty world, fewer than three coordinates, a non-numeric
        // coordinate, or null.
        assertFalse(ExceptionKey.isValid(":1:2:3"));
        assertFalse(ExceptionKey.isValid("world:1:2"));
        assertFalse(ExceptionKey.isValid("world:1:two:3"));
        assertFalse(ExceptionKey.isValid(null));
    }

    @Test
    void uncancelPolicyChecksEachConditionInOrder() {
        UncancelPolicy policy = UncancelPolicy.defaults();
        // A disabled policy answers DISABLED even when every other condition holds, so the enabled
        // check comes first.
        assertEquals(UncancelDecision.DISABLED, UncancelPolicy.disabled().evaluate("RIGHT_CLICK_BLOCK", true, true, true, true));
        // Each call from here breaks one condition while the later ones hold, so each decision
        // names the first failing check: action, block support, exception, region opt-in,
        // attribution.
        assertEquals(UncancelDecision.ACTION_NOT_ALLOWED, policy.evaluate("LEFT_CLICK_BLOCK", true, true, true, true));
        // The lower-case action still passes the action check, so action names are compared
        // ignoring case.
        assertEquals(UncancelDecision.UNSUPPORTED_BLOCK, policy.evaluate("right_click_block", false, true, true, true));
        assertEquals(UncancelDecision.NO_EXCEPTION, policy.evaluate("RIGHT_CLICK_BLOCK", true, false, true, true));
        assertEquals(UncancelDecision.REGION_NOT_OPTED_IN, policy.evaluate("RIGHT_CLICK_BLOCK", true, true, false, true));
        assertEquals(UncancelDecision.UNATTRIBUTED, policy.evaluate("RIGHT_CLICK_BLOCK", true, true, true, false));
        assertEquals(UncancelDecision.ALLOWED, policy.evaluate("RIGHT_CLICK_BLOCK", true, true, true, true));
        assertEquals("region-not-opted-in", UncancelDecision.REGION_NOT_OPTED_IN.id());

        // The listed actions are trimmed and blank entries dropped, so only LEFT_CLICK_BLOCK
        // remains.
        UncancelPolicy loose = UncancelPolicy.of(true, List.of(" left_click_block ", ""), true);
        // With the third argument true, an unattributed interaction (last argument false) is still
        // allowed.
        assertTrue(loose.evaluate("LEFT_CLICK_BLOCK", true, true, true, false).isAllowed());
        // Only the listed actions pass, so RIGHT_CLICK_BLOCK, which the defaults allow, is refused
        // here.
        assertFalse(loose.allowsAction("RIGHT_CLICK_BLOCK"));
        // A list that is blank after trimming still allows RIGHT_CLICK_BLOCK.
        assertTrue(UncancelPolicy.of(true, List.of(" "), false).allowsAction("RIGHT_CLICK_BLOCK"));
    }
}
