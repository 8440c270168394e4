/* Stand-in for Bukkit 1.8's server: plugins, scheduler, recipes, online players and commands. */
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	/**
	 * Public here, whereas Bukkit's Server only offers methods such as recipeIterator.
	 */
	public final List<Recipe> recipes = new ArrayList<Recipe>();
	private final Map<UUID, Player> players = new HashMap<UUID, Player>();
	private final PluginManager pluginmanager;
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public Server(File pluginsfolder){
		pluginsfolder.mkdirs();
		pluginmanager = new PluginManager(pluginsfolder);
	}

	public PluginManager getPluginManager(){
		return pluginmanager;
	}

	public BukkitScheduler getScheduler(){
		return scheduler;
	}

	public boolean addRecipe(Recipe recipe){
		return recipes.add(recipe);
	}

	public Iterator<Recipe> recipeIterator(){
		return recipes.iterator();
	}

	public Player getPlayer(UUID uuid){
		return players.get(uuid);
	}

	/**
	 * Not in Bukkit's Server: join and quit fire the join and quit events around the player map.
	 */
	public void join(Player player){
		players.put(player.getUniqueId(), player);
		pluginmanager.callEvent(new PlayerJoinEvent(player));
	}

	public void quit(Player player){
		pluginmanager.callEvent(new PlayerQuitEvent(player));
		players.remove(player.getUniqueId());
	}

	/* Reaches only a plugin whose plugin.yml declares the command */
	public boolean dispatchCommand(CommandSender sender, String line){
		String[] words = line.split(" ");
		for(JavaPlugin plugin : pluginmanager.getPlugins()){
			Map<?, ?> commands = (Map<?, ?>) plugin.description.get("commands");
			if(plugin.enabled && commands != null && commands.containsKey(words[0])){
				return plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
			}
		}
		return false;
	}
}
