/*
 * Tests the helpers behind the flag jobs by calling them directly: flag naming, settings parsing
 * with fallbacks, choosing which region scope applies at a point, and mapping block materials to
 * flag families.
 */
package com.tallenor.modules.flags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The naming, settings, scope and material rules the flag jobs rest on. */
class FlagRulesTest {

    @Test
    void flagNamesNormalizeJoinAndTruncate() {
        // The prefix is trimmed and lower-cased, spaces and underscores become hyphens, and no
        // hyphen is left at either end.
        assertEquals("my-server", FlagNames.normalizePrefix("  My Server_ "));
        // An empty prefix adds no separator.
        assertEquals("use-doors", FlagNames.join("", "use-doors"));
        // Joined names are truncated: 39 a's plus -use-doors come back as the 39 a's alone, with
        // no hyphen left over.
        assertEquals("a".repeat(39), FlagNames.join("a".repeat(39), "use-doors"));
        // The current prefix comes first, then each legacy prefix lower-cased and deduplicated;
        // for each prefix the full family name precedes its shorter alias.
        assertEquals(List.of("tn-use-crafting-tables", "tn-use-crafting", "old-use-crafting-tables", "old-use-crafting"),
                FlagNames.candidates(FlagFamily.CRAFTING_TABLES, "tn", List.of("Old", "old")));
    }

    @Test
    void flagSettingsFallBackOnUnreadableInput() {
        assertEquals("tallenor", FlagSettings.parse(null, null, null, null).prefix());
        // The prefix !!! normalises to nothing and falls back to tallenor, while a blank prefix is
        // kept as empty, giving unprefixed names.
        assertEquals("tallenor", FlagSettings.parse("!!!", List.of(), Map.of(), Map.of()).prefix());
        assertEquals("", FlagSettings.parse(" ", List.of(), Map.of(), Map.of()).prefix());

        // Keys are matched to families ignoring case, and Doors reaches the doors family even
        // though its name is use-doors.
        FlagSettings settings = FlagSettings.parse("TN", List.of(),
                Map.of("Doors", false), Map.of("barrels", "unset", "use-elytra", "nonsense", "allow-pets", "yes"));
        assertFalse(settings.isEnabled(FlagFamily.DOORS));
        // A family missing from the enabled map stays enabled.
        assertTrue(settings.isEnabled(FlagFamily.BARRELS));
        // None of unset, nonsense or yes is a state name; barrels end at DENY and elytra and pets
        // at ALLOW.
        assertEquals(FlagState.DENY, settings.defaultState(FlagFamily.BARRELS));
        assertEquals(FlagState.ALLOW, settings.defaultState(FlagFamily.USE_ELYTRA));
        assertEquals(FlagState.ALLOW, settings.defaultState(FlagFamily.ALLOW_PETS));
        assertEquals("tn-use-doors", settings.canonicalName(FlagFamily.DOORS));
    }

    @Test
    void scopeResolutionRanksPriorityThenVolumeThenId() {
        RegionCandidate town = new RegionCandidate("town", 1, 1000);
        RegionCandidate shop = new RegionCandidate("Shop", 1, 10);
        RegionCandidate alley = new RegionCandidate("alley", 1, 10);
        RegionCandidate castle = new RegionCandidate("castle", 5, 100000);
        RegionCandidate global = new RegionCandidate("__GLOBAL__", 99, 1);

        // Castle wins on priority 5 despite its volume, and the global region is passed over even
        // at priority 99 while another candidate exists.
        assertEquals("castle", ScopeResolution.resolve(List.of(town, shop, castle, global)));
        // At equal priority, volume 10 beats town's 1000. Shop and alley tie on that too, and
        // alley wins even though Shop starts with a capital, so ids are compared ignoring case.
        assertEquals("alley", ScopeResolution.resolve(List.of(town, shop, alley)));
        // ranked drops the global region and orders the rest best first.
        assertEquals(List.of(castle, alley, shop, town), ScopeResolution.ranked(List.of(town, global, shop, castle, alley)));
        // With only the global region, resolve returns GLOBAL_SCOPE instead of its id.
        assertEquals(ScopeResolution.GLOBAL_SCOPE, ScopeResolution.resolve(List.of(global)));
        // Equal corner coordinates give volume 1, so bounds are counted inclusively.
        assertEquals(1, RegionCandidate.volumeOf(3, 3, 3, 3, 3, 3));
        assertTrue(ScopeResolution.scopeMatches("Town", "town"));
        // Scope names match ignoring case, and a null scope matches nothing.
        assertFalse(ScopeResolution.scopeMatches(null, "town"));
    }

    @Test
    void materialIndexAppliesExcludesExactNamesThenWildcards() {
        // The configured entries add materials to families by key, as exact names or * wildcards;
        // the second list excludes materials from every family.
        MaterialFamilyIndex index = MaterialFamilyIndex.of(
                Map.of("Barrels", List.of("minecraft:barrel", "*-chest"), "use-boats", List.of("OAK_BOAT")),
                List.of("iron_door"));

        // The minecraft: namespace and letter case are ignored when matching exact names.
        assertEquals(FlagFamily.BARRELS, index.familyOf("BARREL"));
        // The wildcard *-chest matches trapped_chest, so * takes any prefix and hyphens count the
        // same as underscores.
        assertEquals(FlagFamily.BARRELS, index.familyOf("trapped_chest"));
        assertEquals(FlagFamily.DOORS, index.familyOf("oak_door"));
        // Doors and trapdoors still come from the built-in entries, and oak_trapdoor goes to
        // trapdoors, not doors.
        assertEquals(FlagFamily.TRAPDOORS, index.familyOf("OAK_TRAPDOOR"));
        // Exclusions are applied first, so iron_door maps to no family.
        assertNull(index.familyOf("IRON_DOOR"));
        assertNull(index.familyOf("OAK_BOAT"));
        assertNull(index.familyOf("STONE"));
        // builtIn holds only the default entries, and blast_furnace falls in the furnaces family.
        assertEquals(FlagFamily.FURNACES, MaterialFamilyIndex.builtIn().familyOf("blast_furnace"));
    }
}
