/* Stand-in for Bukkit 1.8's org.bukkit.Location. */
package org.bukkit;

import org.bukkit.block.Block;

public class Location {

	private final World world;
	/**
	 * Immutable here, while Bukkit's Location has setters, yaw and pitch.
	 */
	private final double x, y, z;

	public Location(World world, double x, double y, double z){
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld(){
		return world;
	}

	public double getX(){
		return x;
	}

	public double getY(){
		return y;
	}

	public double getZ(){
		return z;
	}

	public int getBlockY(){
		return (int) Math.floor(y);
	}

	public Block getBlock(){
		return world.getBlockAt((int) Math.floor(x), getBlockY(), (int) Math.floor(z));
	}
}
