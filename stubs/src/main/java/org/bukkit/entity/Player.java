/* Stand-in for Bukkit 1.8's org.bukkit.entity.Player: the host sets what the plugin reads. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class Player extends HumanEntity {

	public Location location;
	public boolean flying, allowflight, sprinting, sneaking, onground;
	public float flyspeed = 0.1f;
	public Vector velocity;
	public final List<Sound> heard = new ArrayList<Sound>();
	private final UUID uuid = UUID.randomUUID();
	private final PlayerInventory inventory = new PlayerInventory();
	private GameMode gamemode = GameMode.SURVIVAL;

	public Player(Location location){
		this.location = location;
	}

	public UUID getUniqueId(){
		return uuid;
	}

	public PlayerInventory getInventory(){
		return inventory;
	}

	public Location getLocation(){
		return location;
	}

	public World getWorld(){
		return location.getWorld();
	}

	public boolean isFlying(){
		return flying;
	}

	public void setFlying(boolean value){
		// Bukkit throws when flying is turned on while flight is not allowed, but this stub sets
		// it anyway.
		flying = value;
	}

	public boolean getAllowFlight(){
		return allowflight;
	}

	public void setAllowFlight(boolean value){
		allowflight = value;
	}

	public void setFlySpeed(float value){
		flyspeed = value;
	}

	public boolean isSprinting(){
		return sprinting;
	}

	public boolean isSneaking(){
		return sneaking;
	}

	public boolean isOnGround(){
		return onground;
	}

	public GameMode getGameMode(){
		return gamemode;
	}

	/* The server tells the plugins before the mode changes */
	public void setGameMode(GameMode mode){
		// Unlike Bukkit, the event is called even for the mode the player already has, and the
		// mode is always set afterward.
		Bukkit.getServer().getPluginManager().callEvent(new PlayerGameModeChangeEvent(this, mode));
		gamemode = mode;
	}

	/* The held slot is the inventory's first */
	public ItemStack getItemInHand(){
		return inventory.getItem(0);
	}

	public void setItemInHand(ItemStack item){
		inventory.setItem(0, item);
	}

	public void playSound(Location location, Sound sound, float volume, float pitch){
		heard.add(sound);
	}

	public void setVelocity(Vector value){
		velocity = value;
	}
}
