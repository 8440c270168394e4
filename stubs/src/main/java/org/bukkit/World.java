/* Stand-in for Bukkit 1.8's org.bukkit.World: blocks by place, and a list of the effects and sounds played in it. */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {

	public final List<Object> played = new ArrayList<Object>();
	private final Map<String, Block> blocks = new HashMap<String, Block>();

	public Block getBlockAt(int x, int y, int z){
		return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block());
	}

	public void playEffect(Location location, Effect effect, int data){
		// Only records the effect; the location and data go unused.
		played.add(effect);
	}

	public void playSound(Location location, Sound sound, float volume, float pitch){
		played.add(sound);
	}
}
