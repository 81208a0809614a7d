/*
 * Exercises /tallenor where, flags, exceptions and sync against the regions from ServerTestBase.
 * The tests check both the printed reports and the files on disk. Some tests write config.yml or
 * exceptions.yml into the data folder before start() so the plugin reads them at boot.
 */
package com.tallenor.modules.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallenor.ServerTestBase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** {@code /tallenor where}, {@code flags}, {@code exceptions} and {@code sync}. */
class AdminJobsTest extends ServerTestBase {

    @Test
    void whereRanksRegionsAndListsFlagsAndTheExceptionUnderfoot() throws IOException {
        start();
        // The wand right-click marks the chest at 11 64 11, which the where report later finds
        // underfoot.
        run("join alice", "perm alice tallenor.admin", "perm alice tallenor.wand", "as alice gcexception wand",
                "setblock world 11 64 11 CHEST", "click alice right 11 64 11", "tp alice world 11 64 11");

        String where = run("as alice tallenor where");
        // Regions are listed by descending priority, and the scope is the top one. The volumes
        // count blocks inclusively: vault is 3 × 11 × 3 = 99 and town is 201 × 256 × 201 =
        // 10342656.
        assertTrue(where.startsWith("""
                [alice] [TalleNor] You are in world at 11 64 11
                [alice] Scope: vault
                [alice] - vault (priority 5, volume 99)
                [alice] - town (priority 1, volume 10342656)
                [alice] - doors (tallenor-use-doors): deny
                """), where);
        assertTrue(where.contains("[alice] - chest-use-exception (tallenor-chest-use-exception): allow\n"));
        assertTrue(where.endsWith("[alice] Exception underfoot: world:11:64:11 in vault\n"));

        assertEquals("""
                [alice] [TalleNor] You are in world at 500 64 500
                [alice] Scope: the open world
                [alice] No region here.
                [alice] No TalleNor flag is set here.
                """, run("tp alice world 500 64 500", "as alice tallenor where").replaceFirst("alice is at .*\n", ""));
    }

    @Test
    void flagsReportsEachFamilyWithStatusAndMaterials() throws IOException {
        Files.createDirectories(data(""));
        // The config turns the barrels family off and names a legacy prefix, so 20 of 21 flags are
        // live.
        Files.writeString(data("config.yml"), "flags:\n  legacy-prefixes: [old]\n  families:\n    barrels: {enabled: false}\n");
        start();

        String flags = run("tallenor flags");
        assertTrue(flags.startsWith("[TalleNor] 20/21 flags live, prefix tallenor\nLegacy prefixes: old\n"), flags);
        assertTrue(flags.contains("\ndoors (interaction) tallenor-use-doors registered, default allow, 2 material(s)\n"));
        assertTrue(flags.contains("\nbarrels (interaction) tallenor-use-barrels disabled \n"));
        // Entity families such as allow-pets report default deny with 0 materials.
        assertTrue(flags.contains("\nallow-pets (entity) tallenor-allow-pets registered, default deny, 0 material(s)\n"));
    }

    @Test
    void exceptionsListByScopeAndPageTeleportAndRemove() throws IOException {
        StringBuilder rows = new StringBuilder("exceptions:\n");
        // Eleven barrel entries get created-at values 0 to 10, and the vault chest gets 99.
        for (int i = 0; i < 11; i++) {
            rows.append("- {key: 'world:").append(30 + i).append(":64:30', scope: town, material: BARREL, created-at: ")
                    .append(i).append("}\n");
        }
        rows.append("- {key: 'world:11:64:11', scope: vault, material: CHEST, created-at: 99}\n");
        Files.createDirectories(data(""));
        Files.writeString(data("exceptions.yml"), rows.toString());
        start();

        String first = run("tallenor exceptions");
        // Newest created-at comes first, and 11 printed lines means a header plus 10 rows, so a
        // page holds 10. A bare list shows scope * while an explicit all shows all.
        assertTrue(first.startsWith("[TalleNor] 12 exception(s) in *, page 1/2:\n- world:11:64:11 CHEST in vault\n"));
        assertEquals(11, first.lines().count());
        // Page 2 holds the two oldest entries, created-at 1 and then 0.
        assertEquals("[TalleNor] 12 exception(s) in all, page 2/2:\n- world:31:64:30 BARREL in town\n- world:30:64:30 BARREL in town\n",
                run("tallenor exceptions list all 2"));
        // The scope VAULT matches vault regardless of case. Page 7 is reported as page 1 because
        // only one page exists.
        assertEquals("[TalleNor] 1 exception(s) in VAULT, page 1/1:\n- world:11:64:11 CHEST in vault\n",
                run("tallenor exceptions list VAULT 7"));

        assertEquals("[alice] [TalleNor] Teleported to world:11:64:11.\n",
                run("join alice", "perm alice tallenor.admin", "as alice tallenor exceptions tp WORLD:11:64:11").replaceAll("alice (joined|now has).*\n", ""));
        // The teleport lands one block above the exception, at y 65.
        assertTrue(run("as alice tallenor where").startsWith("[alice] [TalleNor] You are in world at 11 65 11\n"));

        assertEquals("[TalleNor] Removed exception world:11:64:11.\n", run("tallenor exceptions remove world:11:64:11"));
        assertEquals("[TalleNor] No exception with key world:11:64:11.\n", run("tallenor exceptions remove world:11:64:11"));
        assertEquals("[TalleNor] Name an exception key.\n", run("tallenor exceptions remove"));
        // The removal is written through to exceptions.yml.
        assertFalse(Files.readString(data("exceptions.yml")).contains("world:11:64:11"));
    }

    @Test
    void syncMirrorsAllowIntoTheTargetAndSavesUnlessDryRun() throws IOException {
        start();
        Path regions = folder.resolve("plugins/WorldGuard/worlds/world/regions.yml");
        String before = Files.readString(regions);

        // Source use is allow in both town and vault, so 2 match. Town has no barrels flag and
        // would change. Vault already allows barrels and is skipped without --overwrite.
        assertEquals("[TalleNor] Dry run in world: 2 matched, 1 would change, 1 skipped. Would change: town\n",
                run("tallenor sync world use tallenor-use-barrels deny --dry-run"));
        // A dry run leaves the regions file untouched.
        assertEquals(before, Files.readString(regions));

        assertEquals("[TalleNor] Sync in world: 2 matched, 1 changed, 1 skipped. Changed: town\n",
                run("tallenor sync world use tallenor-use-barrels deny"));
        assertTrue(Files.readString(regions).contains("    tallenor-use-barrels: deny\n  vault:"));
        // With --overwrite, vault changes. Town already holds deny, which counts as neither
        // changed nor skipped.
        assertEquals("[TalleNor] Sync in world: 2 matched, 1 changed, 0 skipped. Changed: vault\n",
                run("tallenor sync world use tallenor-use-barrels deny --overwrite"));

        assertEquals("[TalleNor] No world named nowhere.\n", run("tallenor sync nowhere use use allow"));
        assertEquals("[TalleNor] nope is not a state flag.\n", run("tallenor sync world nope use allow"));
        assertEquals("[TalleNor] State must be allow or deny, not maybe.\n", run("tallenor sync world use use maybe"));
        // Too few arguments print the usage line.
        assertTrue(run("tallenor sync world").startsWith("/tallenor sync <world> <source> <target> <allow|deny>"));
    }
}
