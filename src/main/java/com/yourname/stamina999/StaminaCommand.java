/*
 * Handles the stamina command. It sends the first argument to a check, reload, set or max handler.
 * Each handler checks the admin permission (checking yourself needs none), finds an online player
 * by name and reads or changes that player's PlayerData held by the plugin. Changes are made in
 * place on the shared PlayerData object. Every reply is a template from the plugin with
 * placeholders replaced, then passed through formatMessage.
 */
package com.yourname.stamina999;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class StaminaCommand implements CommandExecutor {

    /**
     * Supplies the message templates, the per-player stamina records and the config reload used by
     * every handler.
     */
    private final Stamina999 plugin;

    public StaminaCommand(Stamina999 plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // With no arguments, only the general usage text is sent.
        if (args.length == 0) {
            sender.sendMessage(plugin.formatMessage(plugin.getCommandUsage()));
            return true;
        }

        // Subcommands are matched without regard to case, so "CHECK" and "check" act the same.
        switch (args[0].toLowerCase()) {
            case "check":
                handleCheck(sender, args);
                break;
            case "reload":
                handleReload(sender);
                break;
            case "set":
                handleSet(sender, args);
                break;
            case "max":
                handleMax(sender, args);
                break;
            default:
                sender.sendMessage(plugin.formatMessage(plugin.getCommandUnknownSubcommand()));
                break;
        }

        // Always returns true, even for an unknown subcommand, so Bukkit never adds its own usage
        // message on top of the plugin's replies.
        return true;
    }

    private void handleCheck(CommandSender sender, String[] args) {
        // Accepts only "check" or "check <player>". Anything longer gets the check usage text.
        if (args.length > 2) {
            sender.sendMessage(plugin.formatMessage(plugin.getCommandUsageCheck()));
            return;
        }

        Player target;

        if (args.length == 2) {
            // Check specific player (requires permission)
            if (!sender.hasPermission("stamina999.admin")) {
                sender.sendMessage(plugin.formatMessage(plugin.getCommandNoPermissionCheckOther()));
                return;
            }
            // Only players currently online are found. Any other name gives null and the not-found
            // reply.
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(plugin.formatMessage(plugin.getCommandPlayerNotFound()));
                return;
            }
        } else {
            // Check self
            if (!(sender instanceof Player)) {
                // A sender that is not a player, such as the console, has no stamina of its own,
                // so it is told to name a player.
                sender.sendMessage(plugin.formatMessage(plugin.getCommandUsageCheckPlayer()));
                return;
            }
            target = (Player) sender;
        }

        // A null result means the plugin has no record for this player, and the error template is
        // sent instead of the values.
        Stamina999.PlayerData data = plugin.getPlayerData(target);
        if (data != null) {
            String message = plugin.getCommandPlayerStaminaInfo()
                    .replace("%player%", target.getName())
                    .replace("%current%", String.valueOf((int) data.currentStamina))
                    .replace("%max%", String.valueOf(data.maxStamina));
            sender.sendMessage(plugin.formatMessage(message));
        } else {
            String message = plugin.getCommandPlayerStaminaError()
                    .replace("%player%", target.getName());
            sender.sendMessage(plugin.formatMessage(message));
        }
    }

    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("stamina999.admin")) {
            String message = plugin.getCommandNoPermission()
                    .replace("%permission%", "reload config");
            sender.sendMessage(plugin.formatMessage(message));
            return;
        }

        plugin.reloadConfig();
        sender.sendMessage(plugin.formatMessage(plugin.getCommandConfigReloaded()));
    }

    private void handleSet(CommandSender sender, String[] args) {
        // Permission is checked before the argument count, so a sender without admin rights gets
        // the permission message even when the arguments are wrong.
        if (!sender.hasPermission("stamina999.admin")) {
            sender.sendMessage(plugin.formatMessage(plugin.getCommandNoPermissionSet()));
            return;
        }

        if (args.length != 3) {
            sender.sendMessage(plugin.formatMessage(plugin.getCommandUsageSet()));
            return;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(plugin.formatMessage(plugin.getCommandPlayerNotFound()));
            return;
        }

        try {
            // Text that is not an integer, or that is outside the int range, throws here and lands
            // in the invalid-amount reply below.
            int amount = Integer.parseInt(args[2]);
            Stamina999.PlayerData data = plugin.getPlayerData(target);

            if (data != null) {
                // Set current stamina (but not exceed max)
                data.currentStamina = Math.max(0, Math.min(amount, data.maxStamina));

                String message = plugin.getCommandStaminaSet()
                        .replace("%player%", target.getName())
                        .replace("%amount%", String.valueOf((int) data.currentStamina));
                sender.sendMessage(plugin.formatMessage(message));
            } else {
                String message = plugin.getCommandPlayerStaminaError()
                        .replace("%player%", target.getName());
                sender.sendMessage(plugin.formatMessage(message));
            }

        } catch (NumberFormatException e) {
            sender.sendMessage(plugin.formatMessage(plugin.getCommandInvalidAmount()));
        }
    }

    private void handleMax(CommandSender sender, String[] args) {
        if (!sender.hasPermission("stamina999.admin")) {
            sender.sendMessage(plugin.formatMessage(plugin.getCommandNoPermissionSetMax()));
            return;
        }

        if (args.length != 3) {
            sender.sendMessage(plugin.formatMessage(plugin.getCommandUsageMax()));
            return;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(plugin.formatMessage(plugin.getCommandPlayerNotFound()));
            return;
        }

        try {
            int amount = Integer.parseInt(args[2]);
            Stamina999.PlayerData data = plugin.getPlayerData(target);

            if (data != null) {
                // Set max stamina (minimum 1)
                data.maxStamina = Math.max(1, amount);
                // If current stamina exceeds new max, cap it
                data.currentStamina = Math.min(data.currentStamina, data.maxStamina);

                String message = plugin.getCommandMaxStaminaSet()
                        .replace("%player%", target.getName())
                        .replace("%amount%", String.valueOf(data.maxStamina));
                sender.sendMessage(plugin.formatMessage(message));
            } else {
                String message = plugin.getCommandPlayerStaminaError()
                        .replace("%player%", target.getName());
                sender.sendMessage(plugin.formatMessage(message));
            }

        } catch (NumberFormatException e) {
            sender.sendMessage(plugin.formatMessage(plugin.getCommandInvalidAmount()));
        }
    }
}
