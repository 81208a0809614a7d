/*
 * Handles /gcexception for players only. The "wand" and "help" subcommands are answered straight
 * away. Every other subcommand needs the admin permission and a supported block within REACH of
 * the player's view, and is then dispatched: add and remove go to ExceptionService, and info goes
 * to WandListener's info output plus the enforcement listener's explain decision. Tab completion
 * offers only the subcommands the sender's permissions allow.
 */
package com.tallenor.modules.exceptions;

import com.tallenor.TalleNorPlugin;
import com.tallenor.command.AbstractCommand;
import com.tallenor.command.CommandException;
import com.tallenor.util.Items;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.FluidCollisionMode;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /gcexception, the authoring surface behind the wand.
 *
 * <p>Marking a block is an admin operation; carrying the wand is a separate, looser grant.
 */
public final class ExceptionCommand extends AbstractCommand {

    /** How far the commands reach for the targeted block, in blocks. */
    private static final int REACH = 6;

    private final ExceptionService exceptions;
    private final WandService wand;
    private final ExceptionEnforcementListener enforcement;

    public ExceptionCommand(TalleNorPlugin plugin, ExceptionService exceptions, WandService wand,
                            ExceptionEnforcementListener enforcement) {
        super(plugin);
        this.exceptions = exceptions;
        this.wand = wand;
        this.enforcement = enforcement;
    }

    @Override
    protected void run(CommandSender sender, String label, String[] args) throws CommandException {
        Player player = requirePlayer(sender);
        // With no arguments this falls back to help. The subcommand is lowercased with
        // Locale.ROOT, so "ADD" matches "add" under any server locale.
        String sub = args.length == 0 ? "help" : args[0].toLowerCase(Locale.ROOT);

        // Wand and help come before the admin check and the target lookup, so a player with only
        // tallenor.wand can get the wand without looking at a block.
        if (sub.equals("wand")) {
            requireAnyPermission(player, "tallenor.wand", "tallenor.admin");
            Items.give(player, wand.create(plugin.messages().languageOf(player), plugin.messages().defaultLanguage()));
            plugin.messages().send(player, "exception.wand-given");
            return;
        }
        if (sub.equals("help")) {
            plugin.messages().sendList(player, "exception.help", Map.of());
            return;
        }

        // Unknown subcommands also pass this admin check and the target check before the default
        // branch shows help, so a non-admin typing an unknown word gets a permission error instead
        // of help.
        requirePermission(player, "tallenor.admin");
        // FluidCollisionMode.NEVER lets the ray pass through water and lava. The result is null
        // when no block lies within REACH.
        Block target = player.getTargetBlockExact(REACH, FluidCollisionMode.NEVER);
        if (target == null || !exceptions.isSupported(target)) {
            throw new CommandException("exception.unsupported");
        }

        switch (sub) {
            // The outcome's messageKey picks the reply: ADDED gives "exception.added",
            // ALREADY_PRESENT gives "exception.already-present", and so on. WandListener.describe
            // supplies the message placeholders.
            case "add", "mark" ->
                    plugin.messages().send(player, exceptions.add(target, player).messageKey(),
                            WandListener.describe(plugin, exceptions, player, target));
            case "remove", "unmark" ->
                    plugin.messages().send(player, exceptions.remove(target).messageKey(),
                            WandListener.describe(plugin, exceptions, player, target));
            case "info" -> {
                WandListener.sendInfo(plugin, exceptions, player, target);
                // explain evaluates the policy as if the block were right-clicked, and the reply
                // key is "exception.override-" followed by the decision's id.
                UncancelDecision decision = enforcement.explain(player, target);
                plugin.messages().send(player, "exception.override-" + decision.id());
            }
            default -> plugin.messages().sendList(player, "exception.help", Map.of());
        }
    }

    @Override
    protected List<String> complete(CommandSender sender, String[] args) {
        // Only the first argument, the subcommand, is completed.
        if (args.length != 1) {
            return List.of();
        }
        if (sender.hasPermission("tallenor.admin")) {
            return List.of("add", "remove", "info", "wand", "help");
        }
        return sender.hasPermission("tallenor.wand") ? List.of("wand", "help") : List.of();
    }
}
