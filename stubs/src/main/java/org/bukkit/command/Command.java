/*
 * Stand-in for Bukkit's Command and PluginCommand: a command declared in plugin.yml, run by its
 * executor.
 */
package org.bukkit.command;

public class Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
