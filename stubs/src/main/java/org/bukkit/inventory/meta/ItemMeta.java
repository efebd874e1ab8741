// Stand-in for the server's Bukkit API.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Bukkit's ItemMeta is an interface; this stub is a class whose equality covers only name and
 * lore.
 */
public class ItemMeta implements Cloneable {
	private String displayName;
	private List<String> lore;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public List<String> getLore() {
		return lore == null ? null : new ArrayList<String>(lore);
	}

	public void setLore(List<String> lore) {
		this.lore = lore == null ? null : new ArrayList<String>(lore);
	}

	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) return false;
		ItemMeta other = (ItemMeta) o;
		return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore);
	}

	public int hashCode() {
		return Objects.hash(displayName, lore);
	}

	public ItemMeta clone() {
		try {
			return (ItemMeta) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
