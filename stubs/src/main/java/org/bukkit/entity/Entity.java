/* Stand-in for Bukkit 1.8's org.bukkit.entity.Entity. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Entity implements CommandSender {
}
