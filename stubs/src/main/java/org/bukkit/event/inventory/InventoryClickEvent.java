// Stand-in for the server's Bukkit API.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
	private final Inventory inventory;
	private final int slot;
	/**
	 * Cursor fixed at construction; Bukkit reads the view's cursor each call.
	 */
	private final ItemStack cursor;
	private boolean cancelled;

	public InventoryClickEvent(Inventory inventory, int slot, ItemStack cursor) {
		this.inventory = inventory;
		this.slot = slot;
		this.cursor = cursor;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public ItemStack getCurrentItem() {
		return inventory.getItem(slot);
	}

	public ItemStack getCursor() {
		return cursor;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
