/*
 * The start: does the server's part for the Jetpacks plugin on the stand-in server of stubs/.
 * Run from the project's root after the build:
 *   java -cp "stubs/target/*:stubs/target/lib/*" example/Start.java
 */

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Start {

	public static void main(String[] args) throws Exception {
		// Paths are deleted deepest first, since reverse order lists a file before its folder, so
		// the plugin starts without an old config.yml or players.yml.
		Path plugins = Path.of("target/example/plugins");
		if(Files.exists(plugins)){
			try(Stream<Path> old = Files.walk(plugins)){
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		Server server = new Server(plugins.toFile());
		Bukkit.setServer(server);
		PluginManager manager = server.getPluginManager();
		// Run from the project root, after the plugin module has been packaged into this jar.
		JavaPlugin plugin = manager.loadPlugin(new File("Jetpack/target/Jetpacks.jar"));
		manager.enablePlugin(plugin);
		System.out.println("Enabled: " + plugin.enabled + "; in " + plugin.getDataFolder() + ": " + String.join(", ", plugin.getDataFolder().list()));

		World world = new World();
		Player player = new Player(new Location(world, 0, 64, 0));
		player.permissions.add("jetpacks.canfly");
		server.join(player);
		// The demo relies on the new jetpack being the held item; it moves the jetpack to the
		// chestplate slot and fires the inventory close that makes the plugin check it.
		server.dispatchCommand(player, "jetpack");
		ItemStack jetpack = player.getItemInHand();
		player.setItemInHand(null);
		player.getInventory().setChestplate(jetpack);
		manager.callEvent(new InventoryCloseEvent(player));
		System.out.println("Wearing " + fuel(jetpack) + ": allow-flight " + player.getAllowFlight() + ", fly speed " + player.flyspeed);

		player.sneaking = true;
		// The same sneak-jump from y 64 that the tests use to take off.
		Location to = new Location(world, 0, 64.42, 0);
		manager.callEvent(new PlayerMoveEvent(player, player.location, to));
		player.location = to;
		player.sneaking = false;
		for(int run = 1; run <= 5; run++){
			// Each tick(2) holds one flight-task run, so by the tests' numbers the fuel drops by 2
			// each run.
			server.getScheduler().tick(2);
			System.out.println("After " + run + " runs of the flight task: " + fuel(jetpack) + ", flying " + player.isFlying());
		}

		manager.disablePlugin(plugin);
		System.out.println("Disabled; players.yml:");
		System.out.print(Files.readString(plugins.resolve("Jetpacks/players.yml")));
	}

	/* The worn jetpack's lore, without colour codes */
	static String fuel(ItemStack jetpack){
		// Drops each § together with the character after it, so §fJetpack Fuel:§a 240/240 prints
		// as Jetpack Fuel: 240/240.
		return jetpack.getItemMeta().getLore().get(0).replaceAll("\u00a7.", "");
	}
}
