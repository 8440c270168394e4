/* Stand-in for Bukkit 1.8's org.bukkit.GameMode. */
package org.bukkit;

public enum GameMode {
	SURVIVAL, CREATIVE
}
