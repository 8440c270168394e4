/* Stand-in for Bukkit 1.8's org.bukkit.inventory.ShapedRecipe: rows of characters, each standing for an ingredient or none. */
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

public class ShapedRecipe implements Recipe {

	private final ItemStack result;
	private String[] rows;
	private final Map<Character, ItemStack> ingredients = new HashMap<Character, ItemStack>();

	public ShapedRecipe(ItemStack result){
		this.result = result.clone();
	}

	public ShapedRecipe shape(String... shape){
		rows = shape.clone();
		return this;
	}

	public ShapedRecipe setIngredient(char key, Material ingredient){
		// Bukkit rejects a key that is not in the shape, but this stub stores any key.
		ingredients.put(key, new ItemStack(ingredient, 1));
		return this;
	}

	public String[] getShape(){
		return rows.clone();
	}

	public Map<Character, ItemStack> getIngredientMap(){
		return new HashMap<Character, ItemStack>(ingredients);
	}

	public ItemStack getResult(){
		return result.clone();
	}
}
