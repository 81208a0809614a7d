package com.tallenor.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A single line that may be written once or per language.
 *
 * <pre>{@code
 * # One line for everyone:
 * key-name: "&eBronze key"
 *
 * # Or per language:
 * key-name:
 *   nl: "Een stuk &e+&f%count%&r."
 *   en: "A &e+&f%count%&r piece."
 * }</pre>
 */
public final class LocalizedText {

    private final String plain;
    private final Map<String, String> byLanguage;

    private LocalizedText(String plain, Map<String, String> byLanguage) {
        this.plain = plain;
        this.byLanguage = byLanguage;
    }

    /**
     * Wraps a single value that applies to every language.
     *
     * @param value the value
     * @return the text
     */
    public static LocalizedText of(String value) {
        // Null becomes "", so plain is never null in this form.
        return new LocalizedText(value == null ? "" : value, Map.of());
    }

    /**
     * Wraps a set of per-language values.
     *
     * @param values language code to value
     * @return the text
     */
    public static LocalizedText of(Map<String, String> values) {
        // An empty or null map collapses to the single-value form holding "".
        if (values == null || values.isEmpty()) {
            return of("");
        }
        Map<String, String> normalized = new LinkedHashMap<>();
        values.forEach((language, value) -> {
            // Entries with a null code or a null value are dropped. Codes are lowercased, so "EN"
            // and "en" collide and the later value wins.
            if (language != null && value != null) {
                normalized.put(language.toLowerCase(Locale.ROOT), value);
            }
        });
        // If every entry was dropped, the result is the empty single-value form, not an empty map.
        return normalized.isEmpty() ? of("") : new LocalizedText(null, Collections.unmodifiableMap(normalized));
    }

    /**
     * Reads a value at {@code key}, accepting either a string or a language map.
     *
     * @param section the section to read from
     * @param key the path
     * @param fallback used when the key is absent
     * @return the text
     */
    public static LocalizedText read(ConfigurationSection section, String key, String fallback) {
        if (section == null) {
            return of(fallback);
        }
        // The string form is checked first. A value that is neither a string nor a section, such
        // as a number, yields the fallback.
        if (section.isString(key)) {
            return of(section.getString(key, fallback));
        }
        ConfigurationSection node = section.getConfigurationSection(key);
        if (node == null) {
            return of(fallback);
        }
        // Preserve the author's order; the first language is the fallback.
        Map<String, String> values = new LinkedHashMap<>();
        for (String language : node.getKeys(false)) {
            String value = node.getString(language);
            if (value != null) {
                values.put(language.toLowerCase(Locale.ROOT), value);
            }
        }
        // A map with no string values yields the fallback rather than an empty map.
        return values.isEmpty() ? of(fallback) : new LocalizedText(null, Collections.unmodifiableMap(values));
    }

    /**
     * Whether no value is defined for any language.
     *
     * @return {@code true} when empty
     */
    public boolean isEmpty() {
        // A plain "" counts as empty, so of(null) and of("") both report true.
        return byLanguage.isEmpty() && (plain == null || plain.isEmpty());
    }

    /**
     * Returns the value for a language.
     *
     * @param language the player's language, or {@code null}
     * @param defaultLanguage the configured default
     * @return the value (empty when none is defined)
     */
    public String get(String language, String defaultLanguage) {
        // The single-value form ignores both language arguments.
        if (plain != null) {
            return plain;
        }
        String value = language == null ? null : byLanguage.get(language.toLowerCase(Locale.ROOT));
        if (value != null) {
            return value;
        }
        value = defaultLanguage == null ? null : byLanguage.get(defaultLanguage.toLowerCase(Locale.ROOT));
        if (value != null) {
            return value;
        }
        // For values {nl, en} with no match for the language or the default, the nl value is
        // returned because it was defined first. An empty map gives "".
        return byLanguage.values().stream().findFirst().orElse("");
    }
}
