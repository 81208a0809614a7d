/*
 * Drives a simulated server through text commands and compares the printed output. The tests show
 * how the town region's flags cancel door clicks, boat placing, minecart riding and use, gliding
 * and pet spawns. Each test calls start() before any run(). run returns the server's output for
 * its commands: chat lines tagged with the player, then the outcome line of the event.
 */
package com.tallenor.modules.flags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallenor.ServerTestBase;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** The interaction, vehicle, elytra and pet flags, as the town region sets them. */
class FlagJobsTest extends ServerTestBase {

    /**
     * These are the outcome lines a block click prints; item use stays denied in both, and only
     * block use changes when a click is let through.
     */
    private static final String DENIED = "block use: denied, item use: denied\n";
    private static final String ALLOWED = "block use: allowed, item use: denied\n";

    @Test
    void deniedDoorIsRefusedUnlessBypassedOrExcepted() throws IOException {
        start();
        // Bob gets the global bypass and carol only the doors bypass; alice and dave get neither.
        run("setblock world 0 64 2 OAK_DOOR", "join alice", "join bob", "join carol", "join dave",
                "perm bob tallenor.bypass", "perm carol tallenor.flag.doors.bypass");

        // Alice clicks the door's upper half at y 65, while the door was set at y 64, and is still
        // refused with a message.
        assertEquals("[alice] [TalleNor] This region does not allow doors.\n" + DENIED, run("click alice right 0 65 2"));
        assertEquals(ALLOWED, run("click bob right 0 64 2"));
        assertEquals(ALLOWED, run("click carol right 0 64 2"));
        // A left click is not treated as door use, so dave's punch passes block use.
        assertTrue(run("click dave left 0 64 2").startsWith("block use: allowed"));

        run("perm bob tallenor.admin", "perm bob tallenor.wand", "as bob gcexception wand", "click bob right 0 64 2");
        // Dave has no bypass, yet his click on the upper half is allowed, so the exception bob
        // made with the wand on the lower half covers the whole door.
        assertEquals(ALLOWED, run("click dave right 0 65 2"));
    }

    @Test
    void boatPlacingAndMinecartUseAreDenied() throws IOException {
        start();
        run("join alice", "join bob", "join carol", "join dave", "hold alice OAK_BOAT");
        // Right-clicking the ground at y 63 with a boat in hand is refused as boat placing.
        assertEquals("[alice] [TalleNor] This region does not allow boat placing.\n" + DENIED,
                run("click alice right 5 63 5"));

        // The spawn command prints "spawned MINECART" followed by an id; stripping the prefix
        // leaves the id that ride and use take.
        String minecart = run("spawn world 5 64 5 MINECART NATURAL").replace("spawned MINECART ", "").trim();
        assertEquals("[bob] [TalleNor] This region does not allow minecarts.\nride: cancelled\n", run("ride bob " + minecart));
        assertEquals("[carol] [TalleNor] This region does not allow minecarts.\nuse: cancelled\n", run("use carol " + minecart));
        String chestMinecart = run("spawn world 7 64 5 CHEST_MINECART NATURAL").replace("spawned CHEST_MINECART ", "").trim();
        // Using a chest minecart is cancelled as well, but no message is printed this time.
        assertEquals("use: cancelled\n", run("use carol " + chestMinecart));

        String boat = run("spawn world 6 64 5 OAK_BOAT NATURAL").replace("spawned OAK_BOAT ", "").trim();
        // Only boat placing is denied, so dave may still ride a boat that already exists.
        assertEquals("ride: allowed\n", run("ride dave " + boat));
    }

    @Test
    void glidingIsCancelledWhereElytraAreDenied() throws IOException {
        start();
        // The join line is removed so that only the elytra denial and the cancelled glide remain.
        assertEquals("[alice] [TalleNor] This region does not allow elytra.\nglide: cancelled\n", run("join alice", "glide alice")
                .replace("alice joined\n", ""));
        // At 500, 80, 500 the glide is allowed, so the denial holds only inside the region; the
        // teleport's report line is stripped first.
        assertEquals("glide: allowed\n", run("tp alice world 500 80 500", "glide alice").replaceFirst("alice is at .*\n", ""));
    }

    @Test
    void petSpawnsForConfiguredReasonsAndTamedMobsAreDenied() throws IOException {
        start();
        // A wolf spawned for reason CUSTOM is cancelled, and so is a natural spawn that is already
        // tamed.
        assertEquals("spawn cancelled\n", run("spawn world 1 64 1 WOLF CUSTOM"));
        assertEquals("spawn cancelled\n", run("spawn world 1 64 1 WOLF NATURAL tamed"));
        assertTrue(run("spawn world 1 64 1 WOLF NATURAL").startsWith("spawned WOLF "));
        // Even a spawn-egg wolf passes at 500, 64, 500, outside the denying region.
        assertTrue(run("spawn world 500 64 500 WOLF SPAWNER_EGG").startsWith("spawned WOLF "));
    }
}
