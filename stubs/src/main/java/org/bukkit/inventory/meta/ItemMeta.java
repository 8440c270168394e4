/* Stand-in for Bukkit 1.8's org.bukkit.inventory.meta.ItemMeta: a display name and lore. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A concrete class built with new; in Bukkit ItemMeta is an interface from the item factory.
 */
public class ItemMeta implements Cloneable {

	private String displayname;
	private List<String> lore;

	public boolean hasDisplayName(){
		return displayname != null;
	}

	public String getDisplayName(){
		return displayname;
	}

	public void setDisplayName(String name){
		displayname = name;
	}

	public boolean hasLore(){
		return lore != null && !lore.isEmpty();
	}

	public List<String> getLore(){
		return lore == null ? null : new ArrayList<String>(lore);
	}

	public void setLore(List<String> value){
		lore = value == null ? null : new ArrayList<String>(value);
	}

	public ItemMeta clone(){
		ItemMeta copy = new ItemMeta();
		copy.displayname = displayname;
		copy.setLore(lore);
		return copy;
	}

	public boolean equals(Object o){
		return o instanceof ItemMeta && Objects.equals(displayname, ((ItemMeta) o).displayname) && Objects.equals(lore, ((ItemMeta) o).lore);
	}

	public int hashCode(){
		return Objects.hash(displayname, lore);
	}
}
