/*
 * Reads config.yml into Main's settings, writing each default back when a key is missing so the
 * file fills itself in. It then builds the template items, recipes and fuel list, and loads
 * players.yml into jetpackhavers; save writes that map back under "players". Work goes through
 * Config one file at a time: each block loads a file, reads or sets values, and saves before the
 * next file is loaded.
 */
package me.seltatec.Jetpack;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public class ConfigLoader {
	
	public static void load(Main plugin){
		Config.loadConfig("config.yml");
		ConfigurationSection config = Config.getConfig();
		plugin.jetpackmaterial = getMaterial(config, "jetpack-material", plugin.jetpackmaterial);
		plugin.solarhelmetmaterial = getMaterial(config, "solar-helmet-material", plugin.solarhelmetmaterial);
		// Values are cast straight to the field's type, so config entries must hold that type.
		plugin.totalfuel = (int) get(config, "fuel-capacity", plugin.totalfuel);
		plugin.jetpackname = (String) get(config, "jetpack-name", plugin.jetpackname);
		
		plugin.particleeffect = (boolean) get(config, "particle-effect", plugin.particleeffect);
		plugin.boost = (boolean) get(config, "boost", plugin.boost);
		plugin.playsound = (boolean) get(config, "play-sound", plugin.playsound);

		plugin.jetpack = new ItemStack(plugin.jetpackmaterial, 1);
		ItemMeta meta = plugin.jetpack.getItemMeta();
		meta.setDisplayName(ChatColor.GOLD + plugin.jetpackname);
		plugin.jetpack.setItemMeta(meta);
		// setFuelAmount reads totalfuel, so capacity must be loaded first for the template to show
		// a full tank.
		plugin.setFuelAmount(plugin.jetpack, plugin.totalfuel);
		plugin.solarhelmet = new ItemStack(plugin.solarhelmetmaterial, 1);
		ItemMeta shmeta = plugin.solarhelmet.getItemMeta();
		shmeta.setDisplayName(ChatColor.GOLD + "Solar Helmet");
		plugin.solarhelmet.setItemMeta(shmeta);
		
		// Default shaped recipe: diamonds in the corners, furnace top middle, redstone on both
		// sides of an iron chestplate, and a fireball bottom middle.
		ShapedRecipe jp = new ShapedRecipe(plugin.jetpack).shape(
				"dfd",	
				"rcr",
				"dbd")
				.setIngredient('d', Material.DIAMOND).setIngredient('f', Material.FURNACE)
				.setIngredient('r', Material.REDSTONE).setIngredient('c', Material.IRON_CHESTPLATE)
				.setIngredient('b', Material.FIREBALL);
		plugin.jetpackrecipe = getRecipe(config, "jetpack-recipe", jp);
		
		ShapelessRecipe sh = new ShapelessRecipe(plugin.solarhelmet).addIngredient(Material.IRON_HELMET)
									.addIngredient(Material.DAYLIGHT_DETECTOR).addIngredient(Material.REDSTONE);
		plugin.solarhelmetrecipe = getRecipe(config, "solar-helmet-recipe", sh);
		
		//Fuel List Generation
		if(config.isSet("fuels")){
			ArrayList<Object> f = (ArrayList<Object>) config.get("fuels");
			for(Object o : f){
				Material m = getMaterial(o);
				if(m == null) continue;
				plugin.fuels.add(m);
			}
		} else {
			plugin.fuels.add(Material.COAL);
			plugin.fuels.add(Material.BLAZE_POWDER);
			String[] f = {Material.COAL.toString().toLowerCase(), Material.BLAZE_POWDER.toString().toLowerCase()};
			Config.getConfig().set("fuels", f);
		}
		Config.saveConfig();
		
		//Load Players
		Config.loadConfig("players.yml");
		// Keys are player UUID strings, each holding an "is-flying" flag.
		config = Config.getConfig().getConfigurationSection("players");
		if(config != null){
			for(String id : config.getKeys(false)){
				ConfigurationSection path = config.getConfigurationSection(id);
				plugin.jetpackhavers.put(UUID.fromString(id), new JetpackInfo(path.getBoolean("is-flying")));
			}
		}
		Config.saveConfig();
	}
	
	public static void save(Main plugin){
		//Save Players
		Config.loadConfig("players.yml");
		// createSection builds a new "players" section from the current map, so players no longer
		// tracked disappear from the file.
		ConfigurationSection config = Config.getConfig().createSection("players");
		for(UUID id : plugin.jetpackhavers.keySet()){
			ConfigurationSection path = config.createSection(id.toString());
			JetpackInfo j = plugin.jetpackhavers.get(id);
			path.set("is-flying", j.isflying);
		}
		Config.saveConfig();
	}
	
	/**
	 * Returns the stored value, or writes the default under the key and returns that.
	 */
	public static Object get(ConfigurationSection path, String key, Object def){
		if(path.isSet(key)){
			return path.get(key);
		} else {
			path.set(key, def);
			return def;
		}
	}
	
	/**
	 * Recipe config is a section with "shapeless" and slots "1" to "9" in row order, each a
	 * material or "none"; invalid slots are reset to "none", and if no slot parses, the whole grid
	 * is rewritten from the default recipe.
	 */
	public static Recipe getRecipe(ConfigurationSection path, String key, Recipe def){
		Boolean shapeless = false;
		if(path.isConfigurationSection(key)){
			path = path.getConfigurationSection(key);
		} else {
			path = path.createSection(key);
		}
		
		if(path.isBoolean("shapeless")){
			shapeless = path.getBoolean("shapeless");
		} else {
			if(def instanceof ShapelessRecipe) shapeless = true;
			path.set("shapeless", shapeless);
		}
		Material[] items = getRecipeMaterials(def);
		Material[] output = new Material[9];
		Boolean exists = false;
		for(int i = 0; i < 9; i++){
			String k = String.valueOf(i+1);
			if(path.isSet(k)){
				Material m = getMaterial(path.get(k));
				if(m != null){
					exists = true;
					output[i] = m;
				} else {
					path.set(k, "none");
				}
			}
		}
		if(!exists){
			for(int i = 0; i < 9; i++){
				String s = "none";
				if(items[i] != null) s = items[i].toString().toLowerCase();
				path.set(String.valueOf(i+1), s);
			}
			output = items.clone();
		}
		
		if(shapeless){
			ShapelessRecipe shapelessRecipe = new ShapelessRecipe(def.getResult());
			for(Material m : output){
				if(m != null) shapelessRecipe.addIngredient(m);
			}
			
			return shapelessRecipe;
			
		} else {
			ShapedRecipe shapedRecipe = new ShapedRecipe(def.getResult());
			// Slot i of the grid uses the digit i as its shape key, so config slot "1" maps to '0'
			// in the top left.
			shapedRecipe.shape("012", "345", "678");
			
			for(int i = 0; i < 9; i++){
				if(output[i] != null) shapedRecipe.setIngredient(String.valueOf(i).charAt(0), output[i]);
			}
			return shapedRecipe;
		}
	}
	
	/**
	 * Flattens a recipe into 9 row-major slots; shapeless ingredients are packed from index 0, and
	 * shaped recipes must have 3 rows of 3 characters, for example "dfd" at i = 1 gives row 0,
	 * column 1, 'f', which is a furnace.
	 */
	public static Material[] getRecipeMaterials(Recipe recipe){
		Material[] materials = new Material[9];
		int index = 0;
		if(recipe instanceof ShapelessRecipe){
			ShapelessRecipe rec = (ShapelessRecipe) recipe;
			for(ItemStack i : rec.getIngredientList()){
				materials[index] = i.getType();
				index++;
			}
			return materials;
		}
		ShapedRecipe rec = (ShapedRecipe) recipe;
		
		for(int i = 0; i < 9; i++){
			int row = i / 3;
			char ch = rec.getShape()[row].charAt(i - (row * 3));
			ItemStack item = rec.getIngredientMap().get(ch);
			if(item != null){
				materials[index] = rec.getIngredientMap().get(ch).getType();
			} else {
				materials[index] = null;
			}
			index++;
		}
		return materials;
	}
	
	/**
	 * Gets a material as Type Material or Integer from config and returns it if valid.
	 */
	public static Material getMaterial(ConfigurationSection path, String key, Material def){
		// The default is offered as a lowercase name, and a value that matches no material is
		// overwritten with that default.
		Object value = get(path, key, def.toString().toLowerCase());
		if(value == null) return def;
		Material material = getMaterial(value);
		if(material == null) {
			path.set(key, def.toString().toLowerCase());
			return def;
		}
		return material;
	}
	
	/**
	 * Tries the value as an integer id first; otherwise the trimmed text is upper-cased and looked
	 * up by name, so "blaze_powder" becomes "BLAZE_POWDER".
	 */
	public static Material getMaterial(Object o){
		boolean failed = false;
		Material m = null;
		try {
			int id = (int) o;
			m = Material.getMaterial(id);
			if(m == null) failed = true;
		} catch(Exception e){
			failed = true;
		}
		if(failed){
			char[] chars = String.valueOf(o).trim().toCharArray();
			int index = 0;
			for(char c : chars){
				chars[index] = Character.toUpperCase(c);
				index++;
			}
			String s =new String(chars);
			m = Material.getMaterial(s);
			return m;
		}
		return m;
	}
	
}
