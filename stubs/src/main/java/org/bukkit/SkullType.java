// Stand-in for the server's Bukkit API.
package org.bukkit;

public enum SkullType {
	PLAYER
}
