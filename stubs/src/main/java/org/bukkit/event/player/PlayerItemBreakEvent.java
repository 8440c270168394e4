/* Stand-in for Bukkit 1.8's org.bukkit.event.player.PlayerItemBreakEvent. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerItemBreakEvent extends PlayerEvent {

	private final ItemStack brokenitem;

	public PlayerItemBreakEvent(Player player, ItemStack brokenitem){
		super(player);
		this.brokenitem = brokenitem;
	}

	public ItemStack getBrokenItem(){
		return brokenitem;
	}
}
