/*
 * Lets players in survival mode fly while wearing an armor item whose first lore line stores fuel
 * as "Jetpack Fuel: n/max". Event handlers put players into jetpackhavers, with flight allowed at
 * reduced speed, or take them out as they join, quit, close inventories, change game mode or
 * right-click with the jetpack material. A task repeating every 2 ticks burns fuel while flying,
 * refuels from a fuels item when empty, and recharges with a solar helmet in bright light.
 * getFuelAmount and setFuelAmount read and write that lore, and setFuelAmount mirrors fuel into
 * durability. Crafting both items needs permissions, and their recipes are removed on disable.
 */
package me.seltatec.Jetpack;

import java.util.ArrayList;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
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
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{
	/**
	 * Shared by the repeating task and every handler; jetpackAdd checks contains first, so a
	 * player appears at most once.
	 */
	public ArrayList<Player> jetpackhavers = new ArrayList<Player>();
	public ArrayList<Material> fuels = new ArrayList<Material>();

	public Material jetpackmaterial = Material.IRON_CHESTPLATE;
	public Material solarhelmetmaterial = Material.IRON_HELMET;
	/**
	 * Example at 10 task runs a second: burning 2 per run, 240 lasts 12 s; sprinting (4) 6 s;
	 * solar helmet in light above 12 (1) 24 s.
	 */
	public int totalfuel = 240;
	public String jetpackname = "Jetpack";
	
	public ItemStack jetpack;
	public ItemStack solarhelmet;
	public Recipe jetpackrecipe;
	public Recipe solarhelmetrecipe;

	public void onEnable(){
		this.getLogger().info("Jetpack Enabled");
		this.getServer().getPluginManager().registerEvents(this, this);

		ConfigLoader.load(this);

        Bukkit.getServer().addRecipe(jetpackrecipe);
		Bukkit.getServer().addRecipe(solarhelmetrecipe);

        // First run after 1 tick, then every 2 ticks on the server thread.
        this.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){

			//Fuel use, refuelling and solar recharge for every player in jetpackhavers.
			@Override
			public void run(){
				// Removals are gathered and applied after the loop, since removing from
				// jetpackhavers inside the for-each would throw ConcurrentModificationException.
				ArrayList<Player> toremove = new ArrayList<Player>();
				for(Player player : jetpackhavers){
					try{
						ItemStack chest = getJetpack(player);
						if(chest == null || !player.hasPermission("jetpacks.canfly")){
							toremove.add(player);
							continue;
						}
					
						if(player.isFlying()){
							ItemStack helmet = player.getInventory().getHelmet();
							Material type = player.getLocation().getBlock().getType();
							// Flight is cancelled in water, but no fuel is burned and the player
							// stays in the list.
							if((type == Material.STATIONARY_WATER) || (type == Material.WATER)){
								player.setFlying(false);
								continue;
							}
							
							int fuel = getFuelAmount(chest);
							
							if(fuel > totalfuel){
								fuel = totalfuel;
							}
							
							if(fuel <= 0){
								// The first material in fuels order found in the inventory wins;
								// one item refills the tank to totalfuel.
								for(Material m : fuels){
									if(player.getInventory().contains(m)){
										int slot = player.getInventory().first(m);
										int amount = player.getInventory().getItem(slot).getAmount();
										
										if(amount == 1){
											player.getInventory().setItem(slot, null);
										} else {
											player.getInventory().getItem(slot).setAmount(player.getInventory().getItem(slot).getAmount() - 1);
										}
										
										setFuelAmount(chest, totalfuel);
										fuel = totalfuel;
										break;
									}
								}
								//Refuelled: burning starts on the next tick
								if(fuel > 0){
									continue;
								}
								// Empty and no fuel item found: play a sound and drop out of
								// flight.
								player.playSound(player.getLocation(), Sound.ITEM_BREAK, 1, 1);
								player.setFlying(false);
							} else {
								// Base burn of 2 per run is halved by a solar helmet in light
								// above 12 and then doubled while sprinting, so it ends at 1, 2 or
								// 4.
								int add = 2;
								
								if(helmet != null){
									if(isSolarHelmet(helmet)){
										Location location = player.getLocation();
										Block blockbellow = location.getBlock();
										int light = blockbellow.getLightLevel();
										if(light > 12){
											add = add / 2;
										}
									}
								}
								
								
								if(player.isSprinting()){
									add = add * 2;
								}
								
								setFuelAmount(chest, fuel - add);
							}
							
							// Smoke is placed half a block along z from the player's position.
							player.getWorld().playEffect(new Location(player.getWorld(), player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ() + .5), Effect.SMOKE, 1);
						} else {
							ItemStack helmet = player.getInventory().getHelmet();
							int fuel = getFuelAmount(chest);
							// Not flying: with a solar helmet, light above 12 and fuel below max,
							// adds 1 per run, so 0 to 240 takes 240 runs, about 24 s.
							if(isSolarHelmet(helmet)){
								if(fuel < totalfuel){
									Location location = player.getLocation();
									Block blockbellow = location.getBlock();
									int light = blockbellow.getLightLevel();
									if(light > 12){
										setFuelAmount(chest, fuel + 1);
									}
								}
							}
						}
					} catch (Exception e){
						
					}
				}
				for (Player player : toremove){
					jetpackRemove(player);
				}
			}
		}, 1L, 2L);
	}

	public void onDisable(){
		this.getLogger().info("Jetpack Disabled");
		Iterator<Recipe> recipes = Bukkit.getServer().recipeIterator();
		while(recipes.hasNext()){
			ItemStack result = recipes.next().getResult();
			// Recipes are matched by comparing their result with the stored template stacks.
			if(result.equals(jetpack) || result.equals(solarhelmet)){
				recipes.remove();
			}
		}
		this.getServer().getScheduler().cancelTasks(this);
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(sender instanceof Player){
			Player player = (Player)sender;

			if (cmd.getName().equalsIgnoreCase("jetpack")){
                // A clone is given so later lore edits on the player's stack leave the template
                // unchanged.
                player.getInventory().addItem(jetpack.clone());
			}
			
			if (cmd.getName().equalsIgnoreCase("solarhelmet")){
				player.getInventory().addItem(solarhelmet.clone());
			}
		}
		// Always true, so the command usage text is never shown.
		return true;
	}

	public boolean isWearingJetpack(Player player){
		if(getJetpack(player) == null)
			return false;
		
		if(!player.hasPermission("jetpacks.canfly"))
			return false;
		
		return true;
	}
	
	public ItemStack getJetpack(Player player){
		// Checks every armor slot and returns the first stack carrying the fuel lore.
		for(ItemStack item : player.getInventory().getArmorContents()){
			if(isJetpack(item)) return item;
		}
		return null;
	}
	
	public boolean isJetpack(ItemStack item){
		if(item != null)
		if(item.hasItemMeta())
		if(item.getItemMeta().hasLore())
		if(item.getItemMeta().getLore().get(0).contains("Jetpack Fuel:"))
			return true;
		
		return false;
	}
	
	public boolean isSolarHelmet(ItemStack item){
		if(item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()){
			return false;
		}
		
		if(!item.getItemMeta().getDisplayName().equals(ChatColor.GOLD + "Solar Helmet")){
			return false;
		}
		
		return true;
	}

	public void jetpackAdd(Player player){
		if(!jetpackhavers.contains(player))
			jetpackhavers.add(player);

		// Half of the 0.1 speed that jetpackRemove restores.
		player.setFlySpeed(0.05f);
		player.setAllowFlight(true);
	}

	public void jetpackRemove(Player player){
		if(jetpackhavers.contains(player)){
			jetpackhavers.remove(player);
		}
		
		player.setAllowFlight(false);
		player.setFlySpeed(.1F);
	}
	
	public int getFuelAmount(ItemStack item){
		// Example: lore "§fJetpack Fuel:§a 120/240" splits on spaces into "§fJetpack", "Fuel:§a",
		// "120/240"; element 2 before "/" gives 120.
		return Integer.parseInt(item.getItemMeta().getLore().get(0).split(" ")[2].split("/")[0]);
	}

	public void setFuelAmount(ItemStack item, int fuel){
		ItemMeta m = item.getItemMeta();
		ArrayList<String> lore = new ArrayList<String>();
		
		// Negative fuel is clamped to 0 before writing.
		if (fuel < 0)
			fuel = 0;
		
		lore.add(ChatColor.WHITE + "Jetpack Fuel:" + ChatColor.GREEN + " " + String.valueOf(fuel) + "/" + String.valueOf(totalfuel));
		m.setLore(lore);
		item.setItemMeta(m);
		
		short total = 0;
		try {
			total = item.getType().getMaxDurability();
		} catch (Exception e) {
		}
		
		if(total != 0){
			// Durability counts damage taken, so more fuel means less damage: with a max
			// durability of 240 and fuel 60/240, fraction 0.25 gives 240 - 60 = 180.
			Double fraction = 1.0 * fuel / totalfuel;
			item.setDurability((short) (total - (fraction*total)));
		}
	}
	
	@EventHandler
	public void onPrepareItemCraft(PrepareItemCraftEvent e){
		ItemStack result = e.getRecipe().getResult();
		String perm = null;
		if(result.equals(jetpack)){
			perm = "jetpacks.cancraft.jetpack";
		}
		
		if(result.equals(solarhelmet)){
			perm = "jetpacks.cancraft.solarhelmet";
		}
		
		if(perm == null)
			return;
		
		for(HumanEntity h : e.getViewers()){ 
			if(!h.hasPermission(perm)){
				// One viewer lacking the permission blanks the result for the whole crafting
				// inventory.
				e.getInventory().setResult(null); 
			}
		}
	}
	
	@EventHandler
	public void onPlayerGameModeChange(PlayerGameModeChangeEvent e){
		// getGameMode is the player's mode as read during the event, getNewGameMode the mode being
		// entered.
		if(e.getPlayer().getGameMode() == GameMode.SURVIVAL){
			jetpackRemove(e.getPlayer());
		} else if (e.getNewGameMode() == GameMode.SURVIVAL && isWearingJetpack(e.getPlayer())){
			jetpackAdd(e.getPlayer());
		}
	}
	
	@EventHandler
	public void onInventoryClose(InventoryCloseEvent e){
		Player player = (Player) e.getPlayer();
		// Only survival players are re-checked when an inventory closes, since armor may have
		// changed.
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
		if(player.getGameMode() == GameMode.SURVIVAL){
			if(isWearingJetpack(player)){
				jetpackAdd(e.getPlayer());
				// A player joining over air starts flying at once.
				if(player.getLocation().getBlock().getRelative(BlockFace.DOWN, 1).getType() == Material.AIR){
					player.setFlying(true);
				}
			} else {
				jetpackRemove(player);
			}
		}
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e){
		Player player = e.getPlayer();
		
		if(jetpackhavers.contains(player)){
			jetpackRemove(player);
		}
	}
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e){
		if(e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK){
			if(e.getPlayer().getGameMode() == GameMode.SURVIVAL){
				if(e.getItem() != null){
					if(e.getItem().getType() == jetpackmaterial){
						// The check waits 2 ticks so it sees armor that the right-click may have
						// just equipped.
						this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
		
							@Override
							public void run() {
								try {
									if(isWearingJetpack(e.getPlayer())){
										jetpackAdd(e.getPlayer());
									}
								} catch (Exception ex){
									
								}
							}
						}, 2l);
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onPlayerItemBreak(PlayerItemBreakEvent e){
		// A breaking item with the fuel lore is put back into the chest slot with durability set
		// to 239.
		if(e.getBrokenItem().getItemMeta().hasLore()){
			if(e.getBrokenItem().getItemMeta().getLore().get(0).contains("Jetpack Fuel:")){
				ItemStack item = e.getBrokenItem();
				item.setDurability((short) 239);
				e.getPlayer().getInventory().setChestplate(item);
			}
		}
	}
}
