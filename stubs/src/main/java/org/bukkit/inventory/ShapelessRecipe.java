/* Stand-in for Bukkit 1.8's org.bukkit.inventory.ShapelessRecipe: ingredients in any place of the grid. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

public class ShapelessRecipe implements Recipe {

	private final ItemStack result;
	private final List<ItemStack> ingredients = new ArrayList<ItemStack>();

	public ShapelessRecipe(ItemStack result){
		this.result = result.clone();
	}

	public ShapelessRecipe addIngredient(Material ingredient){
		// No cap here; Bukkit throws IllegalArgumentException beyond nine ingredients.
		ingredients.add(new ItemStack(ingredient, 1));
		return this;
	}

	public List<ItemStack> getIngredientList(){
		return new ArrayList<ItemStack>(ingredients);
	}

	public ItemStack getResult(){
		return result.clone();
	}
}
