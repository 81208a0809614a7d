/*
 * Loads one YAML document into a field and checks how LocalizedText and LocalizedLines pick a
 * value: the requested language, then the default, then the first entry written.
 */
package com.tallenor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Per-language text and lines: the player's language, then the default, then the first one written. */
class LocalizedTest {

    /**
     * The name map uses an upper-case NL key that is still found for nl, so language keys match
     * case-insensitively. The en lore entry is an empty list.
     */
    private final YamlConfiguration config = YamlConfiguration.loadConfiguration(new StringReader("""
            plain: Hello
            name: {NL: Hallo, de: Guten Tag, en: Hello}
            lines: [one, two]
            lore:
              nl: [een]
              de: [eins]
              en: []
            """));

    @Test
    void textPicksLanguageThenDefaultThenFirst() {
        LocalizedText name = LocalizedText.read(config, "name", "x");
        assertEquals("Hallo", name.get("nl", "en"));
        assertEquals("Hello", name.get("fr", "en"));
        // With a null language and a default fr that is absent, the first entry written, NL,
        // supplies Hallo.
        assertEquals("Hallo", name.get(null, "fr"));
        // A plain string serves every language, and a missing path yields the fallback x.
        assertEquals("Hello", LocalizedText.read(config, "plain", "x").get("nl", "en"));
        assertEquals("x", LocalizedText.read(config, "missing", "x").get("nl", "en"));
    }

    @Test
    void linesPickOneWholeBlockAndSkipEmptyOnes() {
        LocalizedLines lore = LocalizedLines.read(config, "lore");
        assertEquals(List.of("eins"), lore.get("de", "nl"));
        // Both en and the en default are empty, so the first non-empty block, nl, is returned
        // whole.
        assertEquals(List.of("een"), lore.get("en", "en"));
        assertEquals(List.of("one", "two"), LocalizedLines.read(config, "lines").get("nl", "en"));
        assertTrue(LocalizedLines.read(config, "missing").isEmpty());
    }
}
