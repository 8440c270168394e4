/* Stand-in for Bukkit 1.8's org.bukkit.Bukkit: the static way to the one server. */
package org.bukkit;

import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	private static Server server;

	private Bukkit(){
	}

	/**
	 * Bukkit refuses to replace a server once it is set, but this stub takes each new one.
	 */
	public static void setServer(Server s){
		server = s;
	}

	public static Server getServer(){
		return server;
	}

	public static Logger getLogger(){
		return Logger.getLogger("Minecraft");
	}

	public static Player getPlayer(UUID uuid){
		return server.getPlayer(uuid);
	}

	public static BukkitScheduler getScheduler(){
		return server.getScheduler();
	}
}
