/* Stand-in for Bukkit 1.8's org.bukkit.event.player.PlayerToggleFlightEvent: the double jump. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerToggleFlightEvent extends PlayerEvent {

	private final boolean isflying;

	public PlayerToggleFlightEvent(Player player, boolean isflying){
		super(player);
		this.isflying = isflying;
	}

	public boolean isFlying(){
		return isflying;
	}
}
