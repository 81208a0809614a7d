package com.tallenor.config;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Resolves a {@code lang/messages_<code>.yml} bundle for a player.
 *
 * <p>Selection order, highest priority first:
 * <ol>
 *   <li>The {@code tallenor.lang.<code>} permission — an operator's explicit choice wins.</li>
 *   <li>The player's client locale, when {@code use-client-locale} is on.</li>
 *   <li>The default language from {@code config.yml}.</li>
 * </ol>
 *
 * <p>The client locale is the automatic path: a Dutch client sees Dutch text and an English one
 * sees English with no permission set and no command run. The permission path is for forcing a
 * language the client does not report.
 */
public final class LanguageService {

    private List<String> languages = List.of("en");
    private String defaultLanguage = "en";
    private boolean useClientLocale = true;

    /** Loads the supported languages and selection behaviour from configuration. */
    public void load(List<String> languages, String defaultLanguage, boolean useClientLocale) {
        // A null or empty list falls back to just en. The list is copied, so later changes to the
        // caller's list have no effect.
        this.languages = languages == null || languages.isEmpty() ? List.of("en") : List.copyOf(languages);
        // A blank default falls back to the first configured language. The default is not checked
        // against that list.
        this.defaultLanguage = normalize(defaultLanguage, this.languages.getFirst());
        this.useClientLocale = useClientLocale;
    }

    /**
     * The configured language codes.
     *
     * @return the supported languages
     */
    public List<String> languages() {
        return languages;
    }

    /**
     * The language used when nothing else applies.
     *
     * @return the default language code
     */
    public String defaultLanguage() {
        return defaultLanguage;
    }

    /**
     * Whether the given language code is among the configured languages.
     *
     * @param code the code to test
     * @return {@code true} if supported
     */
    public boolean isSupported(String code) {
        // The candidate is lowercased but the configured codes are compared as written, so only
        // lowercase configured codes can match.
        return code != null && languages.contains(code.toLowerCase(Locale.ROOT));
    }

    /**
     * Picks the language to use for the given sender.
     *
     * @param sender the command sender (players get their client locale; others the default)
     * @return the resolved language code
     */
    public String codeFor(CommandSender sender) {
        if (sender instanceof Player player) {
            // 1. A permission always wins.
            for (String lang : languages) {
                if (player.hasPermission("tallenor.lang." + lang)) {
                    return lang;
                }
            }
            // 2. The player's client language, when it is supported.
            if (useClientLocale) {
                // Only the language part of the locale is used, so nl_BE and nl_NL both give "nl".
                String client = player.locale().getLanguage().toLowerCase(Locale.ROOT);
                if (isSupported(client)) {
                    return client;
                }
            }
        }
        // 3. Everything else — the console, and players on an unsupported locale.
        return defaultLanguage;
    }

    private String normalize(String code, String fallback) {
        return code == null || code.isBlank() ? fallback : code.trim().toLowerCase(Locale.ROOT);
    }
}
