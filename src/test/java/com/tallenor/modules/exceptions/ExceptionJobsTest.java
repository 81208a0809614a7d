/*
 * Covers /gcexception, clicks with the wand, the override that lifts a WorldGuard denial on a
 * marked block, and the loading of exceptions.yml. The admin() helper boots the server and places
 * an admin holding the wand in the vault. Replies to that player are compared with the ADMIN
 * prefix.
 */
package com.tallenor.modules.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallenor.ServerTestBase;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** {@code /gcexception}, the wand, the exception override and the exception file. */
class ExceptionJobsTest extends ServerTestBase {

    private static final String ADMIN = "[alice] [TalleNor] ";

    /** Alice, an admin holding the wand, stands in the vault looking at 11 65 12. */
    private void admin() throws IOException {
        start();
        // The trailing two numbers set the player's facing. A later teleport with other angles
        // changes the targeted block.
        run("join alice", "perm alice tallenor.admin", "perm alice tallenor.wand", "tp alice world 11 64 10 0 0");
    }

    @Test
    void gcexceptionGivesTheWandAndAddsExplainsAndRemoves() throws IOException {
        admin();
        run("join bob", "perm bob tallenor.wand", "setblock world 11 65 12 CHEST");
        // A player with only tallenor.wand is refused add, which needs tallenor.admin.
        assertTrue(run("as bob gcexception add").contains("[bob] [TalleNor] You do not have permission to do that."));
        assertEquals(ADMIN + "You received the exception wand.\n", run("as alice gcexception wand"));
        assertTrue(run("as alice gcexception").startsWith("[alice] Block exceptions let a protected door"));

        // add, info and remove act on the block the admin is looking at, 11 65 12.
        assertEquals(ADMIN + "Marked CHEST at 11 65 12 in vault.\n", run("as alice gcexception add"));
        assertEquals(ADMIN + "CHEST world:11:65:12 is marked in vault.\n" + ADMIN + "A WorldGuard denial on this block is lifted.\n",
                run("as alice gcexception info"));
        assertEquals(ADMIN + "Unmarked CHEST at 11 65 12.\n", run("as alice gcexception remove"));
        assertEquals(ADMIN + "CHEST at 11 65 12 is not marked (scope vault).\n" + ADMIN
                + "No exception applies here, so nothing is lifted.\n", run("as alice gcexception info"));
        // Turning the view aims at a block that cannot carry an exception.
        assertEquals(ADMIN + "That block cannot carry an exception.\n", run("tp alice world 11 64 10 0 -90", "as alice gcexception add")
                .replaceFirst("alice is at .*\n", ""));
    }

    @Test
    void wandMarksBothHalvesAsOneAndReportsAndRemoves() throws IOException {
        admin();
        run("as alice gcexception wand", "setblock world 0 64 2 OAK_DOOR", "setblock world 30 64 30 CHEST",
                "setblock world 31 64 30 CHEST", "setblock world 40 64 40 OAK_TRAPDOOR top");

        // Clicking the door's top half marks its bottom half, so clicking 0 64 2 reports it
        // already marked.
        assertTrue(run("click alice right 0 65 2").startsWith(ADMIN + "Marked OAK_DOOR at 0 65 2 in town.\n"));
        assertTrue(run("click alice right 0 64 2").startsWith(ADMIN + "OAK_DOOR at 0 64 2 is already marked.\n"));
        assertTrue(run("click alice right 31 64 30").startsWith(ADMIN + "Marked CHEST at 31 64 30 in town.\n"));
        // The double chest is keyed by the side with the lower x, 30 64 30. Clicking either side
        // finds the same exception, and a left click reports it.
        assertTrue(run("click alice right 30 64 30").startsWith(ADMIN + "CHEST at 30 64 30 is already marked.\n"));
        assertTrue(run("click alice left 31 64 30").startsWith(ADMIN + "CHEST world:30:64:30 is marked in town.\n"));
        run("click alice right 40 64 40");
        String saved = Files.readString(data("exceptions.yml"));
        // The trapdoor set with top is stored at its own position, since only two-block-high
        // blocks shift down.
        assertTrue(saved.contains("world:0:64:2") && saved.contains("world:40:64:40"), saved);

        // Sneaking while right-clicking unmarks the block.
        assertTrue(run("sneak alice on", "click alice right 31 64 30").contains(ADMIN + "Unmarked CHEST at 31 64 30.\n"));
        run("setblock world 1 64 1 STONE");
        assertTrue(run("click alice right 1 64 1").startsWith(ADMIN + "That block cannot carry an exception.\n"));
    }

    @Test
    void exceptionLiftsWorldGuardsDenialOnlyWhereTheRegionOptsIn() throws IOException {
        admin();
        run("as alice gcexception wand", "setblock world 11 64 11 CHEST", "setblock world 21 64 21 CHEST",
                "setblock world 12 64 12 CHEST", "click alice right 11 64 11", "click alice right 21 64 21", "join bob");

        // The vault opts in through tallenor-chest-use-exception, so only the marked chest there
        // has block use lifted. The shed chest is marked but its region does not opt in, and 12 64
        // 12 in the vault is unmarked. Item use stays denied in every case.
        assertEquals("block use: allowed, item use: denied\n", run("click bob right 11 64 11"));
        assertEquals("block use: denied, item use: denied\n", run("click bob right 21 64 21"));
        assertEquals("block use: denied, item use: denied\n", run("click bob right 12 64 12"));
    }

    @Test
    void unreadableAndUnscopedEntriesAreSkippedAtLoad() throws IOException {
        Files.createDirectories(data(""));
        // The four rows cover a key with a scope, separate world/x/y/z fields with a quoted y, a
        // key without a scope, and an unreadable key.
        Files.writeString(data("exceptions.yml"), """
                exceptions:
                - {key: 'world:1:64:1', scope: town}
                - {world: World, x: 5, y: '64', z: 5, scope: town}
                - {key: 'world:2:64:2'}
                - {key: broken, x: 1}
                """);
        start();
        assertTrue(printed.stream().anyMatch(line -> line.contains("Skipping exception 'world:2:64:2' in exceptions.yml: no scope.")));
        assertTrue(printed.stream().anyMatch(line -> line.contains("Skipping unreadable entry in exceptions.yml")));
        // Two entries load. The field-form row is keyed with the lower-cased world name.
        assertTrue(run("tallenor status").contains("Block exceptions: 2\n"));
        // That row has no material, which leaves an empty gap between key and scope.
        assertTrue(run("tallenor exceptions").contains("- world:5:64:5  in town\n"));
    }
}
