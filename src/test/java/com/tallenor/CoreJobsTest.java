/*
 * Each test boots a fresh server and drives it with console lines, then compares the printed text
 * exactly or by fragment. Together they cover the enable line and status report, the admin
 * permission gate, reload picking up an edited world filter, tab completions, the query service
 * other plugins load, and how the language of a message is chosen. Each test calls start() first,
 * so it gets an empty data folder plus the regions from ServerTestBase, and the base class stops
 * the server after each test.
 */
package com.tallenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallenor.api.TalleNorQuery;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

/** Start, status, reload, completions, the query service and the languages. */
class CoreJobsTest extends ServerTestBase {

    /**
     * The flag count and the whole status block are compared character for character. Adding a
     * family, module or shipped language therefore means editing both strings. Block exceptions
     * reads 0 because the data folder starts empty.
     */
    @Test
    void startEnablesThreeModulesAndStatusNamesThem() throws IOException {
        start();
        assertTrue(printed.contains("[TalleNor] TalleNor enabled with modules: flags, exceptions, admin; 21 flag(s) live."));
        assertEquals("""
                [TalleNor] TalleNor 1.0.0
                Module flags: on
                Module exceptions: on
                Module admin: on
                Flags: 21 live, 0 failed, prefix tallenor
                Block exceptions: 0
                Languages: en, nl
                """, run("tallenor status"));
    }

    @Test
    void tallenorNeedsAdminAndShowsUsageWithoutSubcommand() throws IOException {
        start();
        // The status subcommand is refused without tallenor.admin. With the permission, a bare
        // /tallenor prints the usage listing instead.
        assertTrue(run("join bob", "as bob tallenor status").contains("[bob] [TalleNor] You do not have permission to do that."));
        String usage = run("perm bob tallenor.admin", "as bob tallenor");
        assertTrue(usage.contains("[bob] TalleNor commands:\n[bob] /tallenor status - modules, flags and languages\n"));
    }

    @Test
    void reloadTakesAChangedWorldFilter() throws IOException {
        start();
        // The door at 0 64 2 lies in town, where tallenor-use-doors is deny, so the first click is
        // denied.
        assertTrue(run("join alice", "setblock world 0 64 2 OAK_DOOR", "click alice right 0 64 2").contains("block use: denied"));

        Path config = data("config.yml");
        // The edit targets the denied list in the config.yml the plugin wrote at boot. The
        // upper-case WORLD still excludes world because the filter compares names
        // case-insensitively.
        Files.writeString(config, Files.readString(config).replace("denied: []", "denied: [WORLD]"));
        assertEquals("[TalleNor] Configuration reloaded.\n[TalleNor] Flags and their prefix only change after a restart.\n",
                run("tallenor reload"));
        // With the world filtered out, block use is allowed while item use stays denied.
        assertEquals("block use: allowed, item use: denied\n", run("click alice right 0 64 2"));
    }

    @Test
    void completionsFollowArgumentsAndPermissions() throws IOException {
        start();
        // After the subcommand, sync completes in a fixed order: world, source flag, target flag,
        // state, then the options.
        assertEquals("exceptions, flags, reload, status, sync, where\n", run("tab console tallenor "));
        assertEquals("world, world_nether, world_the_end\n", run("tab console tallenor sync "));
        assertEquals("tallenor-use-doors\n", run("tab console tallenor sync world use tallenor-use-d"));
        assertEquals("allow, deny\n", run("tab console tallenor sync world use use "));
        assertEquals("--dry-run, --overwrite\n", run("tab console tallenor sync world use use deny "));
        assertEquals("list, remove, tp\n", run("tab console tallenor exceptions "));
        assertEquals("all\n", run("tab console tallenor exceptions list "));
        run("join bob", "perm bob tallenor.wand");
        // A player with only tallenor.wand sees no /tallenor subcommand and only help and wand
        // under gcexception. The console gets all five, so completions follow permissions.
        assertEquals("(none)\n", run("tab bob tallenor "));
        assertEquals("help, wand\n", run("tab bob gcexception "));
        assertEquals("add, help, info, remove, wand\n", run("tab console gcexception "));
    }

    @Test
    void queryServiceAnswersAnotherPlugin() throws IOException {
        start();
        // The service is loaded through the Bukkit services manager, the way another plugin would
        // get it.
        TalleNorQuery query = Bukkit.getServicesManager().load(TalleNorQuery.class);
        World world = Bukkit.getWorld("WORLD");

        assertEquals("tallenor-use-doors", query.flagName("doors"));
        assertNull(query.flagName("no-such-family"));
        assertTrue(query.isFlagRegistered("barrels"));
        // At 0 64 0, inside town, doors is denied. Barrels has no flag set in town, so it is
        // allowed. An unknown family is also answered as allowed rather than as an error.
        assertFalse(query.isAllowed(new Location(world, 0, 64, 0), "doors"));
        assertTrue(query.isAllowed(new Location(world, 0, 64, 0), "barrels"));
        assertTrue(query.isAllowed(new Location(world, 0, 64, 0), "no-such-family"));
        // 11 64 11 lies in both vault (priority 5) and town (priority 1), and the higher priority
        // wins. 500 64 500 is outside every region, so it resolves to __global__.
        assertEquals("vault", query.resolveRegionId(new Location(world, 11, 64, 11)));
        assertEquals("__global__", query.resolveRegionId(new Location(world, 500, 64, 500)));
        assertFalse(query.hasBlockException(new Location(world, 0, 64, 0)));

        stopServer();
        // Once the server stops, the service is no longer registered.
        assertNull(Bukkit.getServicesManager().load(TalleNorQuery.class));
    }

    @Test
    void dutchClientIsAnsweredInDutchUnlessEnglishIsGranted() throws IOException {
        start();
        // A player joining with locale nl_NL is answered in Dutch. Granting tallenor.lang.en
        // switches that player to English.
        assertTrue(run("join jan nl_NL", "as jan tallenor").contains("[jan] [TalleNor] Je hebt geen toestemming om dat te doen."));
        assertTrue(run("perm jan tallenor.lang.en", "as jan tallenor").contains("[jan] [TalleNor] You do not have permission to do that."));
    }

    @Test
    void messagesFallBackFromLiveFileToBundleToDefaultLanguage() throws IOException {
        start();
        // The live English file overrides only error.no-permission. The German file exists only as
        // this live file, and de is added to the configured languages so reload accepts it.
        Files.writeString(data("lang/messages_en.yml"), "error:\n  no-permission: Nope.\n");
        Files.writeString(data("lang/messages_de.yml"), "error:\n  no-permission: Keine Berechtigung.\n");
        Path config = data("config.yml");
        Files.writeString(config, Files.readString(config).replace("  - nl\n", "  - nl\n  - de\n"));
        run("tallenor reload", "join bob", "join hans de_DE");

        assertTrue(run("as bob tallenor").contains("[bob] [TalleNor] Nope."));
        // The console message is absent from the live English file, so it comes from the bundled
        // English text.
        assertEquals("[TalleNor] Only players can do that.\n", run("tallenor where"));
        assertTrue(run("as hans tallenor").contains("[hans] [TalleNor] Keine Berechtigung."));
        // The German file has no help text, so the line falls back to the default language,
        // English.
        assertTrue(run("as hans gcexception help").contains("[hans] /gcexception wand - get the wand"));
    }
}
