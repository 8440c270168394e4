/* Stand-in for Bukkit 1.8's org.bukkit.inventory.PlayerInventory: 36 slots and the worn armour (boots, leggings, chestplate, helmet). */
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {

	private final ItemStack[] slots = new ItemStack[36];
	private final ItemStack[] armor = new ItemStack[4];

	public ItemStack getHelmet(){
		return armor[3];
	}

	public void setHelmet(ItemStack item){
		armor[3] = item;
	}

	public void setChestplate(ItemStack item){
		armor[2] = item;
	}

	/* The worn stacks themselves */
	public ItemStack[] getArmorContents(){
		return armor;
	}

	public boolean contains(Material material){
		return first(material) != -1;
	}

	public int first(Material material){
		for(int i = 0; i < slots.length; i++){
			if(slots[i] != null && slots[i].getType() == material){
				return i;
			}
		}
		return -1;
	}

	public ItemStack getItem(int slot){
		return slots[slot];
	}

	public void setItem(int slot, ItemStack item){
		slots[slot] = item;
	}

	/* Each stack goes into the first empty slot */
	public void addItem(ItemStack... items){
		// No merging, and leftovers vanish; Bukkit merges stacks and returns what does not fit.
		for(ItemStack item : items){
			for(int i = 0; i < slots.length; i++){
				if(slots[i] == null){
					slots[i] = item;
					break;
				}
			}
		}
	}
}
