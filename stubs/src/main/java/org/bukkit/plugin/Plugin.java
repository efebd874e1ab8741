// Stand-in for the server's Bukkit API.
package org.bukkit.plugin;

import org.bukkit.configuration.file.YamlConfiguration;

public interface Plugin {
	YamlConfiguration getConfig();

	void saveConfig();

	void reloadConfig();
}
