/*
 * Turns a chestplate that carries a fuel lore line into a fuel-powered flight item, and a helmet
 * with a gold name into a solar recharger for it. onEnable registers this class as its own
 * listener and lets ConfigLoader fill the public settings, items and recipes. It then starts a
 * task that runs every 2 ticks over jetpackhavers: the task drains fuel stored as text in the
 * jetpack's first lore line, refills it from items in fuels, and drops players who lost the item
 * or permission. Event handlers add or remove players as inventories close, game modes change or a
 * jetpack is right-clicked. They also track flying state, which onDisable saves through
 * ConfigLoader.save.
 */
package me.seltatec.Jetpack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point and event listener in one; its public fields are shared settings that
 * ConfigLoader.load overwrites before anything reads them.
 */
public class Main extends JavaPlugin implements Listener {
	//play with these values
	public HashMap<UUID, JetpackInfo> jetpackhavers = new HashMap<UUID, JetpackInfo>();
	/**
	 * Players in the middle of a boost; being in this list blocks a second boost until the 10-tick
	 * reset task removes them.
	 */
	public ArrayList<Player> boosting = new ArrayList<Player>();
	/**
	 * Materials that refill an empty jetpack in the tick task and allow a boost when held;
	 * ConfigLoader fills this from the "fuels" list.
	 */
	public ArrayList<Material> fuels = new ArrayList<Material>();
	public Material jetpackmaterial = Material.IRON_CHESTPLATE;
	public Material solarhelmetmaterial = Material.IRON_HELMET;
	/**
	 * Fuel capacity: readings above it are clamped in the tick task, and setFuelAmount writes it
	 * as the "/total" part of the lore and scales durability by it.
	 */
	public int totalfuel = 240;
	public String jetpackname = "Jetpack";
	public boolean particleeffect = true;
	public boolean playsound = true; 
	public boolean boost = true;
	public boolean limiteduses = true;
	public int uses = 1;
	/**
	 * Template items built by ConfigLoader; commands hand out clones, and crafting and onDisable
	 * find the recipes by comparing results to these with equals.
	 */
	public ItemStack jetpack;
	public ItemStack solarhelmet;
	public Recipe jetpackrecipe;
	public Recipe solarhelmetrecipe;
	
	/**
	 * ConfigLoader.load assigns jetpackrecipe and solarhelmetrecipe, so it must run before the
	 * addRecipe calls or null recipes would be registered.
	 */
	public void onEnable(){
		//Register Listeners
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		//Load Configuration
		ConfigLoader.load(this);
		//Register Recipes
		Bukkit.getServer().addRecipe(jetpackrecipe);
		Bukkit.getServer().addRecipe(solarhelmetrecipe);
		//Add Task
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){

			@Override
			public void run() {
				// Active Jetpack users
				ArrayList<Player> toremove = new ArrayList<Player>();
				// Players to drop are collected here and removed after the loop, because
				// jetpackRemove edits jetpackhavers and changing a HashMap while iterating its
				// keySet throws ConcurrentModificationException.
				for(UUID uuid : jetpackhavers.keySet()){
					Player player = Bukkit.getPlayer(uuid);
					// Offline players stay in the map so their saved flying state survives; they
					// are just skipped.
					if(player == null) continue;
					// An exception for one player, such as a lore line that does not parse as a
					// number, is swallowed so the rest of the players are still processed this
					// run.
					try{
						ItemStack chest = getJetpack(player);
						if(chest == null || !player.hasPermission("jetpacks.canfly")) {
							toremove.add(player);
							continue;
						}
						if (player.isFlying()) {
							ItemStack helmet = player.getInventory().getHelmet();
							Location location = player.getLocation();
							Material type = location.getBlock().getType();
							// Standing in water ends flight and uses no fuel that run.
							if(type == Material.STATIONARY_WATER || type == Material.WATER){
								player.setFlying(false);
								continue;
							}
							int fuel = getFuelAmount(chest);
							// If the capacity was lowered in config, a stored "300/240" reads as
							// 300 and is treated as 240 before draining.
							if (fuel > totalfuel) {
								fuel = totalfuel;
							}
							/**
							 * Checks if there is any fuel left in the jetpack
							 */
							if (fuel <= 0) {
								// Players with jetpacks.nofuel get a full tank instead of using up
								// items.
								if (player.hasPermission("jetpacks.nofuel")) {
									setFuelAmount(chest, totalfuel);
									continue;
								} else {
									boolean refueled = false;
									// Fuels are tried in list order, and the first one found loses
									// one unit and fills the tank completely; a stack of 5 coal
									// becomes 4, while a single coal leaves the slot empty.
									for (Material m : fuels) {
										if (player.getInventory().contains(m)) {
											int slot = player.getInventory().first(m);
											int amount = player.getInventory().getItem(slot).getAmount();
											if (amount != 1) player.getInventory().getItem(slot).setAmount(player.getInventory().getItem(slot).getAmount() - 1);
											else player.getInventory().setItem(slot, null);
											setFuelAmount(chest, totalfuel);
											refueled = true;
											break;
										}
									}
									if (refueled) continue;
									//Not have any matching fuels
									player.playSound(player.getLocation(), Sound.ITEM_BREAK, 1.0F, 1.0F);
									player.setFlying(false);
								}
							} else {
								
								//Has fuel
								int add = 2;
								// Drain per run is 2; a solar helmet in light above 12 halves it
								// to 1, and sprinting then triples it, giving 6 normally or 3 with
								// the helmet in bright light.
								if (isSolarHelmet(helmet)) {
									Location pllocation = player.getLocation();
									Block blockbellow = pllocation.getBlock();
									int light = blockbellow.getLightLevel();
									if (light > 12)
										add = add / 2;
								}
								//If player is sprinting increase the fuel consumption
								if(player.isSprinting()){
									add *= 3;
								}
								// setFuelAmount clamps a negative result to 0, so the next run
								// takes the empty-tank branch.
								setFuelAmount(chest, fuel - add);
							}
							
							//Do some particle and sound effects
							if (particleeffect) {

								// Smoke is placed half a block along the z axis from the player's
								// position.
								player.getWorld().playEffect(
										new Location(player.getWorld(), player.getLocation().getX(), player
												.getLocation().getY(), player.getLocation().getZ() + .5), Effect.SMOKE,
										1);
							}
							if (playsound) {
								player.getWorld().playSound(player.getLocation(), Sound.STEP_GRASS, 0.1F, 0F);
							}
							
							// End of usage of jetpack
							continue;
						}
						//Solar helmet recharge while not flying
						ItemStack helmet = player.getInventory().getHelmet();
						// While not flying, a solar helmet in light above 12 adds 1 fuel per run;
						// the check against totalfuel stops it at exactly full.
						int fuel = getFuelAmount(chest);
						if(isSolarHelmet(helmet) && fuel < totalfuel){
							Location pllocation = player.getLocation();
							Block blockbellow = pllocation.getBlock();
							int light = blockbellow.getLightLevel();
							if (light > 12){
								setFuelAmount(chest, fuel + 1);
							}
						}
						
					} catch(Exception e){
						continue;
					}
				}
				//We need to remove the data from the arrays
				for(Player player : toremove){
					// jetpackRemove takes away flight and restores the default fly speed of 0.1.
					jetpackRemove(player);
				}				
			}
			
		}, 1, 2); //Repeat every 2 game ticks
		
		
		
		getLogger().info("Jetpacks Enabled");
	}
	
	/**
	 * Saves tracked players first, then removes both plugin recipes through the iterator and
	 * cancels the repeating task.
	 */
	public void onDisable(){
		//Save Players
		ConfigLoader.save(this);
		//Unload Recipes
		Iterator<Recipe> recipes = Bukkit.getServer().recipeIterator();
		while(recipes.hasNext()){
			ItemStack result = recipes.next().getResult();
			if(result.equals(jetpack) || result.equals(solarhelmet)) recipes.remove();
		}
		//Stop Running Jetpacks
		getServer().getScheduler().cancelTasks(this);
		
		getLogger().info("Jetpacks Disabled");
	}
	
	/**
	 * Commands from non-players are ignored; /fly toggles allowFlight whether or not a jetpack is
	 * worn, and returning true means Bukkit never prints a usage message.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (cmd.getName().equalsIgnoreCase("jetpack")) {
				player.getInventory().addItem(jetpack.clone());
			}
			if (cmd.getName().equalsIgnoreCase("solarhelmet")) {
				player.getInventory().addItem(solarhelmet.clone());
			}
			if(cmd.getName().equalsIgnoreCase("fly")){
				player.setAllowFlight(!player.getAllowFlight());
				
			}
			
		}
		return true;

	}
	
	/**
	 * Needs both a jetpack in an armor slot and the jetpacks.canfly permission.
	 */
	public boolean isWearingJetpack(Player player) {
		if (getJetpack(player) != null && player.hasPermission("jetpacks.canfly")) {
			return true;
		}
		return false;
	}
	
	//Gets the jetpack item from the player
	public ItemStack getJetpack(Player player){
		// Every armor slot is scanned and the first jetpack found is returned, so fuel changes act
		// on that worn item.
		for (ItemStack armorPiece : player.getInventory().getArmorContents()) {
			if (isJetpack(armorPiece)) {
				return armorPiece;
			}
		}
		return null;
	}

	/**
	 * A jetpack is identified only by "Jetpack Fuel:" in its first lore line, not by material or
	 * name.
	 */
	public boolean isJetpack(ItemStack item) {
		if (item != null && item.hasItemMeta() && item.getItemMeta().hasLore()
				&& item.getItemMeta().getLore().get(0).contains("Jetpack Fuel:"))
			return true;
		return false;
	}
	
/**
 * A solar helmet is identified only by the exact gold display name "Solar Helmet".
 */
public boolean isSolarHelmet(ItemStack item){
	if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()
			&& item.getItemMeta().getDisplayName().equals(ChatColor.GOLD + "Solar Helmet"))
		return true;
	return false;
}
	
	public void jetpackAdd(Player player){
		// An existing entry is kept so its saved flying state is not reset; speed 0.05 is half the
		// 0.1 default that jetpackRemove restores.
		if(!jetpackhavers.containsKey(player.getUniqueId()))jetpackhavers.put(player.getUniqueId(), new JetpackInfo(player.isFlying()));
		player.setFlySpeed(.05f);
		player.setAllowFlight(true);
	}
	
	public void jetpackRemove(Player player){
		// Only tracked players are changed, so untracked players keep whatever allowFlight they
		// already had.
		if(jetpackhavers.containsKey(player.getUniqueId())){
			jetpackhavers.remove(player);
			player.setAllowFlight(false);
			jetpackhavers.remove(player.getUniqueId());
			player.setFlySpeed(.1f);
		}
	}
	
	//Returns the fuel amount of a jetpack
	public int getFuelAmount(ItemStack item){
		// Reads the format setFuelAmount writes: "§fJetpack Fuel:§a 120/240" split on spaces gives
		// "120/240" at index 2, and splitting that on "/" gives 120.
		return Integer.parseInt(item.getItemMeta().getLore().get(0).split(" ")[2].split("/")[0]);
	}
	
	//Sets the fuel amount of a jetpack
	public void setFuelAmount(ItemStack item, int fuel){
		ItemMeta m = item.getItemMeta();
		ArrayList<String> lore = new ArrayList<String>();
		// Negative values are stored as 0 so the lore never shows a negative fuel amount.
		if(fuel < 0) fuel = 0;
		lore.add(ChatColor.WHITE + "Jetpack Fuel:" + ChatColor.GREEN + " " + String.valueOf(fuel) + "/"
				+ String.valueOf(totalfuel));
		m.setLore(lore);
		item.setItemMeta(m);
		short total = 0;
		try{
			total = item.getType().getMaxDurability();
		} catch(Exception e){
			total = 0;
		}
		
		// Items with no durability keep only the lore; otherwise the damage bar mirrors fuel, so
		// with max durability 240 and fuel 60 of 240, the fraction is 0.25 and the damage is 240 -
		// 60 = 180.
		if (total != 0) {
			Double fraction = (double) fuel / totalfuel;
			item.setDurability((short) (total - (fraction * total)));
		}
	}
	
	@EventHandler
	public void onPrepareItemCraft(PrepareItemCraftEvent e){
		// Results are matched against the templates with equals, so only exact copies of the
		// jetpack or solar helmet need permission.
		ItemStack result = e.getRecipe().getResult();
		String perm = null;
		if(result.equals(jetpack)){
			perm = "jetpacks.cancraft.jetpack";
		}
		if(result.equals(solarhelmet)){
			perm = "jetpacks.cancraft.solarhelmet";
		}
		if(perm == null) return; //Not recipe needing permission
		
		//Clear the result if any viewer lacks permission to craft the item
		for (HumanEntity h : e.getViewers()){
			if(!h.hasPermission(perm)){
				e.getInventory().setResult(null);
			}
		}
	}
	
	@EventHandler
	public void onPlayerGameModeChange(PlayerGameModeChangeEvent e){
		//Leaving survival removes the jetpack, returning to survival while wearing one re-enables it
		if(e.getPlayer().getGameMode() == GameMode.SURVIVAL){
			// During this event getGameMode still returns the mode being left, while
			// getNewGameMode is the target.
			jetpackRemove(e.getPlayer());
		} else if (e.getNewGameMode() == GameMode.SURVIVAL && isWearingJetpack(e.getPlayer())){
			jetpackAdd(e.getPlayer());
		} else {
			return;
		}	
	}
	
	
	@EventHandler
	public void onInventoryClose(InventoryCloseEvent e){
		Player player = (Player) e.getPlayer();
		// Closing any inventory checks the armor again, which is how a jetpack equipped or removed
		// in the inventory screen is noticed; only survival players are affected.
		if(player.getGameMode() == GameMode.SURVIVAL){
			if(isWearingJetpack(player)){
				jetpackAdd(player);
			} else {
				jetpackRemove(player);
			}
		}
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		Player player = e.getPlayer();
		UUID uuid = player.getUniqueId();
		// Restores flight for players tracked from players.yml or earlier sessions, including
		// whether they were flying.
		if(jetpackhavers.containsKey(uuid)){
			player.setAllowFlight(true);
			player.setFlySpeed(0.05f);
			player.setFlying(jetpackhavers.get(uuid).isflying);
		}
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e){
		Player player = e.getPlayer();
		if(jetpackhavers.containsKey(player)) jetpackRemove(player);
	}
	
	@EventHandler
	public void onPlayerToggleFlight(PlayerToggleFlightEvent e){
		// Keeps isflying up to date so a rejoin or save restores the right state.
		if(jetpackhavers.containsKey(e.getPlayer().getUniqueId())) jetpackhavers.get(e.getPlayer().getUniqueId()).isflying = e.isFlying();
	}
	
	
	
	
	//Rightclicking: equipping a jetpack or boosting with fuel
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e){
		if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK){
			if(e.getPlayer().getGameMode() == GameMode.SURVIVAL){
				final Player p = e.getPlayer();
				ItemStack i = p.getItemInHand();
				if(i == null) return;
				
				
				// Equipping is checked 2 ticks later through isWearingJetpack, so a jetpack that
				// is only held is not added; the return also means a held jetpack never boosts.
				if(isJetpack(i)){
					// Adds the jetpack after the interaction happens
					getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
						public void run() {
							try{
								if(isWearingJetpack(e.getPlayer())) jetpackAdd(e.getPlayer());
							} catch (Exception ex){
								
							}
						}
					}, 2L);
					
					
					
					return;
				}
				if(p.isFlying() && p.getGameMode() != GameMode.CREATIVE){
					// A boost needs flight, a fuel item in hand, no boost already running, boost
					// enabled in config and the canboost permission.
					if(fuels.contains(p.getItemInHand().getType()) && !boosting.contains(p) && boost && p.hasPermission("jetpacks.canboost")){
						if(particleeffect) p.getWorld().playEffect(p.getLocation(), Effect.MOBSPAWNER_FLAMES, 0);
						if(playsound) p.getWorld().playSound(p.getLocation(), Sound.GHAST_FIREBALL, 1, 1);
						boosting.add(p);
						// Speed 0.5 lasts 10 ticks, after which the delayed task sets it back to
						// the jetpack speed of 0.05 and allows another boost.
						p.setFlySpeed(0.5f);
						
						if(!p.hasPermission("jetpacks.nofuel")) decrementItemInHand(p);
						getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
							public void run() {
								p.setFlySpeed(0.05f);
								boosting.remove(p);
							}
						}, 10L);
					}
				}
			}
		}
		
	}
	
	@EventHandler
	public void onPlayerItemBreak(PlayerItemBreakEvent e){
		// A jetpack that breaks is put back in the chest slot with its durability value set to the
		// material's maximum, so the item and its fuel lore stay with the player.
		if(isJetpack(e.getBrokenItem())){
			ItemStack item = e.getBrokenItem();
			item.setDurability(item.getType().getMaxDurability());
			e.getPlayer().getInventory().setChestplate(item);
		}
	}
	
	//This method reduces the item in hand removing it if there's none left
		public void decrementItemInHand(Player p){
			// Reduces a stack by one; a stack of exactly one empties the hand instead.
			if (p.getItemInHand().getAmount() != 1) {
				p.getItemInHand().setAmount(p.getItemInHand().getAmount() - 1);
				return;
			} else {
				p.setItemInHand(null);
				return;
			}
		}
	
}
