// Stand-in for the server's Bukkit API: an online player, with the chest they have open and the stack on their cursor.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player implements HumanEntity {
	private final String name;
	private final Set<String> permissions;
	public Inventory open;
	public ItemStack cursor;

	public Player(String name, Set<String> permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	public boolean hasPermission(String node) {
		return permissions.contains(node);
	}

	public void openInventory(Inventory inventory) {
		open = inventory;
		System.out.println("[" + name + "] opens " + inventory.toString());
	}
}
