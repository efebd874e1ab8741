// Stand-in for the server's Bukkit API: a plug-in, with its config.yml in plugins/NAME/.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin implements Plugin {
	private PluginDescriptionFile description;
	private YamlConfiguration config;

	public final void init(PluginDescriptionFile description) {
		this.description = description;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	private File configFile() {
		return new File("plugins/" + description.getName() + "/config.yml");
	}

	public YamlConfiguration getConfig() {
		if (config == null) reloadConfig();
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads only the file on disk; Bukkit's reloadConfig also sets defaults from the jar's
	 * config.yml.
	 */
	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(configFile());
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
