/* Stand-in for Bukkit 1.8's org.bukkit.ChatColor: the colours the plugin names. */
package org.bukkit;

public enum ChatColor {
	GOLD('6'), WHITE('f'), GREEN('a');

	private final char code;

	ChatColor(char code){
		this.code = code;
	}

	public String toString(){
		return "\u00a7" + code;
	}
}
