/*
 * Runs FlagRegistrar against WorldGuard's flag registry, first while it is open and then after
 * close(). The outcome for each flag family is read through RegisteredFlags. Two flags registered
 * beforehand set up the open-registry cases: a state flag under a legacy name is reused, and a
 * non-state flag under the canonical name conflicts.
 */
package com.tallenor.modules.flags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Registration against WorldGuard's flag registry: adopt, conflict, too late. */
class FlagRegistrarTest {

    private static final Logger LOGGER = Logger.getLogger(FlagRegistrarTest.class.getName());

    static {
        // With no handlers of its own, the logger drops its records, which keeps conflict warnings
        // out of the test output.
        LOGGER.setUseParentHandlers(false);
    }

    @Test
    void adoptsLegacyStateFlagsReportsConflictsAndALateStart(@TempDir Path folder) throws Exception {
        // Each start makes a new current instance whose registry holds only the built-in flags.
        WorldGuard.start(folder.toFile());
        FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
        registry.register(new StateFlag("old-use-doors", true));
        // A non-state flag takes the canonical barrels name, tn-use-barrels.
        registry.register(new Flag<String>("tn-use-barrels") { });

        RegisteredFlags flags = FlagRegistrar.register(FlagSettings.parse("tn", List.of("old"), Map.of(), Map.of()), LOGGER);
        // Doors find old-use-doors among their candidate names and reuse it instead of registering
        // a new flag.
        assertEquals(FlagReport.ok(FlagFamily.DOORS, "old-use-doors", FlagStatus.REUSED, FlagState.ALLOW),
                flags.report(FlagFamily.DOORS).orElseThrow());
        // The barrels name is held by a flag that is not a StateFlag, so barrels conflict, are
        // unusable, and form the only entry in the failures list.
        assertEquals(FlagStatus.CONFLICT, flags.report(FlagFamily.BARRELS).orElseThrow().status());
        assertFalse(flags.isUsable(FlagFamily.BARRELS));
        // Looms meet no clash and get the canonical prefix-plus-family name.
        assertEquals("tn-use-looms", flags.name(FlagFamily.LOOMS));
        assertEquals(List.of(flags.report(FlagFamily.BARRELS).orElseThrow()), flags.failures());

        registry.close();
        RegisteredFlags late = FlagRegistrar.register(FlagSettings.parse("late", List.of(), Map.of(), Map.of()), LOGGER);
        // Registering while the registry is closed reports REGISTRY_CLOSED for each family instead
        // of throwing, and no family is usable.
        assertEquals(FlagStatus.REGISTRY_CLOSED, late.report(FlagFamily.DOORS).orElseThrow().status());
        assertEquals(0, late.usableCount());
    }
}
