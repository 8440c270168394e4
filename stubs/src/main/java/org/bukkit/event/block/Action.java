/* Stand-in for Bukkit 1.8's org.bukkit.event.block.Action. */
package org.bukkit.event.block;

public enum Action {
	RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
