/*
 * Runs the admin-only /tallenor command. It checks the admin permission first, then routes the
 * first argument to a built-in status or reload action, or to the AdminCommands service taken from
 * the plugin's service registry. When that service is not registered, the admin subcommands fail
 * with a CommandException, which the base class turns into a chat message. Tab completion follows
 * the same split: admin subcommands are offered only while the service is present, and later words
 * are handed to it.
 */
package com.tallenor;

import com.tallenor.command.AbstractCommand;
import com.tallenor.command.CommandException;
import com.tallenor.modules.admin.AdminCommands;
import com.tallenor.modules.exceptions.ExceptionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;

/** The single {@code /tallenor} entry point; most subcommands are handled by {@link AdminCommands}. */
public final class TalleNorCommand extends AbstractCommand {

    public TalleNorCommand(TalleNorPlugin plugin) {
        super(plugin);
    }

    @Override
    protected void run(CommandSender sender, String label, String[] args) throws CommandException {
        // The permission is checked before the arguments, so a sender without it gets the
        // no-permission message even for a bare /tallenor.
        requirePermission(sender, TalleNorPlugin.PERMISSION_ADMIN);
        if (args.length == 0) {
            plugin.messages().sendList(sender, "core.usage", Map.of());
            return;
        }
        // Lowercasing with Locale.ROOT lets "STATUS" or "Reload" match no matter what locale the
        // server runs in.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "status" -> status(sender);
            case "reload" -> {
                plugin.reloadEverything();
                plugin.messages().send(sender, "core.reloaded");
                plugin.messages().send(sender, "core.reload-flags-note");
            }
            // The receiver admin(sender) is evaluated before requirePlayer, so the console gets
            // admin-module-off when the module is off and players-only when it is on.
            case "where" -> admin(sender).where(requirePlayer(sender));
            case "flags" -> admin(sender).flags(sender);
            // The full argument array, including args[0], is passed on, so the admin handler sees
            // the subcommand word too.
            case "exceptions" -> admin(sender).exceptions(sender, args);
            case "sync" -> admin(sender).sync(sender, args);
            // An unknown subcommand shows the same usage list as an empty command.
            default -> plugin.messages().sendList(sender, "core.usage", Map.of());
        }
    }

    /**
     * The lookup happens on every call rather than being cached, so it reflects whether the admin
     * module is running right now.
     */
    private AdminCommands admin(CommandSender sender) throws CommandException {
        return plugin.services().get(AdminCommands.class)
                .orElseThrow(() -> new CommandException("core.admin-module-off"));
    }

    private void status(CommandSender sender) {
        plugin.messages().send(sender, "core.status-header", Map.of("version", plugin.getPluginMeta().getVersion()));
        // Each registered module gets one line, rendered with the on or off key according to its
        // current state.
        for (String id : plugin.modules().registeredIds()) {
            plugin.messages().sendBare(sender,
                    plugin.modules().isActive(id) ? "core.status-module-on" : "core.status-module-off",
                    Map.of("module", id));
        }
        plugin.messages().sendBare(sender, "core.status-flags", Map.of(
                "usable", String.valueOf(plugin.registeredFlags().usableCount()),
                "failed", String.valueOf(plugin.registeredFlags().failures().size()),
                "prefix", plugin.flagSettings().prefix()));
        // The exceptions line appears only while an ExceptionService is registered.
        plugin.services().get(ExceptionService.class).ifPresent(service ->
                plugin.messages().sendBare(sender, "core.status-exceptions",
                        Map.of("count", String.valueOf(service.count()))));
        plugin.messages().sendBare(sender, "core.status-languages",
                Map.of("languages", String.join(", ", plugin.languages().languages())));
    }

    @Override
    protected List<String> complete(CommandSender sender, String[] args) {
        // Senders without the admin permission get no suggestions, which matches run rejecting
        // them.
        if (!sender.hasPermission(TalleNorPlugin.PERMISSION_ADMIN)) {
            return List.of();
        }
        // While the first word is being typed, this returns every candidate, and the base class's
        // onTabComplete filters them by the typed prefix.
        if (args.length <= 1) {
            List<String> base = new ArrayList<>(List.of("status", "reload"));
            if (plugin.services().get(AdminCommands.class).isPresent()) {
                base.addAll(List.of("where", "flags", "exceptions", "sync"));
            }
            return base;
        }
        // Completion of later words is handed to the admin module, and there are no suggestions
        // when it is absent.
        return plugin.services().get(AdminCommands.class)
                .map(admin -> admin.complete(sender, args))
                .orElse(List.of());
    }
}
