// Stand-in for the server's Bukkit API.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
	PluginManager getPluginManager();

	/** The online player of that name, or null. */
	Player getPlayer(String name);
}
