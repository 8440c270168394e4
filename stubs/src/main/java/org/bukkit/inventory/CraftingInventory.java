/* Stand-in for Bukkit 1.8's org.bukkit.inventory.CraftingInventory: the crafting grid's result slot. */
package org.bukkit.inventory;

public class CraftingInventory {

	private ItemStack result;

	public ItemStack getResult(){
		return result;
	}

	public void setResult(ItemStack item){
		result = item;
	}
}
