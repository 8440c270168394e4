/*
 * Turns a specially marked armor piece into a fuel-burning flight device for players in survival
 * mode. On enable it loads settings, registers two crafting recipes and starts a task that runs
 * every 2 ticks over the map of tracked players. That task burns or restores fuel stored in the
 * jetpack's first lore line, refuels from inventory items, and ends flight when fuel, permission
 * or the worn jetpack is gone. Event handlers track players who equip or unequip the jetpack,
 * start flight when a sneaking player rises, and scale fall damage from the height recorded when
 * flight ended.
 */
package me.seltatec.Jetpack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import me.seltatec.Dependencies.UtilPlugin;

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
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

public class Main extends UtilPlugin implements Listener {

	/**
	 * Keyed by player UUID. Being in this map is what makes the tick task, setFly, flight toggling
	 * and fall damage treat a player as a jetpack user. Each entry holds that player's flying and
	 * falling state.
	 */
	public HashMap<UUID, JetpackInfo> jetpackhavers = new HashMap<UUID, JetpackInfo>();
	/**
	 * A player in this list cannot start another boost until the 10-tick reset task removes them.
	 */
	public ArrayList<Player> boosting = new ArrayList<Player>();

	/**
	 * Items that refill an empty jetpack or trigger a boost. One item is consumed each time.
	 */
	public ArrayList<Material> fuels = new ArrayList<Material>();
	public Material jetpackmaterial = Material.IRON_CHESTPLATE;
	public Material solarhelmetmaterial = Material.IRON_HELMET;
	/**
	 * Maximum fuel, and the denominator of the durability bar. At the base burn of 2 per run every
	 * 2 ticks, a full 240 lasts 120 runs, or 240 ticks. Sprinting burns 6 per run, so the same 240
	 * lasts 80 ticks.
	 */
	public int totalfuel = 240;
	public String jetpackname = "Jetpack";

	public boolean particleeffect = true;
	public boolean playsound = true;
	public boolean boost = true;
	public boolean limiteduses = true;
	public int uses = 1;

	/**
	 * Template items. Commands hand out clones, and crafting checks and recipe removal compare
	 * results with equals against these templates.
	 */
	public ItemStack jetpack;
	public ItemStack solarhelmet;
	public Recipe jetpackrecipe;
	public Recipe solarhelmetrecipe;

	public String getMinUtilVersion(){
		return "1.0.0";
	}

	/**
	 * ConfigLoader.load runs first because the recipe fields have no initializer and addRecipe
	 * reads them right after.
	 */
	public void enable(){
		ConfigLoader.load(this);
		Bukkit.getServer().addRecipe(jetpackrecipe);
		Bukkit.getServer().addRecipe(solarhelmetrecipe);

		/* Runs every 2 ticks */
		this.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			public void run() {
				// Removals are collected and applied after the loop. jetpackRemove deletes from
				// jetpackhavers, and changing the map during keySet iteration would throw
				// ConcurrentModificationException.
				ArrayList<Player> toremove = new ArrayList<Player>();
				for(UUID uuid : jetpackhavers.keySet()){
					Player player = Bukkit.getPlayer(uuid);

					// An offline player's entry is kept, so onPlayerJoin can restore their flight.
					if(player == null){
						continue;
					}

					// Any exception here, such as a lore line that getFuelAmount cannot parse,
					// ends this player's step for this run without stopping the loop.
					try{
						ItemStack chest = getJetpack(player);

						if(chest == null || !player.hasPermission("jetpacks.canfly")){
							toremove.add(player);
							continue;
						}

						if(player.isFlying()){

							ItemStack helmet = player.getInventory().getHelmet();
							Material type = player.getLocation().getBlock().getType();

							// In water, flight is stopped with setFlying directly rather than
							// setFly, so isflying and the falling data stay unchanged.
							if(type == Material.STATIONARY_WATER || type == Material.WATER){
								player.setFlying(false);
								continue;
							}

							/* Fuel Check */
							int fuel = getFuelAmount(chest);
							// Clamps fuel if the lore holds more than the current maximum.
							if(fuel > totalfuel){
								fuel = totalfuel;
							}

							// Empty tank. The nofuel permission refills it for free. Otherwise,
							// the first fuel type in list order found in the inventory loses one
							// item and the tank refills to full. Failing both, a break sound plays
							// and flight ends.
							if(fuel <= 0){

								/* Permission for an unlimited fuel jetpack */
								if(player.hasPermission("jetpacks.nofuel")){
									setFuelAmount(chest,totalfuel);
									continue;
								}

								boolean refueled = false;
								for(Material fueltype : fuels){

									if(player.getInventory().contains(fueltype)){
										int slot = player.getInventory().first(fueltype);
										int amount = player.getInventory().getItem(slot).getAmount();

										if(amount == 1){
											player.getInventory().setItem(slot, null);
										}
										else{
											player.getInventory().getItem(slot).setAmount(player.getInventory().getItem(slot).getAmount() - 1);
										}
										setFuelAmount(chest,totalfuel);
										refueled = true;
										break;
									}

								}
								if(refueled){
									continue;
								}

								/* No Fuel */
								player.playSound(player.getLocation(), Sound.ITEM_BREAK, 1, 1);
								setFly(player, false);
							}
							else{

								// Burn per run starts at 2, is halved to 1 under a solar helmet
								// when light is above 12, and is tripled when sprinting. The
								// result is 2, 1, 6 or 3.
								int add = 2;

								if(isSolarHelmet(helmet)){

									/* For light control */
									Location location = player.getLocation();
									Block blockbellow = location.getBlock();
									int light = blockbellow.getLightLevel();

									if(light > 12){
										add /= 2;
									}
								}

								if(player.isSprinting()){
									add *= 3;
								}

								// setFuelAmount clamps below zero. For example, fuel 1 with a burn
								// of 6 stores 0, and the next run takes the empty-tank branch.
								setFuelAmount(chest,fuel - add);
							}

							if(particleeffect){
								// Smoke appears half a block along Z from the player's position.
								player.getWorld().playEffect(new Location(player.getWorld(), player.getLocation().getX(),player.getLocation().getY(),player.getLocation().getZ() + .5), Effect.SMOKE, 1);
							}

							if(playsound){
								player.getWorld().playSound(player.getLocation(),Sound.STEP_GRASS, 0.1f, 0.0f);
							}
						}
						else{

							// On the ground or not flying, a solar helmet adds 1 fuel per run in
							// light above 12, up to totalfuel. Refilling from 0 to 240 takes 240
							// runs, or 480 ticks.
							ItemStack helmet = player.getInventory().getHelmet();
							int fuel = getFuelAmount(chest);

							if(isSolarHelmet(helmet)){
								if(fuel < totalfuel){
									Location location = player.getLocation();
									Block blockbellow = location.getBlock();
									int light = blockbellow.getLightLevel();

									if(light > 12){
										setFuelAmount(chest,fuel + 1);
									}
								}
							}
						}

						// Landing clears the falling flag. Sneaking on the ground while marked as
						// flying ends flight through setFly, which records a new fall height.
						JetpackInfo ji = jetpackhavers.get(uuid);
						if(player.isOnGround()){
							if(ji.isfalling){
								ji.isfalling = false;
							}
							if(ji.isflying && player.isSneaking()){
								setFly(player, false);
							}
						}

					}
					catch(Exception e){
					}
				}

				for(Player player : toremove){
					jetpackRemove(player);
				}
			}
		}, 1, 2);

	}

	/**
	 * Recipes are removed through the iterator when their result equals a template item, then
	 * every task of this plugin is cancelled.
	 */
	public void disable(){
		ConfigLoader.save(this);
		Iterator<Recipe> recipes = Bukkit.getServer().recipeIterator();
		while(recipes.hasNext()){
			ItemStack result = recipes.next().getResult();
			if(result.equals(jetpack) || result.equals(solarhelmet)){
				recipes.remove();
			}
		}
		this.getServer().getScheduler().cancelTasks(this);
	}

	@EventHandler
	public void onPlayerItemBreak(PlayerItemBreakEvent e){

		if(isJetpack(e.getBrokenItem())){

			// The stack is reset to one item, and its durability is set to the material's maximum
			// on the next tick, after the break event has finished.
			e.getBrokenItem().setAmount(1);
			final ItemStack i = e.getBrokenItem();
			final short d = i.getType().getMaxDurability();

			Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				public void run() {
					i.setDurability(d);
				}
			});

		}
	}

	/**
	 * Non-player senders are ignored. Returning true in every case stops Bukkit from printing
	 * usage. "fly" toggles allowFlight with no jetpack check.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		if(!(sender instanceof Player)){
			return true;
		}

		Player player = (Player) sender;

		if (cmd.getName().equalsIgnoreCase("jetpack")) {
			player.getInventory().addItem(jetpack.clone());
		}

		if (cmd.getName().equalsIgnoreCase("solarhelmet")) {
			player.getInventory().addItem(solarhelmet.clone());
		}

		if (cmd.getName().equalsIgnoreCase("fly")) {
			player.setAllowFlight(!player.getAllowFlight());
		}

		return true;

	}

	public boolean isWearingJetpack(Player player){
		if(this.getJetpack(player) != null && player.hasPermission("jetpacks.canfly")){
			return true;
		}
		return false;
	}

	/**
	 * Scans every armor slot, not just the chest, and returns the first jetpack found.
	 */
	public ItemStack getJetpack(Player player){
		for(ItemStack i : player.getInventory().getArmorContents()){
			if(isJetpack(i)){
				return i;
			}
		}

		return null;
	}

	/* Item Meta Checks */

	public boolean isJetpack(ItemStack item){
		// A jetpack is recognized only by its first lore line containing "Jetpack Fuel:", the line
		// setFuelAmount writes. The material does not matter.
		if(item != null && item.hasItemMeta() && item.getItemMeta().hasLore() && item.getItemMeta().getLore().get(0).contains("Jetpack Fuel:")){
			return true;
		}
		return false;
	}

	public boolean isSolarHelmet(ItemStack item){
		// Requires the exact gold-colored display name.
		if(item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName() && item.getItemMeta().getDisplayName().equals(ChatColor.GOLD + "Solar Helmet")){
			return true;
		}
		return false;
	}

	/* Add/Remove Jetpack */
	public void jetpackAdd(Player player){

		// An existing entry is kept, so re-adding does not reset flying or falling state. The fly
		// speed of 0.05 is half the 0.1 that jetpackRemove restores.
		if(!jetpackhavers.containsKey(player.getUniqueId())){
			jetpackhavers.put(player.getUniqueId(), new JetpackInfo(player.isFlying()));
		}

		player.setFlySpeed(0.05f);
		player.setAllowFlight(true);
	}

	public void jetpackRemove(Player player){
		// setFly must run before the map removal, since setFly does nothing for a player without
		// an entry.
		setFly(player,false);
		jetpackhavers.remove(player.getUniqueId());
		player.setFlySpeed(0.1f);
	}

	public int getFuelAmount(ItemStack item){
		// The lore reads "Jetpack Fuel:", a color code, then " 120/240". Splitting on spaces gives
		// three parts; the third is "120/240", and the text before "/" is 120.
		return Integer.parseInt(item.getItemMeta().getLore().get(0).split(" ")[2].split("/")[0]);
	}

	public void setFuelAmount(ItemStack item, int fuel){
		ItemMeta meta = item.getItemMeta();
		ArrayList<String> lore = new ArrayList<String>();
		if(fuel < 0){
			fuel = 0;
		}
		// Replaces the whole lore with this single line.
		lore.add(ChatColor.WHITE + "Jetpack Fuel:" + ChatColor.GREEN + " " + String.valueOf(fuel) + "/" + String.valueOf(totalfuel));
		meta.setLore(lore);
		item.setItemMeta(meta);

		short total = 0;
		try {
			total = item.getType().getMaxDurability();
		} catch (Exception e) {
			// Can't find durability
		}
		if(total != 0){
			// The durability bar mirrors fuel. With a total of 240 and fuel 60 of 240, the
			// fraction is 0.25 and durability is set to 180.
			Double fraction = (double)fuel / totalfuel;
			item.setDurability((short) (total - (fraction * total)));
		}
	}

	/* Jetpack Crafting Permission */
	@EventHandler
	public void onPrepareItemCraft(PrepareItemCraftEvent e){

		// A matching result is cleared if any viewer of the crafting inventory lacks the
		// permission.
		ItemStack result = e.getRecipe().getResult();
		String perm = null;

		if(result.equals(jetpack)){
			perm = "jetpacks.cancraft.jetpack";
		}
		if(result.equals(solarhelmet)){
			perm = "jetpacks.cancraft.solarhelmet";
		}

		if(perm == null){
			return;
		}

		for(HumanEntity h : e.getViewers()){
			if(!h.hasPermission(perm)){
				e.getInventory().setResult(null);
			}
		}
	}

	/* Gamemode Check */
	@EventHandler
	public void onPlayerGameModeChange(PlayerGameModeChangeEvent e){
		/* Leaving survival */
		if(e.getPlayer().getGameMode() == GameMode.SURVIVAL){
			// During this event getGameMode still returns the old mode, so this branch handles
			// leaving survival.
			jetpackRemove(e.getPlayer());
			return;
		}
		else if(e.getNewGameMode() == GameMode.SURVIVAL){
			if(isWearingJetpack(e.getPlayer())){
				jetpackAdd(e.getPlayer());
				return;
			}
		}

	}


	@EventHandler
	public void onInventoryClose(InventoryCloseEvent e){

		// Closing an inventory in survival is where putting on or taking off the jetpack is
		// detected.
		Player player = (Player) e.getPlayer();

		if(player.getGameMode() == GameMode.SURVIVAL){
			if(isWearingJetpack(player)){
				jetpackAdd(player);
			}
			else{
				jetpackRemove(player);
			}
		}
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){

		Player player = e.getPlayer();
		UUID uuid = e.getPlayer().getUniqueId();
		// A returning player keeps the flight state stored before they left.
		if(jetpackhavers.containsKey(uuid)){
			player.setAllowFlight(true);
			player.setFlySpeed(0.05f);
			player.setFlying(jetpackhavers.get(uuid).isflying);
		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e){
		Player player = e.getPlayer();
		if(jetpackhavers.containsKey(player)){
			jetpackRemove(player);
		}
	}

	@EventHandler
	public void onPlayerToggleFlight(PlayerToggleFlightEvent e){
		// Tracked players cannot toggle flight, for example by double-jumping. The toggle is
		// cancelled and flight ends, so flight starts only through onPlayerMove.
		if(jetpackhavers.containsKey(e.getPlayer().getUniqueId())){
			e.setCancelled(true);
			setFly(e.getPlayer(),false);
		}
	}

	@EventHandler
	public void onPlayerMove(PlayerMoveEvent e){
		final Player p = e.getPlayer();
		double y1 = e.getFrom().getY();
		double y2 = e.getTo().getY();

		// The player must start from a whole-block height and rise while sneaking. For example, a
		// move from y 64.0 to 64.42 starts flight.
		if(y1 % 1 == 0){
			if(y2 > y1){
				if(p.isSneaking()){
					setFly(p,true);
				}
			}
		}
	}

	public void setFly(Player p, boolean fly){
		// Does nothing for untracked players. Velocity is zeroed on every switch. Ending flight
		// records the block Y for the fall damage calculation.
		JetpackInfo ji = jetpackhavers.get(p.getUniqueId());

		if(ji == null){
			return;
		}

		ji.isflying = fly;
		p.setAllowFlight(fly);
		p.setFlying(fly);
		p.setVelocity(new Vector());

		if(!fly){
			ji.isfalling = true;
			ji.fallheight = p.getLocation().getBlockY();
		}
	}

	@EventHandler
	public void onEntityDamageEvent(EntityDamageEvent e){

		if(!(e.getEntity() instanceof Player)){
			return;
		}

		Player p = (Player) e.getEntity();

		if (e.getCause() == EntityDamageEvent.DamageCause.FALL) {
			JetpackInfo ji = jetpackhavers.get(p.getUniqueId());
			if(ji == null){
				return;
			}
			if(ji.isfalling){
				// Damage is the recorded height minus the landing height plus 3. Flight ending at
				// 80 and landing at 70 gives 80 - 73 = 7. Landing at 78 gives -1, so the damage is
				// cancelled.
				int d = ji.fallheight - (p.getLocation().getBlockY() + 3);
				if(d > 0){
					e.setDamage(d);
				}
				else{
					e.setCancelled(true);
				}
				ji.isfalling = false;
			}
		}

	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e){

		if(e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK){

			if(e.getPlayer().getGameMode() == GameMode.SURVIVAL){

				final Player p = e.getPlayer();
				final ItemStack i = p.getItemInHand();

				if(i == null){
					return;
				}

				if(isJetpack(i)){

					// Runs 2 ticks later so that a jetpack equipped by this right-click is already
					// in an armor slot when isWearingJetpack checks.
					this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
						public void run() {
							try{
								if(isWearingJetpack(e.getPlayer())){
									jetpackAdd(e.getPlayer());
								}
							}
							catch(Exception e){

							}
						}
					}, 2);
				}
				else{

					// Boost: a flying, non-creative player holding a fuel item gets fly speed 0.5
					// for 10 ticks, then 0.05 again. One held item is used unless the player has
					// nofuel.
					if(p.isFlying() && p.getGameMode() != GameMode.CREATIVE){
						if(fuels.contains(i.getType()) && !boosting.contains(p)){

							if(boost){
								if(p.hasPermission("jetpacks.canboost")){
									if(particleeffect){
										p.getWorld().playEffect(p.getLocation(),Effect.MOBSPAWNER_FLAMES, 0);
									}

									if(playsound){
										p.getWorld().playSound(p.getLocation(),Sound.GHAST_FIREBALL, 1.0f, 1.0f);
									}

									boosting.add(p);
									p.setFlySpeed(.5f);
									if(!p.hasPermission("jetpacks.nofuel")){
										decrementItemInHand(p);
									}
									
									this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
										public void run() {
											p.setFlySpeed(.05f);
											boosting.remove(p);
										}
									}, 10);
								}
							}

						}
					}

				}

			}

		}
	}

	public void decrementItemInHand(Player p){
		// A stack of one is cleared from the hand; larger stacks lose one item.
		if(p.getItemInHand().getAmount() != 1){
			p.getItemInHand().setAmount(p.getItemInHand().getAmount() - 1);
		}
		else{
			p.setItemInHand(null);
		}

	}
	
}
