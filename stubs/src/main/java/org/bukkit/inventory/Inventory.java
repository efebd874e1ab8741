// Stand-in for the server's Bukkit API: a chest with a title and numbered slots.
package org.bukkit.inventory;

import org.bukkit.inventory.meta.ItemMeta;

public class Inventory {
	private final String title;
	private final ItemStack[] slots;

	public Inventory(int size, String title) {
		this.title = title;
		this.slots = new ItemStack[size];
	}

	public String getName() {
		return title;
	}

	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	public void setItem(int slot, ItemStack item) {
		slots[slot] = item;
	}

	/** Puts each stack into the first empty slot; stacks that find none are left out. */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] == null) {
					slots[i] = item;
					break;
				}
			}
		}
	}

	public ItemStack[] getContents() {
		return slots.clone();
	}

	public void remove(ItemStack item) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == item) slots[i] = null;
		}
	}

	public String toString() {
		StringBuilder text = new StringBuilder(title + " (" + slots.length + " slots)");
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				ItemMeta meta = slots[i].getItemMeta();
				text.append("\n  ").append(i).append(": ").append(meta.getDisplayName()).append(' ').append(meta.getLore());
			}
		}
		return text.toString();
	}
}
