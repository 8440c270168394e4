/* Stand-in for Bukkit 1.8's org.bukkit.command.CommandSender: a player, or the console. */
package org.bukkit.command;

public interface CommandSender {
}
