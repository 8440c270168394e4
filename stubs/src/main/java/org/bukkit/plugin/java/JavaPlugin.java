/* Stand-in for Bukkit 1.8's org.bukkit.plugin.java.JavaPlugin: the plugin manager fills in its plugin.yml and data folder. */
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {

	public Map<String, Object> description;
	public File datafolder;
	public boolean enabled;

	public void onEnable(){
	}

	public void onDisable(){
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		return false;
	}

	public Server getServer(){
		return Bukkit.getServer();
	}

	public Logger getLogger(){
		// A plain JDK logger here; Bukkit's PluginLogger prefixes messages with the plugin name.
		return Logger.getLogger((String) description.get("name"));
	}

	public File getDataFolder(){
		return datafolder;
	}
}
