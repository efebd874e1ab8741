// Stand-in for the server's Bukkit API.
package org.bukkit;

public enum ChatColor {
	DARK_RED('4'), RED('c'), GRAY('7'), GREEN('a');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00a7" + code;
	}
}
