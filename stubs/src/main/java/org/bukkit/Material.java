/* Stand-in for Bukkit 1.8's org.bukkit.Material: the materials the plugin names, with Minecraft 1.8's ids and durabilities. */
package org.bukkit;

public enum Material {
	/**
	 * Only these materials exist here, so a name like stone gives null.
	 */
	AIR(0, 0), WATER(8, 0), STATIONARY_WATER(9, 0), FURNACE(61, 0), DAYLIGHT_DETECTOR(151, 0), COAL(263, 0), DIAMOND(264, 0),
	IRON_HELMET(306, 165), IRON_CHESTPLATE(307, 240), REDSTONE(331, 0), BLAZE_POWDER(377, 0), FIREBALL(385, 0);

	private final int id;
	private final short maxdurability;

	Material(int id, int maxdurability){
		this.id = id;
		this.maxdurability = (short) maxdurability;
	}

	public short getMaxDurability(){
		return maxdurability;
	}

	public static Material getMaterial(int id){
		for(Material m : values()){
			if(m.id == id){
				return m;
			}
		}
		return null;
	}

	public static Material getMaterial(String name){
		try{
			return valueOf(name);
		}
		catch(IllegalArgumentException e){
			return null;
		}
	}
}
