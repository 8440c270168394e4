/* Stand-in for Bukkit 1.8's org.bukkit.block.Block: the host sets its type and light level. */
package org.bukkit.block;

import org.bukkit.Material;

public class Block {

	public Material type = Material.AIR;
	public int lightlevel;

	public Material getType(){
		return type;
	}

	public int getLightLevel(){
		return lightlevel;
	}
}
