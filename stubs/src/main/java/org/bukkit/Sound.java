/* Stand-in for Bukkit 1.8's org.bukkit.Sound: the sounds the plugin plays. */
package org.bukkit;

public enum Sound {
	ITEM_BREAK, STEP_GRASS, GHAST_FIREBALL
}
