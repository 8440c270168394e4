/* Stand-in for Bukkit 1.8's org.bukkit.event.inventory.PrepareItemCraftEvent: the crafting grid shows the recipe's result. */
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Recipe;

public class PrepareItemCraftEvent extends Event {

	private final Recipe recipe;
	private final List<HumanEntity> viewers;
	private final CraftingInventory inventory = new CraftingInventory();

	/**
	 * Bukkit takes an inventory and a view; here the recipe's result fills the result slot.
	 */
	public PrepareItemCraftEvent(Recipe recipe, List<HumanEntity> viewers){
		this.recipe = recipe;
		this.viewers = viewers;
		inventory.setResult(recipe.getResult());
	}

	public Recipe getRecipe(){
		return recipe;
	}

	public List<HumanEntity> getViewers(){
		return viewers;
	}

	public CraftingInventory getInventory(){
		return inventory;
	}
}
