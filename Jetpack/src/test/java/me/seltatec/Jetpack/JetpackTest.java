/*
 * Drives the Jetpacks plugin end to end: each test builds a fresh Server over a JUnit temporary
 * folder, may write a config.yml, loads the compiled plugin, then fires events, commands and
 * scheduler ticks at players and checks the plugin's fields, the worn item's fuel and the files it
 * writes. start() must run before wearer(), which wears a clone of plugin.jetpack, and takeOff()
 * on a wearer is what lets the flight task burn fuel.
 */
package me.seltatec.Jetpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* Each job of the plugin through the stand-in server, as a Bukkit server joins the plugin */
class JetpackTest {

	/**
	 * A new empty folder for each test, so config.yml and players.yml never carry over between
	 * tests; the restart test reuses it within one test.
	 */
	@TempDir
	File plugins;
	Server server;
	PluginManager manager;
	Main plugin;
	/**
	 * Shared by every joined player; its played list records the plugin's effects and sounds in
	 * the order they are played.
	 */
	World world = new World();

	@BeforeEach
	void server(){
		// Set as Bukkit's static server in each test, so recipes, players and scheduled tasks
		// start empty.
		server = new Server(plugins);
		Bukkit.setServer(server);
		manager = server.getPluginManager();
	}

	Main start(String... configlines) throws Exception {
		// The lines are written before loading so the plugin finds the file at enable; with no
		// lines the folder is left for the plugin to create.
		if(configlines.length > 0){
			new File(plugins, "Jetpacks").mkdir();
			Files.write(new File(plugins, "Jetpacks/config.yml").toPath(), Arrays.asList(configlines));
		}
		// Needs the main code compiled into target/classes first; a second start() in the same
		// test replaces plugin.
		plugin = (Main) manager.loadPlugin(new File("target/classes"));
		manager.enablePlugin(plugin);
		return plugin;
	}

	String file(String name) throws Exception {
		return Files.readString(new File(plugins, "Jetpacks/" + name).toPath());
	}

	Player join(String... permissions){
		// Each player starts at y 64 with exactly the given permissions, and server.join fires the
		// join event.
		Player p = new Player(new Location(world, 0, 64, 0));
		p.permissions.addAll(Arrays.asList(permissions));
		server.join(p);
		return p;
	}

	/* Joins in survival with jetpacks.canfly, puts a jetpack on and closes the inventory */
	Player wearer(String... permissions){
		Player p = join(permissions);
		p.permissions.add("jetpacks.canfly");
		p.getInventory().setChestplate(plugin.jetpack.clone());
		// The inventory close is what makes the plugin check the chestplate.
		manager.callEvent(new InventoryCloseEvent(p));
		return p;
	}

	/* Jumps while sneaking from the ground */
	void takeOff(Player p){
		// Sneaking holds only for the move event; the take-off test shows that a rise of 0.42 from
		// y 64 takes off and one from 64.5 does not.
		p.sneaking = true;
		Location to = new Location(world, 0, p.location.getY() + 0.42, 0);
		manager.callEvent(new PlayerMoveEvent(p, p.location, to));
		// Updating the location lets a later takeOff() start from the new height; sneaking is
		// cleared because sneaking on the ground during a flight-task run lands the player.
		p.location = to;
		p.sneaking = false;
	}

	ItemStack chest(Player p){
		// Bukkit orders armour as boots, leggings, chestplate, helmet, so index 2 is the
		// chestplate.
		return p.getInventory().getArmorContents()[2];
	}

	int fuel(Player p){
		return plugin.getFuelAmount(chest(p));
	}

	void rightClick(Player p){
		manager.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getItemInHand()));
	}

	/* Start */

	@Test
	void startWritesDefaultsAddsRecipesAndRunsTheFlightTaskEveryTwoTicks() throws Exception {
		start();
		assertTrue(plugin.enabled);
		// Each key is its own failure message; the fuels entry is the default list in block style.
		for(String key : new String[]{"jetpack-material: iron_chestplate", "solar-helmet-material: iron_helmet", "fuel-capacity: 240", "jetpack-name: Jetpack",
				"particle-effect: true", "boost: true", "play-sound: true", "jetpack-recipe:", "solar-helmet-recipe:", "fuels:\n- coal\n- blaze_powder"}){
			assertTrue(file("config.yml").contains(key), key);
		}
		assertNotNull(file("players.yml"));
		assertEquals(List.of(plugin.jetpackrecipe, plugin.solarhelmetrecipe), server.recipes);

		Player p = wearer();
		takeOff(p);
		// Each run takes 2 from 240: runs come on ticks 1 and 3 and none on tick 2, so the task
		// runs every two ticks.
		server.getScheduler().tick(1);
		assertEquals(238, fuel(p));
		server.getScheduler().tick(1);
		assertEquals(238, fuel(p));
		server.getScheduler().tick(1);
		assertEquals(236, fuel(p));
	}

	/* Config edits count at the next start */

	@Test
	void configEditsCountAtTheNextStart() throws Exception {
		// Only slot 5 of the recipe is listed, and a flow list of fuels replaces the defaults.
		start("jetpack-material: diamond", "fuel-capacity: 100", "jetpack-name: Rocket", "particle-effect: false", "boost: false", "play-sound: false",
				"jetpack-recipe:", "  shapeless: false", "  5: coal", "fuels: [redstone]");
		assertEquals(Material.DIAMOND, plugin.jetpack.getType());
		assertEquals("\u00a76Rocket", plugin.jetpack.getItemMeta().getDisplayName());
		assertEquals("\u00a7fJetpack Fuel:\u00a7a 100/100", plugin.jetpack.getItemMeta().getLore().get(0));
		assertFalse(plugin.particleeffect || plugin.boost || plugin.playsound);
		assertEquals(List.of(Material.REDSTONE), plugin.fuels);
		ShapedRecipe recipe = (ShapedRecipe) plugin.jetpackrecipe;
		// Slots count from 1 and keys from '0', so slot 5 becomes '4'; slot 1 is not listed and
		// leaves '0' without an ingredient.
		assertEquals(Material.COAL, recipe.getIngredientMap().get('4').getType());
		assertNull(recipe.getIngredientMap().get('0'));
	}

	@Test
	void materialsByIdOrByNameInAnyCaseAndAnUnknownNameFallsBackAndIsWrittenBack() throws Exception {
		// 264 and 263 are item ids; the mixed-case name still matches; stone is not a material
		// here, so the helmet falls back.
		start("jetpack-material: 264", "solar-helmet-material: stone", "fuels: [263, BlAzE_PoWdEr]");
		assertEquals(Material.DIAMOND, plugin.jetpackmaterial);
		assertEquals(Material.IRON_HELMET, plugin.solarhelmetmaterial);
		assertEquals(List.of(Material.COAL, Material.BLAZE_POWDER), plugin.fuels);
		assertTrue(file("config.yml").contains("solar-helmet-material: iron_helmet"));
	}

	@Test
	void aShapelessRecipeAndAnUnknownSlotName() throws Exception {
		// Stone is unknown, so only coal and diamond stay, in slot order, and slot 2 is written
		// back as none with its numeric key quoted.
		start("jetpack-recipe:", "  shapeless: true", "  1: coal", "  2: stone", "  3: diamond");
		ShapelessRecipe recipe = (ShapelessRecipe) plugin.jetpackrecipe;
		assertEquals(List.of(Material.COAL, Material.DIAMOND), recipe.getIngredientList().stream().map(ItemStack::getType).toList());
		assertEquals(plugin.jetpack, recipe.getResult());
		assertTrue(file("config.yml").contains("'2': none"));
	}

	@Test
	void aConfigThatDoesNotParseIsNotWrittenOver() throws Exception {
		// The unclosed flow list keeps the file from parsing. The file is left as it was, and even
		// the valid fuel-capacity line is ignored, so the capacity stays 240.
		start("fuel-capacity: 100", "fuels: [coal");
		assertEquals("fuel-capacity: 100\nfuels: [coal\n", file("config.yml"));
		assertEquals(240, plugin.totalfuel);
	}

	/* Commands */

	@Test
	void commandsGiveAJetpackAndASolarHelmetAndToggleFlightButNotFromTheConsole() throws Exception {
		start();
		// Without any permissions, /jetpack and /solarhelmet still give items, into slots 0 and 1
		// in command order.
		Player p = join();
		server.dispatchCommand(p, "jetpack");
		server.dispatchCommand(p, "solarhelmet");
		ItemStack jetpack = p.getInventory().getItem(0);
		assertEquals("\u00a76Jetpack", jetpack.getItemMeta().getDisplayName());
		assertEquals(List.of("\u00a7fJetpack Fuel:\u00a7a 240/240"), jetpack.getItemMeta().getLore());
		assertEquals("\u00a76Solar Helmet", p.getInventory().getItem(1).getItemMeta().getDisplayName());
		server.dispatchCommand(p, "fly");
		assertTrue(p.getAllowFlight());
		server.dispatchCommand(p, "fly");
		assertFalse(p.getAllowFlight());
		// A sender that is not a Player still gets true from onCommand, so Bukkit would show no
		// usage message.
		assertTrue(server.dispatchCommand(new CommandSender(){}, "jetpack"));
	}

	/* Putting a jetpack on */

	@Test
	void closingTheInventoryWithAndWithoutAJetpack() throws Exception {
		start();
		Player p = wearer();
		assertTrue(p.getAllowFlight());
		// 0.05 while worn; Bukkit's default of 0.1 returns after the chestplate is removed and the
		// inventory is closed again.
		assertEquals(0.05f, p.flyspeed);
		p.getInventory().setChestplate(null);
		manager.callEvent(new InventoryCloseEvent(p));
		assertFalse(p.getAllowFlight());
		assertEquals(0.1f, p.flyspeed);
	}

	@Test
	void rightClickingWithAJetpackIsCheckedTwoTicksLater() throws Exception {
		start();
		Player p = join("jetpacks.canfly");
		p.setItemInHand(plugin.jetpack.clone());
		rightClick(p);
		// The chestplate is filled only after the click, and the plugin checks it two ticks later:
		// there is no flight after one tick and flight after two.
		p.getInventory().setChestplate(p.getItemInHand());
		server.getScheduler().tick(1);
		assertFalse(p.getAllowFlight());
		server.getScheduler().tick(1);
		assertTrue(p.getAllowFlight());
		assertEquals(0.05f, p.flyspeed);
	}

	/* Take-off and landing */

	@Test
	void sneakJumpTakesOffTheFlightToggleStopsAndSneakingOnTheGroundLands() throws Exception {
		start();
		Player p = wearer();
		p.location = new Location(world, 0, 64.5, 0);
		takeOff(p);
		assertFalse(p.isFlying());
		p.location = new Location(world, 0, 64, 0);
		takeOff(p);
		assertTrue(p.isFlying());

		// false means turning flight off; the plugin cancels the toggle and ends the flight
		// itself.
		PlayerToggleFlightEvent toggle = new PlayerToggleFlightEvent(p, false);
		manager.callEvent(toggle);
		assertTrue(toggle.isCancelled());
		assertFalse(p.isFlying());

		takeOff(p);
		// Being on the ground and sneaking when the flight task runs ends the flight.
		p.onground = true;
		p.sneaking = true;
		server.getScheduler().tick(1);
		assertFalse(p.isFlying());
	}

	/* Fuel while flying */

	@Test
	void flyingBurnsTwoFuelARunWithLoreDurabilitySmokeAndSound() throws Exception {
		start();
		Player p = wearer();
		takeOff(p);
		server.getScheduler().tick(1);
		assertEquals(List.of("\u00a7fJetpack Fuel:\u00a7a 238/240"), chest(p).getItemMeta().getLore());
		// Durability follows the fuel used: 240 - 238 = 2.
		assertEquals(2, chest(p).getDurability());
		// Both come from one run, with particle-effect and play-sound on by default.
		assertEquals(List.of(Effect.SMOKE, Sound.STEP_GRASS), world.played);
	}

	@Test
	void sprintingBurnsThreeTimesASolarHelmetInLightHalfAndWaterStopsFlying() throws Exception {
		start();
		Player p = wearer();
		takeOff(p);
		// Sprinting burns three times the usual 2 in one run: 240 - 6 = 234.
		p.sprinting = true;
		server.getScheduler().tick(1);
		assertEquals(234, fuel(p));

		p.sprinting = false;
		p.getInventory().setHelmet(plugin.solarhelmet.clone());
		p.location.getBlock().lightlevel = 13;
		// tick(2) covers one run; a solar helmet in light 13 halves the burn to 1, leaving 233.
		server.getScheduler().tick(2);
		assertEquals(233, fuel(p));

		p.location.getBlock().type = Material.STATIONARY_WATER;
		// Water at the player's block: the next run stops the flight and burns nothing.
		server.getScheduler().tick(2);
		assertFalse(p.isFlying());
		assertEquals(233, fuel(p));
	}

	/* Refuel and empty tank */

	@Test
	void anEmptyTankWithNoFuelItemStopsFlyingAndRecordsTheFall() throws Exception {
		start();
		Player p = wearer();
		p.location = new Location(world, 0, 80, 0);
		takeOff(p);
		plugin.setFuelAmount(chest(p), 0);
		// From y 80.42, an empty tank with no fuel item stops the flight, plays the break sound to
		// the player alone and records a fall from 80.
		server.getScheduler().tick(1);
		assertEquals(List.of(Sound.ITEM_BREAK), p.heard);
		assertFalse(p.isFlying());
		JetpackInfo ji = plugin.jetpackhavers.get(p.getUniqueId());
		assertTrue(ji.isfalling);
		assertEquals(80, ji.fallheight);
	}

	@Test
	void refuelTakesOneItemFromAStackAndNofuelRefillsForFree() throws Exception {
		start();
		Player p = wearer();
		p.getInventory().setItem(4, new ItemStack(Material.BLAZE_POWDER, 3));
		takeOff(p);
		plugin.setFuelAmount(chest(p), 0);
		// The empty tank takes one of the three blaze powder and refills to the full 240, with
		// nothing burnt in that run.
		server.getScheduler().tick(1);
		assertEquals(240, fuel(p));
		assertEquals(2, p.getInventory().getItem(4).getAmount());
		assertTrue(p.isFlying());

		Player free = wearer("jetpacks.nofuel");
		takeOff(free);
		plugin.setFuelAmount(chest(free), 0);
		// jetpacks.nofuel refills without any fuel item; tick(2) covers the run on tick 3, and the
		// first player's powder stays at 2.
		server.getScheduler().tick(2);
		assertEquals(240, fuel(free));
		assertEquals(2, p.getInventory().getItem(4).getAmount());
	}

	/* Solar recharge */

	@Test
	void aSolarHelmetInLightRechargesOneARun() throws Exception {
		start();
		Player p = wearer();
		p.getInventory().setHelmet(plugin.solarhelmet.clone());
		plugin.setFuelAmount(chest(p), 100);
		p.location.getBlock().lightlevel = 15;
		// There is no take-off here: recharge happens while not flying, 1 a run in light 15.
		server.getScheduler().tick(1);
		assertEquals(101, fuel(p));
	}

	@Test
	void noRechargeInLightOfTwelveOrAtCapacity() throws Exception {
		start();
		Player p = wearer();
		p.getInventory().setHelmet(plugin.solarhelmet.clone());
		plugin.setFuelAmount(chest(p), 100);
		// Light 12 is too dark to recharge, and at the 240 capacity light 15 adds nothing.
		p.location.getBlock().lightlevel = 12;
		server.getScheduler().tick(1);
		assertEquals(100, fuel(p));

		plugin.setFuelAmount(chest(p), 240);
		p.location.getBlock().lightlevel = 15;
		server.getScheduler().tick(2);
		assertEquals(240, fuel(p));
	}

	/* Boost */

	@Test
	void boostUsesAFuelItemForTenTicksOfSpeed() throws Exception {
		start();
		Player p = wearer("jetpacks.canboost");
		takeOff(p);
		p.setItemInHand(new ItemStack(Material.COAL, 2));
		// With jetpacks.canboost and a fuel item in hand while flying, one coal is used and the
		// fly speed is 0.5 at once, returning to 0.05 on the tenth tick.
		rightClick(p);
		assertEquals(0.5f, p.flyspeed);
		assertEquals(1, p.getItemInHand().getAmount());
		assertTrue(world.played.containsAll(List.of(Effect.MOBSPAWNER_FLAMES, Sound.GHAST_FIREBALL)));
		server.getScheduler().tick(9);
		assertEquals(0.5f, p.flyspeed);
		server.getScheduler().tick(1);
		assertEquals(0.05f, p.flyspeed);
	}

	@Test
	void noBoostWithoutThePermissionOrWithBoostOff() throws Exception {
		start();
		Player p = wearer();
		takeOff(p);
		p.setItemInHand(new ItemStack(Material.COAL, 1));
		rightClick(p);
		assertEquals(0.05f, p.flyspeed);

		// This is set after start, so boost is read at click time; when it is off, no coal is
		// taken even with the permission.
		plugin.boost = false;
		p.permissions.add("jetpacks.canboost");
		rightClick(p);
		assertEquals(0.05f, p.flyspeed);
		assertNotNull(p.getItemInHand());
	}

	/* Craft permission */

	@Test
	void craftingAJetpackWithoutThePermissionEmptiesTheResult() throws Exception {
		start();
		// The only viewer has no permissions, so the jetpack result is emptied.
		PrepareItemCraftEvent craft = new PrepareItemCraftEvent(plugin.jetpackrecipe, List.<HumanEntity>of(join()));
		manager.callEvent(craft);
		assertNull(craft.getInventory().getResult());
	}

	@Test
	void withThePermissionTheResultStaysAndOtherRecipesAreNotTouched() throws Exception {
		start();
		Player p = join("jetpacks.cancraft.solarhelmet");
		PrepareItemCraftEvent helmet = new PrepareItemCraftEvent(plugin.solarhelmetrecipe, List.<HumanEntity>of(p));
		manager.callEvent(helmet);
		assertEquals(plugin.solarhelmet, helmet.getInventory().getResult());
		// A furnace recipe from outside the plugin keeps its result.
		PrepareItemCraftEvent other = new PrepareItemCraftEvent(new ShapelessRecipe(new ItemStack(Material.FURNACE, 1)).addIngredient(Material.COAL), List.<HumanEntity>of(p));
		manager.callEvent(other);
		assertNotNull(other.getInventory().getResult());
	}

	/* Game mode */

	@Test
	void leavingSurvivalRemovesJetpackModeAndComingBackRestoresIt() throws Exception {
		start();
		Player p = wearer();
		// Creative clears flight and resets the fly speed to 0.1; survival restores both without
		// another inventory close.
		p.setGameMode(GameMode.CREATIVE);
		assertFalse(p.getAllowFlight());
		assertEquals(0.1f, p.flyspeed);
		p.setGameMode(GameMode.SURVIVAL);
		assertTrue(p.getAllowFlight());
		assertEquals(0.05f, p.flyspeed);
	}

	/* Fall after the jetpack stops */

	EntityDamageEvent fall(Player p, double fromy){
		// Toggling flight off after take-off makes the plugin stop the jetpack and record the
		// height; a fall of 5 damage then lands at y 64.
		p.location = new Location(world, 0, fromy, 0);
		takeOff(p);
		manager.callEvent(new PlayerToggleFlightEvent(p, false));
		p.location = new Location(world, 0, 64, 0);
		EntityDamageEvent damage = new EntityDamageEvent(p, EntityDamageEvent.DamageCause.FALL, 5);
		manager.callEvent(damage);
		return damage;
	}

	@Test
	void fallDamageCountsFromWhereTheJetpackStopped() throws Exception {
		start();
		EntityDamageEvent damage = fall(wearer(), 80);
		// The fall counts from 80 (80.42 kept as 80) down to 64: 16 blocks less 3 is 13, which
		// replaces the 5.
		assertEquals(13, damage.getDamage());
		assertFalse(damage.isCancelled());
	}

	@Test
	void aShortFallIsCancelledAndAPlayerNotFallingIsLeftAlone() throws Exception {
		start();
		Player p = wearer();
		// 67 to 64 is 3 blocks, and 3 - 3 = 0, so the damage is cancelled; the fall record is then
		// cleared, and the next fall keeps its 5.
		assertTrue(fall(p, 67).isCancelled());
		EntityDamageEvent again = new EntityDamageEvent(p, EntityDamageEvent.DamageCause.FALL, 5);
		manager.callEvent(again);
		assertEquals(5, again.getDamage());
		assertFalse(again.isCancelled());
	}

	/* Players kept over a restart */

	@Test
	void wearersAreSavedAndComeBackFlyingOnJoinAfterARestart() throws Exception {
		start();
		Player p = wearer();
		takeOff(p);
		manager.disablePlugin(plugin);
		// The wearer is saved under their UUID, indented under a parent key.
		assertTrue(file("players.yml").contains(p.getUniqueId() + ":\n    is-flying: true"));

		server.quit(p);
		// Cleared by hand, as at a fresh login; the second start() reads players.yml from the same
		// folder.
		p.flying = p.allowflight = false;
		p.flyspeed = 0.1f;
		start();
		server.join(p);
		assertTrue(p.getAllowFlight());
		assertTrue(p.isFlying());
		assertEquals(0.05f, p.flyspeed);
	}

	/* A broken jetpack is kept */

	@Test
	void aBrokenJetpackGoesBackToOneAndItsDurabilityToTheMaximum() throws Exception {
		start();
		Player p = wearer();
		ItemStack broken = chest(p);
		// Amount 0 marks a used-up stack; the plugin sets it back to 1, and a tick later the
		// durability is 240, the iron chestplate's maximum.
		broken.setAmount(0);
		manager.callEvent(new PlayerItemBreakEvent(p, broken));
		assertEquals(1, broken.getAmount());
		server.getScheduler().tick(1);
		assertEquals(240, broken.getDurability());
	}

	/* Stop */

	@Test
	void stopRemovesItsRecipesAndCancelsTheFlightTask() throws Exception {
		ShapelessRecipe other = new ShapelessRecipe(new ItemStack(Material.FURNACE, 1)).addIngredient(Material.COAL);
		// Registered before start, so the plugin removes only its own two recipes at disable.
		server.addRecipe(other);
		start();
		Player p = wearer();
		takeOff(p);
		manager.disablePlugin(plugin);
		assertEquals(List.of(other), server.recipes);
		assertTrue(file("players.yml").contains(p.getUniqueId().toString()));
		// Four ticks after disable leave the flown jetpack at 240, so the flight task has stopped.
		server.getScheduler().tick(4);
		assertEquals(240, fuel(p));
	}
}
