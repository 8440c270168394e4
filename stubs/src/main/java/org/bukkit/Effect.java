/* Stand-in for Bukkit 1.8's org.bukkit.Effect: the effects the plugin plays. */
package org.bukkit;

public enum Effect {
	SMOKE, MOBSPAWNER_FLAMES
}
