// Stand-in for the server's Bukkit API.
package org.bukkit.inventory.meta;

import java.util.Objects;

public class SkullMeta extends ItemMeta {
	private String owner;

	public String getOwner() {
		return owner;
	}

	/**
	 * Accepts any length; Bukkit rejects names over sixteen characters.
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	public boolean equals(Object o) {
		return super.equals(o) && Objects.equals(owner, ((SkullMeta) o).owner);
	}

	public int hashCode() {
		return Objects.hash(super.hashCode(), owner);
	}
}
