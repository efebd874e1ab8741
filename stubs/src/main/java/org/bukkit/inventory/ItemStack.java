// Stand-in for the server's Bukkit API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
	private final Material type;
	private final int amount;
	private final short durability;
	private ItemMeta meta;

	public ItemStack(Material type, int amount, short durability) {
		this.type = type;
		this.amount = amount;
		this.durability = durability;
	}

	/** A copy of the stack's meta; a skull's is a SkullMeta. */
	public ItemMeta getItemMeta() {
		if (meta != null) return meta.clone();
		return type == Material.SKULL_ITEM ? new SkullMeta() : new ItemMeta();
	}

	public void setItemMeta(ItemMeta meta) {
		this.meta = meta == null ? null : meta.clone();
	}

	/** Same type, durability and meta; the amount may differ. */
	public boolean isSimilar(ItemStack other) {
		return other != null && type == other.type && durability == other.durability && getItemMeta().equals(other.getItemMeta());
	}
}
