/* Stand-in for Bukkit 1.8's org.bukkit.inventory.ItemStack: durability is damage, 0 is new. */
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

	private final Material type;
	private int amount;
	private short durability;
	private ItemMeta meta;

	public ItemStack(Material type, int amount){
		this.type = type;
		this.amount = amount;
	}

	public Material getType(){
		return type;
	}

	public int getAmount(){
		return amount;
	}

	public void setAmount(int value){
		amount = value;
	}

	public short getDurability(){
		return durability;
	}

	public void setDurability(short value){
		durability = value;
	}

	public boolean hasItemMeta(){
		return meta != null;
	}

	public ItemMeta getItemMeta(){
		// Never null here; Bukkit's item factory gives null for air.
		return meta == null ? new ItemMeta() : meta.clone();
	}

	public boolean setItemMeta(ItemMeta value){
		meta = value == null ? null : value.clone();
		// Always true; Bukkit returns false for meta unfit for the type.
		return true;
	}

	public ItemStack clone(){
		ItemStack copy = new ItemStack(type, amount);
		copy.durability = durability;
		copy.setItemMeta(meta);
		return copy;
	}

	public boolean equals(Object o){
		if(!(o instanceof ItemStack)){
			return false;
		}
		ItemStack other = (ItemStack) o;
		return type == other.type && amount == other.amount && durability == other.durability && Objects.equals(meta, other.meta);
	}

	public int hashCode(){
		return Objects.hash(type, amount, durability, meta);
	}
}
