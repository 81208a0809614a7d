package com.tallenor.config;

import com.tallenor.util.Text;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * The language-aware source of player-facing text.
 *
 * <p>Messages come from {@code lang/messages_<code>.yml}; the language a player sees is decided by
 * the {@link LanguageResolver} installed with {@link #setLanguageResolver}. Keeping that lookup
 * behind an interface holds the player-data and permission concerns out of this class.
 *
 * <p>Language files are resolved over the copies bundled in the jar: the live file wins where it
 * defines a key, the bundle supplies it otherwise, and after that the default language is tried.
 *
 * <p>Text is resolved every time it is asked for, not cached.
 */
public final class Messages {

    private final Plugin plugin;
    private final String defaultLanguage;
    /**
     * There is an entry for every loaded code, even when its file is absent, so languageCode
     * accepts any configured code.
     */
    private final Map<String, YamlConfiguration> live = new HashMap<>();
    private final Map<String, YamlConfiguration> bundled = new HashMap<>();
    /**
     * Until a resolver is installed, every code is null and every viewer gets the default
     * language.
     */
    private LanguageResolver languageResolver = sender -> null;
    private String prefix = "";

    public Messages(Plugin plugin, String defaultLanguage) {
        this.plugin = plugin;
        // A null or blank default becomes en. It never changes afterwards, including across
        // reloads.
        this.defaultLanguage = defaultLanguage == null || defaultLanguage.isBlank()
                ? "en" : defaultLanguage;
    }

    /**
     * Installs the resolver used to pick each viewer's language.
     *
     * <p>Until this is set every viewer gets the default language.
     *
     * @param resolver maps a command sender to a language code, possibly {@code null}
     */
    public void setLanguageResolver(LanguageResolver resolver) {
        // Passing null keeps the resolver already installed.
        if (resolver != null) {
            this.languageResolver = resolver;
        }
    }

    /**
     * Loads every language file listed in configuration.
     *
     * @param languages the language codes to load (for example {@code en}, {@code nl})
     */
    public void load(List<String> languages) {
        // Both maps are cleared first, so a language removed from the configuration stops
        // resolving after a reload.
        live.clear();
        bundled.clear();
        for (String code : languages) {
            live.put(code, loadLive(code));
            YamlConfiguration bundle = loadBundled(code);
            if (bundle != null) {
                bundled.put(code, bundle);
            }
        }
        // The prefix comes from the default language only, so every viewer sees the same prefix.
        // It changes only when load runs again.
        String loaded = raw(defaultLanguage, "prefix");
        // A missing prefix key yields "". A real prefix that starts with "missing:" would be
        // blanked as well.
        this.prefix = loaded.startsWith("missing:") ? "" : loaded;
    }

    /**
     * The language codes that were loaded.
     *
     * @return the loaded language codes
     */
    public List<String> loadedLanguages() {
        return List.copyOf(live.keySet());
    }

    /**
     * The language used when a viewer has none of their own.
     *
     * @return the default language code
     */
    public String defaultLanguage() {
        return defaultLanguage;
    }

    private YamlConfiguration loadLive(String code) {
        return YamlConfiguration.loadConfiguration(
                new File(plugin.getDataFolder(), "lang/messages_" + code + ".yml"));
    }

    /** The copy that ships in the jar, used to fill in keys a live file is missing. */
    private YamlConfiguration loadBundled(String code) {
        try (InputStream in = plugin.getResource("lang/messages_" + code + ".yml")) {
            // No bundled copy means the live file is the only source for this code.
            if (in == null) {
                return null;
            }
            return YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception ignored) {
            // A broken bundle must never take message rendering down with it.
            return null;
        }
    }

    /**
     * The language used for the given sender.
     *
     * @param sender the viewer
     * @return the resolved language code
     */
    public String languageOf(CommandSender sender) {
        return languageCode(sender);
    }

    private String languageCode(CommandSender sender) {
        String code = languageResolver.codeFor(sender);
        // The resolver's choice is used only if that code was loaded. Otherwise the viewer gets
        // the default language.
        return code != null && (live.containsKey(code) || bundled.containsKey(code))
                ? code : defaultLanguage;
    }

    /**
     * Returns the raw message for the viewer's language, resolved as {@link #raw(String, String)}
     * does.
     *
     * @param sender the viewer
     * @param path the message key
     * @return the raw message text
     */
    public String raw(CommandSender sender, String path) {
        return raw(languageCode(sender), path);
    }

    /**
     * Returns the raw message for a language code.
     *
     * <p>Resolution order: the live file, the bundled file, the default language, then
     * {@code missing:<path>}.
     */
    public String raw(String code, String path) {
        YamlConfiguration config = live.get(code);
        if (config != null && config.isString(path)) {
            return config.getString(path);
        }
        YamlConfiguration shipped = bundled.get(code);
        if (shipped != null && shipped.isString(path)) {
            return shipped.getString(path);
        }
        // For example, a key missing from both the live and bundled nl files is looked up in the
        // default language. The recursion stops at the default language.
        if (!code.equals(defaultLanguage)) {
            return raw(defaultLanguage, path);
        }
        // This sentinel is what has() and the prefix loading test for. It is also what a viewer
        // sees for an undefined key.
        return "missing:" + path;
    }

    /**
     * A raw message that may span several lines, resolved the way {@link #raw} resolves a string.
     *
     * <p>The whole list comes from the first source that defines it; an empty list when none does.
     */
    private List<String> rawList(String code, String path) {
        // The whole list comes from one source with no line-by-line merging. A plain string at the
        // path does not count as a list.
        YamlConfiguration config = live.get(code);
        if (config != null && config.isList(path)) {
            return config.getStringList(path);
        }
        YamlConfiguration shipped = bundled.get(code);
        if (shipped != null && shipped.isList(path)) {
            return shipped.getStringList(path);
        }
        if (!code.equals(defaultLanguage)) {
            return rawList(defaultLanguage, path);
        }
        // An empty list makes sendList send nothing.
        return List.of();
    }

    /**
     * Whether the message exists for this viewer, live or bundled.
     *
     * @param sender the viewer
     * @param path the message key
     * @return {@code true} if a real message backs the key
     */
    public boolean has(CommandSender sender, String path) {
        // This depends on the missing: sentinel returned by raw.
        return !raw(sender, path).startsWith("missing:");
    }

    /**
     * Returns the rendered (un-prefixed) message text.
     *
     * @param sender the viewer
     * @param path the message key
     * @return the rendered text
     */
    public String text(CommandSender sender, String path) {
        return text(sender, path, Map.of());
    }

    /**
     * Returns the rendered (un-prefixed) message text with placeholders applied.
     *
     * @param sender the viewer
     * @param path the message key
     * @param placeholders placeholder values
     * @return the rendered text
     */
    public String text(CommandSender sender, String path, Map<String, String> placeholders) {
        // Placeholders are applied after resolution, so a missing key still renders its sentinel
        // text.
        return Text.replace(raw(languageCode(sender), path), placeholders);
    }

    /**
     * Returns a rendered multi-line message.
     *
     * @param sender the viewer
     * @param path the message key
     * @return the rendered lines
     */
    public List<String> lines(CommandSender sender, String path) {
        return lines(sender, path, Map.of());
    }

    /**
     * Returns a rendered multi-line message with placeholders applied.
     *
     * @param sender the viewer
     * @param path the message key
     * @param placeholders placeholder values
     * @return the rendered lines
     */
    public List<String> lines(CommandSender sender, String path, Map<String, String> placeholders) {
        List<String> source = rawList(languageCode(sender), path);
        List<String> result = new ArrayList<>(source.size());
        for (String line : source) {
            result.add(Text.replace(line, placeholders));
        }
        return result;
    }

    /**
     * Returns a prefixed, fully rendered component for chat.
     *
     * @param sender the viewer
     * @param path the message key
     * @return the prefixed message component
     */
    public Component get(CommandSender sender, String path) {
        return get(sender, path, Map.of());
    }

    /**
     * Returns a prefixed, rendered component with placeholders for chat.
     *
     * @param sender the viewer
     * @param path the message key
     * @param placeholders placeholder values
     * @return the prefixed message component
     */
    public Component get(CommandSender sender, String path, Map<String, String> placeholders) {
        // The prefix and the text are joined into one string before conversion, so formatting left
        // open in the prefix carries into the message.
        return Text.component(prefix + text(sender, path, placeholders));
    }

    /**
     * Returns a rendered component without the prefix (for action bars, lists and lore).
     *
     * @param sender the viewer
     * @param path the message key
     * @param placeholders placeholder values
     * @return the message component
     */
    public Component bare(CommandSender sender, String path, Map<String, String> placeholders) {
        return Text.component(text(sender, path, placeholders));
    }

    /**
     * Sends a chat message to a sender.
     *
     * @param sender the recipient
     * @param path the message key
     */
    public void send(CommandSender sender, String path) {
        sender.sendMessage(get(sender, path));
    }

    /**
     * Sends a placeholder-rendered chat message to a sender.
     *
     * @param sender the recipient
     * @param path the message key
     * @param placeholders placeholder values
     */
    public void send(CommandSender sender, String path, Map<String, String> placeholders) {
        sender.sendMessage(get(sender, path, placeholders));
    }

    /**
     * Sends a rendered prefixless chat message built from a message key.
     *
     * @param sender the recipient
     * @param path the message key
     * @param placeholders placeholder values
     */
    public void sendBare(CommandSender sender, String path, Map<String, String> placeholders) {
        sender.sendMessage(bare(sender, path, placeholders));
    }

    /**
     * Sends each rendered line of a multi-line message to a sender.
     *
     * @param sender the recipient
     * @param path the message key
     * @param placeholders placeholder values
     */
    public void sendList(CommandSender sender, String path, Map<String, String> placeholders) {
        for (String line : lines(sender, path, placeholders)) {
            // List lines are sent without the prefix.
            sender.sendMessage(Text.component(line));
        }
    }

    /**
     * Action bars never carry the chat prefix.
     */
    public void actionBar(Player player, String path, Map<String, String> placeholders) {
        player.sendActionBar(bare(player, path, placeholders));
    }

    public String prefix() {
        return prefix;
    }

    /**
     * Resolves a command sender to a message-language code.
     *
     * <p>The check order (explicit permission, client locale, default) is TalleNor's policy, so
     * it stays outside this class.
     */
    @FunctionalInterface
    public interface LanguageResolver {

        /**
         * The language code for the sender.
         *
         * @param sender the command sender
         * @return a supported language code, or {@code null} to fall back to the default
         */
        String codeFor(CommandSender sender);
    }
}
