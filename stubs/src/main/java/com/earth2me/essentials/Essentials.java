// Stand-in for the Essentials server plug-in: only its list of vanished players.
package com.earth2me.essentials;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin {
	private final List<String> vanished = new ArrayList<String>();

	public List<String> getVanishedPlayers() {
		return vanished;
	}
}
