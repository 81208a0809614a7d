package com.tallenor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server on a temporary folder with TalleNor loaded from the build's classes, and
 * drives it with console lines.
 */
public abstract class ServerTestBase {

    /** Regions of {@code world}: a town with denying flags, a vault and a shed inside it, and open fields. */
    protected static final String REGIONS = """
            regions:
              town:
                type: cuboid
                min: {x: -100, y: 0, z: -100}
                max: {x: 100, y: 255, z: 100}
                priority: 1
                flags: {tallenor-use-doors: deny, tallenor-place-boats: deny, tallenor-use-minecarts: deny,
                        tallenor-use-elytra: deny, tallenor-allow-pets: deny, use: allow}
              vault:
                type: cuboid
                min: {x: 10, y: 60, z: 10}
                max: {x: 12, y: 70, z: 12}
                priority: 5
                parent: town
                flags: {chest-access: deny, tallenor-chest-use-exception: allow, use: allow, tallenor-use-barrels: allow}
              shed:
                type: cuboid
                min: {x: 20, y: 60, z: 20}
                max: {x: 22, y: 70, z: 22}
                priority: 5
                flags: {chest-access: deny}
            """;

    /**
     * JUnit hands each test a fresh folder, so files written by one test never reach another.
     */
    @TempDir
    protected Path folder;

    /** Everything the server printed, boot included. */
    protected final List<String> printed = new ArrayList<>();

    /**
     * Stays null until start() is called; stopServer checks for that.
     */
    private StandInServer server;

    /** Writes the regions and boots the server. */
    protected void start() throws IOException {
        // The regions file must exist before boot so WorldGuard loads the regions of world.
        Path regions = folder.resolve("plugins/WorldGuard/worlds/world/regions.yml");
        Files.createDirectories(regions.getParent());
        Files.writeString(regions, REGIONS);
        // Every server line, boot included, lands in printed, so start-up messages can be asserted
        // after start returns.
        server = StandInServer.start(folder.toFile(), getClass().getClassLoader(), printed::add);
    }

    /** Runs console lines and returns what they printed, one line each. */
    protected String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            // Each printed line ends with its own newline, so even a single-line result is
            // expected as "text\n".
            server.run(line).forEach(printedLine -> out.append(printedLine).append('\n'));
        }
        return out.toString();
    }

    /** A file in TalleNor's data folder. */
    protected Path data(String name) {
        // data("") is the data folder itself. Tests create it so they can write config before
        // start.
        return folder.resolve("plugins/TalleNor").resolve(name);
    }

    @AfterEach
    void stopServer() {
        // Covers tests that never call start or fail before it.
        if (server != null) {
            server.stop();
        }
    }
}
