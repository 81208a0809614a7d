package com.tallenor.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A block of text that may be written once or per language.
 *
 * <pre>{@code
 * # A single list — used for every language.
 * lines:
 *   - first line
 *
 * # Per-language lines — each list is its own block, never merged.
 * lines:
 *   nl:
 *     - Je hebt de sleutel gekregen.
 *   en:
 *     - You received the key.
 * }</pre>
 *
 * <p>A bare list applies to everyone, while a map picks the block matching the player's language,
 * then the default language, and falls back to the first one defined.
 */
public final class LocalizedLines {

    private static final LocalizedLines EMPTY = new LocalizedLines(List.of(), Map.of());

    /**
     * Exactly one form is in use: a non-null plain list means the bare-list form, and a null one
     * means the language map.
     */
    private final List<String> plain;
    private final Map<String, List<String>> byLanguage;

    private LocalizedLines(List<String> plain, Map<String, List<String>> byLanguage) {
        this.plain = plain;
        this.byLanguage = byLanguage;
    }

    /**
     * Returns an empty block.
     *
     * @return empty lines
     */
    public static LocalizedLines empty() {
        return EMPTY;
    }

    /**
     * Wraps a fixed list that applies to every language.
     *
     * @param lines the lines
     * @return the block
     */
    public static LocalizedLines of(List<String> lines) {
        // A null or empty list returns the shared EMPTY instance. The list is copied, so it can no
        // longer change.
        return lines == null || lines.isEmpty() ? EMPTY : new LocalizedLines(List.copyOf(lines), Map.of());
    }

    /**
     * Reads a block at {@code key}, accepting either a list or a language map.
     *
     * @param section the section to read from
     * @param key the path
     * @return the block, or {@link #empty()}
     */
    public static LocalizedLines read(ConfigurationSection section, String key) {
        if (section == null) {
            return EMPTY;
        }
        // A list is checked before a map, so a bare list at the key always wins.
        if (section.isList(key)) {
            return of(section.getStringList(key));
        }
        ConfigurationSection node = section.getConfigurationSection(key);
        if (node == null) {
            return EMPTY;
        }
        // Preserve the author's order; the first language is the fallback.
        Map<String, List<String>> values = new LinkedHashMap<>();
        // Codes are lowercased and empty lists are dropped. Two keys that differ only in case
        // collapse to the later one.
        for (String language : node.getKeys(false)) {
            List<String> lines = node.getStringList(language);
            if (!lines.isEmpty()) {
                values.put(language.toLowerCase(Locale.ROOT), List.copyOf(lines));
            }
        }
        // The plain list is null here to mark map mode.
        return values.isEmpty() ? EMPTY : new LocalizedLines(null, Collections.unmodifiableMap(values));
    }

    /**
     * Whether the block holds no lines in any language.
     *
     * @return {@code true} if nothing is defined
     */
    public boolean isEmpty() {
        // EMPTY has an empty plain list, not a null one, so it reports empty through the first
        // test.
        return (plain == null || plain.isEmpty()) && byLanguage.isEmpty();
    }

    /**
     * Returns the block for a language.
     *
     * @param language the player's language, or {@code null}
     * @param defaultLanguage the configured default
     * @return the lines to show (empty when none apply)
     */
    public List<String> get(String language, String defaultLanguage) {
        // The bare-list form ignores both language arguments.
        if (plain != null) {
            return plain;
        }
        List<String> value = language == null ? null : byLanguage.get(language.toLowerCase(Locale.ROOT));
        if (value != null) {
            return value;
        }
        value = defaultLanguage == null ? null : byLanguage.get(defaultLanguage.toLowerCase(Locale.ROOT));
        if (value != null) {
            return value;
        }
        // For blocks {nl, en}, language "de" and default "fr", the nl lines are returned because
        // nl was defined first.
        return byLanguage.values().stream().findFirst().orElseGet(() -> new ArrayList<>(0));
    }
}
