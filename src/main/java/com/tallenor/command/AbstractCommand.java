package com.tallenor.command;

import com.tallenor.TalleNorPlugin;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;
import org.jetbrains.annotations.NotNull;

/**
 * Base for TalleNor commands. Unifies error handling so every command reports the same way, and
 * keeps executor, registration and tab-completion in one object.
 *
 * <p>A failure thrown as {@link CommandException} is translated into a localized message.
 */
public abstract class AbstractCommand implements CommandExecutor, TabCompleter {

    protected final TalleNorPlugin plugin;

    protected AbstractCommand(TalleNorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Registers this command on the named entry from {@code plugin.yml}.
     *
     * <p>Skipped with a warning rather than thrown when the entry is missing.
     */
    public void register(String name) {
        // getCommand returns null for a name plugin.yml does not declare.
        PluginCommand command = plugin.getCommand(name);
        if (command == null) {
            plugin.getLogger().log(Level.WARNING,
                    "Command '" + name + "' is not declared in plugin.yml; skipping registration.");
            return;
        }
        command.setExecutor(this);
        command.setTabCompleter(this);
    }

    @Override
    public final boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                                   @NotNull String label, @NotNull String[] args) {
        // Only CommandException is turned into a message; any other exception propagates to the
        // server.
        try {
            run(sender, label, args);
        } catch (CommandException e) {
            plugin.messages().send(sender, e.messageKey(), e.placeholders());
        }
        // Always returning true stops Bukkit from printing the plugin.yml usage text, because
        // errors are already reported through messages.
        return true;
    }

    @Override
    public final List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                            @NotNull String alias, @NotNull String[] args) {
        List<String> raw = complete(sender, args);
        // A subclass may return null, which is treated as no suggestions.
        if (raw == null || raw.isEmpty()) {
            return List.of();
        }
        // Only the last argument is matched, as a case-insensitive prefix. For example, "St" keeps
        // "status". Results are deduplicated and sorted.
        String current = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        return raw.stream()
                .filter(s -> s.toLowerCase(Locale.ROOT).startsWith(current))
                .distinct()
                .sorted()
                .toList();
    }

    /**
     * Executes the command. May throw {@link CommandException} with a message key to show to the
     * sender.
     */
    protected abstract void run(CommandSender sender, String label, String[] args) throws CommandException;

    /** Completes command arguments. Default: none. */
    protected List<String> complete(CommandSender sender, String[] args) {
        return List.of();
    }

    // --- guards ------------------------------------------------------------------------------

    protected Player requirePlayer(CommandSender sender) throws CommandException {
        if (sender instanceof Player player) {
            return player;
        }
        throw new CommandException("error.players-only");
    }

    protected void requirePermission(CommandSender sender, String node) throws CommandException {
        if (!sender.hasPermission(node)) {
            throw new CommandException("error.no-permission");
        }
    }

    /**
     * Any one node is enough. Called with no nodes, this always throws.
     */
    protected void requireAnyPermission(CommandSender sender, String... nodes) throws CommandException {
        for (String node : nodes) {
            if (sender.hasPermission(node)) {
                return;
            }
        }
        throw new CommandException("error.no-permission");
    }

    /**
     * Surrounding spaces are trimmed, so " 12 " parses as 12. Null input, non-numbers and values
     * outside int range such as "3000000000" all become invalid-number.
     */
    protected int parseInt(String input) throws CommandException {
        try {
            return Integer.parseInt(input.trim());
        } catch (RuntimeException e) {
            throw new CommandException("error.invalid-number", Map.of("input", String.valueOf(input)));
        }
    }

    /** Loaded world names, for completion and lookup. */
    protected List<String> worldNames() {
        // Only worlds currently loaded are listed.
        return plugin.getServer().getWorlds().stream().map(WorldInfo::getName).toList();
    }
}
