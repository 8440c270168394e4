/* Stand-in for Bukkit 1.8's org.bukkit.event.player.PlayerGameModeChangeEvent: called before the mode changes. */
package org.bukkit.event.player;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

public class PlayerGameModeChangeEvent extends PlayerEvent {

	private final GameMode newgamemode;

	public PlayerGameModeChangeEvent(Player player, GameMode newgamemode){
		super(player);
		this.newgamemode = newgamemode;
	}

	public GameMode getNewGameMode(){
		return newgamemode;
	}
}
