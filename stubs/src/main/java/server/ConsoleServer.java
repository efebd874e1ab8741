// Stand-in for the Minecraft server: loads the plug-in named by plugin.yml and plays players' lines typed on the console.
package server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import com.earth2me.essentials.Essentials;

public class ConsoleServer implements Server {
	private static final String FORMS = "Lines: join NAME | quit NAME | perm NAME NODE | vanish NAME | NAME /COMMAND ARGS... | NAME click SLOT | NAME close | stop";
	private final PluginManager pluginManager = new PluginManager();
	private final Essentials essentials = new Essentials();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<String, Set<String>> permissions = new HashMap<String, Set<String>>();
	private final JavaPlugin plugin;
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "console";
		}

		public void sendMessage(String message) {
			System.out.println("[console] " + message);
		}

		public boolean hasPermission(String node) {
			return true;
		}
	};

	public ConsoleServer() throws ReflectiveOperationException {
		Bukkit.setServer(this);
		pluginManager.addPlugin("Essentials", essentials);
		PluginDescriptionFile description = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(description);
		pluginManager.addPlugin(description.getName(), plugin);
		plugin.onEnable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	private Set<String> permissions(String name) {
		if (!permissions.containsKey(name)) permissions.put(name, new HashSet<String>());
		return permissions.get(name);
	}

	public void handle(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split("\\s+");
		Player player = players.get(words[0]);
		if (words.length == 2 && words[0].equals("join")) {
			player = new Player(words[1], permissions(words[1]));
			players.put(words[1], player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (words.length == 2 && words[0].equals("quit")) {
			// No quit event reaches the plug-in here, unlike a real server, which fires one when a
			// player leaves.
			players.remove(words[1]);
		} else if (words.length == 3 && words[0].equals("perm")) {
			permissions(words[1]).add(words[2]);
		} else if (words.length == 2 && words[0].equals("vanish")) {
			List<String> vanished = essentials.getVanishedPlayers();
			if (!vanished.remove(words[1])) vanished.add(words[1]);
		} else if (words.length >= 2 && words[1].startsWith("/") && (player != null || words[0].equals("console"))
				&& plugin.getDescription().getCommands().containsKey(words[1].substring(1).toLowerCase())) {
			String label = words[1].substring(1);
			String name = label.toLowerCase();
			String[] args = Arrays.copyOfRange(words, 2, words.length);
			CommandSender sender = player == null ? console : player;
			if (!plugin.onCommand(sender, new Command(name), label, args)) {
				sender.sendMessage(((String) plugin.getDescription().getCommands().get(name).get("usage")).replace("<command>", label));
			}
		} else if (player != null && player.open != null && words.length == 3 && words[1].equals("click")) {
			int slot = Integer.parseInt(words[2]);
			InventoryClickEvent click = new InventoryClickEvent(player.open, slot, player.cursor);
			pluginManager.callEvent(click);
			if (click.isCancelled()) {
				System.out.println("[" + player.getName() + "] click cancelled");
			} else {
				// An uncancelled click always swaps slot and cursor, where a real server merges
				// like stacks.
				ItemStack taken = player.open.getItem(slot);
				player.open.setItem(slot, player.cursor);
				player.cursor = taken;
				System.out.println("[" + player.getName() + "] " + player.open);
			}
		} else if (player != null && player.open != null && words.length == 2 && words[1].equals("close")) {
			pluginManager.callEvent(new InventoryCloseEvent(player, player.open));
			// The cursor stack is thrown away on close; a real server puts it back into the
			// player's inventory or drops it.
			player.open = null;
			player.cursor = null;
		} else {
			// A command that plugin.yml does not list also ends here, where a real server would
			// answer with an unknown-command message.
			System.out.println(FORMS);
		}
	}

	public static void main(String[] args) throws Exception {
		ConsoleServer server = new ConsoleServer();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.handle(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		server.plugin.onDisable();
	}
}
