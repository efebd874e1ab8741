/*
 * Keeps a list of staff names in plugins/StaffList/staff.dat and shows them as player heads in a
 * chest-style inventory opened with /staff. config.yml supplies text templates and four display
 * flags, which setupBooleans copies into static fields. For each name, replaceAll fills those
 * templates from the name's Rank and LastLogin entries in staff.dat. The join listener stamps
 * LastLogin for listed staff, and that stamp drives both the last-login and online-time lines.
 * Most lookups reload a YAML file from disk, so the files, the flags and _plugin are the only
 * shared state.
 */
package com.jalrovo.stafflist;

import com.earth2me.essentials.Essentials;
import com.google.common.io.Files;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.SkullType;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StaffList extends JavaPlugin implements Listener {
	/**
	 * Set in onEnable and cleared in onDisable. setupConfig's existing-file branch and the reload
	 * subcommand reach the plugin config through it, so they rely on onEnable having run.
	 */
	static Plugin _plugin = null;
	/**
	 * The four flags stay false until setupBooleans runs. gui and guiModify read them to choose
	 * which lore lines each head gets.
	 */
	static boolean sr; // ShowRank
	static boolean sll; // ShowLastLogin
	static boolean ot; // OnlineTime
	static boolean so; // Show online

	public void onEnable() {
		System.out.println("[" + this.getDescription().getName() + "] enabled");
		// This must come before setupConfig below, because setupConfig's existing-file branch
		// dereferences _plugin.
		_plugin = this;
		setupDataFolder();
		PluginManager pm = Bukkit.getServer().getPluginManager();
		pm.registerEvents(new StopTakingEtc(), this);
		pm.registerEvents(this, this);
		// deleteMe.txt is the temporary file setupConfig writes before copying it to config.yml. A
		// leftover copy is removed on the next enable.
		if (new File("plugins/StaffList/deleteMe.txt").exists()) {
			System.out.print("Deleting deleteMe.txt");
			new File("plugins/StaffList/deleteMe.txt").delete();
		}
		setupDataFolder();
		setupDir();
		setupConfig();
		// When config.yml is created, setupConfig already calls setupBooleans itself. This call
		// covers an existing config.yml, where setupConfig does not set the flags.
		setupBooleans();
	}

	public void onDisable() {
		System.out.println("[" + this.getDescription().getName() + "] disabled");
		_plugin = null;
	}

	/**
	 * A flag becomes true only for the text "true" in any case. A missing key gives null, and
	 * "true".equalsIgnoreCase(null) is false, so that flag ends up false. If config.yml is absent,
	 * the method creates it and re-runs itself.
	 */
	public static void setupBooleans() {
		if (new File("plugins/StaffList/config.yml").exists()) {
			if ("true".equalsIgnoreCase(getCfgValue("ShowRank"))) {
				sr = true;
			} else {
				sr = false;
			}
			if ("true".equalsIgnoreCase(getCfgValue("ShowLastLogin"))) {
				sll = true;
			} else {
				sll = false;
			}
			if ("true".equalsIgnoreCase(getCfgValue("ShowOnlineTime"))) {
				ot = true;
			} else {
				ot = false;
			}
			if ("true".equalsIgnoreCase(getCfgValue("ShowIfOnline"))) {
				so = true;
			} else {
				so = false;
			}
		} else {
			setupConfig();
			setupBooleans();
		}
	}

	/**
	 * Returns null for an empty staff list, and onCommand turns that into a message. The player
	 * argument is not read.
	 */
	public Inventory gui(Player player) {
		List<String> list = getStaffList();
		int size = 54;
		// Rounds the size up to the next multiple of nine, as chest inventories need. For example,
		// 10 names gives 18 slots, and 54 or more names gives 54 slots.
		if (list.size() <= 9) size = 9;
		else if (list.size() <= 18) size = 18;
		else if (list.size() <= 27) size = 27;
		else if (list.size() <= 36) size = 36;
		else if (list.size() <= 45) size = 45;
		else if (list.size() <= 54) size = 54;
		Inventory staffgui = Bukkit.createInventory(null, size, ChatColor.DARK_RED + "Staff Members");
		if (list.size() > 0) {
			for (String p : list) {
				// The durability value taken from SkullType.PLAYER's ordinal selects the
				// player-head variant, so setOwner can apply the skin.
				ItemStack head = new ItemStack(Material.SKULL_ITEM, 1, (short) SkullType.PLAYER.ordinal());
				SkullMeta sm = (SkullMeta) head.getItemMeta();
				List<String> lores = new ArrayList<String>();
				sm.setOwner(p);
				// All seven templates are expanded for every name, even those the flags leave out.
				// Each template key must exist in config.yml, because replaceAll calls replace on
				// the value it is given.
				String cfg_dname = getCfgValue("StaffHeadTitle");
				cfg_dname = replaceAll(cfg_dname, p);
				String cfg_ign = getCfgValue("IGN_Template");
				cfg_ign = replaceAll(cfg_ign, p);
				String cfg_rank = getCfgValue("RANK_Template");
				cfg_rank = replaceAll(cfg_rank, p);
				String cfg_lastlogin = getCfgValue("LASTLOGIN_Template");
				cfg_lastlogin = replaceAll(cfg_lastlogin, p);
				String cfg_onlinetime = getCfgValue("ONLINETIME_Template");
				cfg_onlinetime = replaceAll(cfg_onlinetime, p);
				String cfg_online = getCfgValue("ONLINE_Template");
				cfg_online = replaceAll(cfg_online, p);
				String cfg_offline = getCfgValue("OFFLINE_Template");
				cfg_offline = replaceAll(cfg_offline, p);
				lores.add(cfg_ign);
				sm.setDisplayName(cfg_dname);
				if (sr) {
					lores.add(cfg_rank);
				}
				// For an online player the last-login line is swapped for online time, and only
				// when ot is also set. So ot has no effect while sll is false.
				if (sll) {
					if (Bukkit.getServer().getPlayer(p) == null) {
						lores.add(cfg_lastlogin);
					} else {
						if (ot) lores.add(cfg_onlinetime);
					}
				}
				// A player hidden by Essentials vanish is shown with the offline template, the
				// same as a player who is not connected.
				if (so) {
					if (!(Bukkit.getServer().getPlayer(p) == null)) {
						if (isEssentialsVanished(Bukkit.getServer().getPlayer(p)) == true) {
							lores.add(cfg_offline);
						} else if (isNoPacketVanished(Bukkit.getServer().getPlayer(p)) == true) {
							lores.add(cfg_offline);
						} else {
							lores.add(cfg_online);
						}
					} else {
						lores.add(cfg_offline);
					}
				}
				sm.setLore(lores);
				head.setItemMeta(sm);
				staffgui.addItem(head);
			}
			return staffgui;
		}
		return null;
	}

	/**
	 * Builds the same heads as gui; only the inventory title differs, "[EDIT] Staff". It also
	 * returns null when no staff are listed.
	 */
	public Inventory guiModify(Player player) {
		List<String> list = getStaffList();
		int size = 54;
		if (list.size() <= 9) size = 9;
		else if (list.size() <= 18) size = 18;
		else if (list.size() <= 27) size = 27;
		else if (list.size() <= 36) size = 36;
		else if (list.size() <= 45) size = 45;
		else if (list.size() <= 54) size = 54;
		Inventory staffgui = Bukkit.createInventory(null, size, ChatColor.DARK_RED + "[EDIT] Staff");
		if (list.size() > 0) {
			for (String p : list) {
				ItemStack head = new ItemStack(Material.SKULL_ITEM, 1, (short) SkullType.PLAYER.ordinal());
				SkullMeta sm = (SkullMeta) head.getItemMeta();
				List<String> lores = new ArrayList<String>();
				sm.setOwner(p);
				String cfg_dname = getCfgValue("StaffHeadTitle");
				cfg_dname = replaceAll(cfg_dname, p);
				String cfg_ign = getCfgValue("IGN_Template");
				cfg_ign = replaceAll(cfg_ign, p);
				String cfg_rank = getCfgValue("RANK_Template");
				cfg_rank = replaceAll(cfg_rank, p);
				String cfg_lastlogin = getCfgValue("LASTLOGIN_Template");
				cfg_lastlogin = replaceAll(cfg_lastlogin, p);
				String cfg_onlinetime = getCfgValue("ONLINETIME_Template");
				cfg_onlinetime = replaceAll(cfg_onlinetime, p);
				String cfg_online = getCfgValue("ONLINE_Template");
				cfg_online = replaceAll(cfg_online, p);
				String cfg_offline = getCfgValue("OFFLINE_Template");
				cfg_offline = replaceAll(cfg_offline, p);
				lores.add(cfg_ign);
				sm.setDisplayName(cfg_dname);
				if (sr) {
					lores.add(cfg_rank);
				}
				if (sll) {
					if (Bukkit.getServer().getPlayer(p) == null) {
						lores.add(cfg_lastlogin);
					} else {
						if (ot) lores.add(cfg_onlinetime);
					}
				}
				if (so) {
					if (!(Bukkit.getServer().getPlayer(p) == null)) {
						if (isEssentialsVanished(Bukkit.getServer().getPlayer(p)) == true) {
							lores.add(cfg_offline);
						} else if (isNoPacketVanished(Bukkit.getServer().getPlayer(p)) == true) {
							lores.add(cfg_offline);
						} else {
							lores.add(cfg_online);
						}
					} else {
						lores.add(cfg_offline);
					}
				}
				sm.setLore(lores);
				head.setItemMeta(sm);
				staffgui.addItem(head);
			}
			return staffgui;
		}
		return null;
	}

	/**
	 * Returns the time elapsed since the stored LastLogin, or null while LastLogin is still
	 * "Unknown". Hours are not wrapped at 24. Example: a login at 10:00:00 read at 11:02:05 gives
	 * diff 3725000 ms, which is 1 hour, 2 minutes and 5 seconds. That produces "1 hour 2 minutes 5
	 * seconds". Zero hours or minutes are left out, but seconds always appear.
	 */
	static public String getOnlineTime (String player) {
		DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	    Date date = new Date();
		Date d1 = null;
		// The name needs a LastLogin entry. addStaffMember always writes one.
		String ll = getValue(player + ".LastLogin");
		if (!(ll.equalsIgnoreCase("Unknown"))) {
			try {
				d1 = format.parse(ll);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long diff = date.getTime() - d1.getTime();
			long diffSeconds = diff / 1000 % 60;
			long diffMinutes = diff / (60 * 1000) % 60;
			long diffHours = diff / (60 * 60 * 1000);
			String time = "";
			if (!(diffHours == 0)) {
				if (diffHours == 1) {
					time = diffHours + " hour ";
				} else {
					time = diffHours + " hours ";
				}
			}
			if (!(diffMinutes == 0)) {
				if (diffMinutes == 1) {
					time = time + diffMinutes + " minute ";
				} else {
					time = time + diffMinutes + " minutes ";
				}
			}
			if (diffSeconds == 1) {
				time = time + diffSeconds + " second";
			} else {
				time = time + diffSeconds + " seconds";
			}
			return time;
		}
		return null;
	}

	/**
	 * Dispatches on argument count. No arguments opens the list. Three arguments means add, with
	 * name and rank. Two means remove or delete a name. One means modify or reload. Any other
	 * count does nothing, and the method always returns true, so Bukkit never prints usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		if(cmd.getName().equalsIgnoreCase("staff")) {
			if (sender instanceof Player) {
				Player player = (Player) sender;
				if (args.length == 0) {
					Inventory gui = gui(player);
					if (gui == null) {
						player.sendMessage(ChatColor.RED + "There are no staff setup.");
					} else {
						player.openInventory(gui);
					}
				} else if (args.length == 3) {
					if (player.hasPermission("staff.modify")) {
						if (args[0].equalsIgnoreCase("add")) {
							// Names shorter than three characters are rejected. checkStaff
							// compares names case-sensitively, so "Bob" and "bob" count as
							// different entries.
							if (args[1].length() >= 3) {
								if (!(checkStaff(args[1]))) {
									addStaffMember(args[1], args[2]);
									player.sendMessage(ChatColor.GRAY + "Added " + ChatColor.RED + args[1] + ChatColor.GRAY + " to staff with the rank of " + ChatColor.RED + args[2] + ChatColor.GRAY + ".");
								} else {
									player.sendMessage(ChatColor.RED + "That staff member already exists.");
								}
							} else {
								player.sendMessage(ChatColor.RED + "Please enter a valid Minecraft username");
							}
						} else {
							unknownCommand(player);
						}
					} else {
						noCommandPerm(player);
					}
				} else if (args.length == 2) {
					if (player.hasPermission("staff.modify")) {
						if (args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("delete")) {
							if (checkStaff(args[1])) {
								// The confirmation is sent before the removal is saved.
								player.sendMessage(ChatColor.GRAY + "Removed staff member " + ChatColor.RED + args[1] + ChatColor.GRAY + " from the staff list.");
								removeStaffMember(args[1]);
							} else {
								player.sendMessage(ChatColor.RED + "There is no such staff member added.");
							}
						} else {
							unknownCommand(player);
						}
					} else {
						noCommandPerm(player);
					}
				} else if (args.length == 1) {
					if (player.hasPermission("staff.modify")) {
						if (args[0].equalsIgnoreCase("modify")) {
							Inventory modify = guiModify(player);
							if (modify == null) {
								player.sendMessage(ChatColor.RED + "There are no staff setup.");
							} else {
								player.sendMessage(ChatColor.GRAY + "Move the items in the inventory to edit their position or remove them from the inventory to delete the staff member.");
								player.openInventory(modify);
							}
						} else if (args[0].equalsIgnoreCase("reload")) {
							// reloadConfig refreshes Bukkit's cached config. setupBooleans then
							// rereads config.yml straight from disk through getCfgValue.
							_plugin.reloadConfig();
							setupBooleans();
							player.sendMessage(ChatColor.GREEN + "Config Reloaded");
						} else {
							unknownCommand(player);
						}
					} else {
						noCommandPerm(player);
					}
				}
			} else {
				sender.sendMessage("You must be a player to run this command!");
			}
		}
		return true;
	}

	/**
	 * Creates the folder and an empty staff.dat. An empty file loads as empty YAML, so
	 * getStaffList returns an empty list.
	 */
	public void setupDataFolder() {
		  File dir = new File("plugins/StaffList/");
		  File file = new File("plugins/StaffList/staff.dat");
		  if(!(dir.exists())) dir.mkdirs();
		  if (!file.exists()) {
			  try {
				  file.createNewFile();
			  } catch (IOException e) {
				  e.printStackTrace();
				  System.out.println("Error creating Staff list file.");
			  }
		  }
	}
	
	/**
	 * getStringList yields an empty list when the Staff key is absent. Callers add to or remove
	 * from the returned list before writing it back.
	 */
	public static List getStaffList() {
		File file = new File("plugins/StaffList/staff.dat");
		YamlConfiguration yc = YamlConfiguration.loadConfiguration(file);
		return yc.getStringList("Staff");
	}
	
	/**
	 * Appends the name to Staff and creates a section keyed by the name, with the rank and
	 * LastLogin "Unknown". Duplicates are not checked here; onCommand calls checkStaff first.
	 */
	public static void addStaffMember(String player, String rank) {
		List<String> list = getStaffList();
		list.add(player);
		File file = new File("plugins/StaffList/staff.dat");
		YamlConfiguration yc = YamlConfiguration.loadConfiguration(file);
		yc.set("Staff", list);
		yc.set(player + ".Rank", rank);
		yc.set(player + ".LastLogin", "Unknown");
		try {
			yc.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean checkStaff(String player) {
		List<String> list = getStaffList();
		if (list.contains(player)) {
			return true;
		}
		return false;
	}
	
	/**
	 * List.remove(Object) drops only the first matching entry. Setting the name's key to null
	 * deletes its Rank and LastLogin section.
	 */
	public static void removeStaffMember(String player) {
		List<String> list = getStaffList();
		list.remove(player);
		File file = new File("plugins/StaffList/staff.dat");
		YamlConfiguration yc = YamlConfiguration.loadConfiguration(file);
		yc.set("Staff", list);
		yc.set(player, null);
		try {
			yc.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void noCommandPerm(Player player) {
		player.sendMessage(ChatColor.DARK_RED + "You do not have access to that command.");
	}
	
	public static void unknownCommand(Player player) {
		player.sendMessage("Unknown command.");
	}
	public static boolean isNoPacketVanished (Player player) {
		return false;
	}
	
	/**
	 * Returns false when no plugin named Essentials is loaded. Otherwise it looks the player's
	 * name up in Essentials' vanished list.
	 */
	public static boolean isEssentialsVanished(Player player) {
		Essentials ess = (Essentials) Bukkit.getPluginManager().getPlugin("Essentials");
        if (ess != null) {
            List<String> vanished = ess.getVanishedPlayers();
            if (vanished.contains(player.getName())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
	}
	
	public static void setupDir() {
		File file = new File("plugins/StaffList/");
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	/**
	 * A missing config.yml is written as defaults into deleteMe.txt. In the finally block the
	 * writer is closed and the file is copied to config.yml with Guava's Files.copy. setupBooleans
	 * then runs on the new file. An existing config.yml only gets the three keys that may be
	 * absent added.
	 */
	public static void setupConfig() {
		File file = new File("plugins/StaffList/config.yml");
		File tempfile = new File("plugins/StaffList/deleteMe.txt");
		setupDir();
		if (!file.exists()) {
			try {
				BufferedWriter writer = new BufferedWriter(new FileWriter(tempfile));
				try {
					writer.write("############################################################\n"
							+ "# +------------------------------------------------------+ #\n"
							+ "# |                       Notes                          | #\n"
							+ "# +------------------------------------------------------+ #\n"
							+ "############################################################\n"
							+ "#This is the config file in which things can be configured\n"
							+ "#There are global variables in which they can be used and replaced. They are:\n"
							+ "#%player% = Replaced with the players name (staffhead)\n"
							+ "#%rank% = Replaced with the rank of the player (staffhead)\n"
							+ "#%lastlogin% = Replaced with the last login of the player\n"
							+ "#%onlinetime% = Replaced with the online time of the player\n"
							+ "#&1-9 + &a-f = Color Codes\n"
							+ "############################################################\n"
							+ "# +------------------------------------------------------+ #\n"
							+ "# |                       Config Options                 | #\n"
							+ "# +------------------------------------------------------+ #\n"
							+ "############################################################\n"
							+ "\n"
							+ "StaffHeadTitle: '&6Staff'\n"
							+ "ShowRank: 'true'\n"
							+ "ShowLastLogin: 'true'\n"
							+ "ShowOnlineTime: 'true'\n"
							+ "ShowIfOnline: 'true'\n"
							+ "IGN_Template: '&7IGN &8&l// &c%player%'\n"
							+ "RANK_Template: '&7Rank &8&l// &c%rank%'\n"
							+ "LASTLOGIN_Template: '&7Last Login &8&l// &c%lastlogin%'\n"
							+ "ONLINETIME_Template: '&7Online For &8&l// &c%onlinetime%'\n"
							+ "ONLINE_Template: '&aOnline'\n"
							+ "OFFLINE_Template: '&cOffline'\n");
				} catch (Exception e) {
					System.out.print("Error writing to config");
					e.printStackTrace();
				} finally {
					writer.flush();
					writer.close();
					Files.copy(tempfile, file);
					setupBooleans();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			boolean saveconfig = false;
			// getCfgValue reads the file on disk, but the defaults are set in Bukkit's in-memory
			// config. They take effect through saveConfig.
			if (getCfgValue("ShowIfOnline") == null) {
				_plugin.getConfig().set("ShowIfOnline", "true");
				saveconfig = true;
			}
			if (getCfgValue("ONLINE_Template") == null) {
				_plugin.getConfig().set("ONLINE_Template", "&aOnline");
				saveconfig = true;
			}
			if (getCfgValue("OFFLINE_Template") == null) {
				_plugin.getConfig().set("OFFLINE_Template", "&cOffline");
				saveconfig = true;
			}
			if (saveconfig) {
				_plugin.saveConfig();
				_plugin.reloadConfig();
			}
		}
	}
	
	/**
	 * Reloads config.yml on every call and returns null when the key is absent.
	 */
	public static String getCfgValue(String value) {
		File file = new File ("plugins/StaffList/config.yml");
		YamlConfiguration yc = YamlConfiguration.loadConfiguration(file);
		if (yc.contains(value)) {
			return yc.getString(value);
		}
		return null;
	}
	
	/**
	 * The same lookup as getCfgValue, but against staff.dat, where keys look like name.Rank or
	 * name.LastLogin.
	 */
	public static String getValue(String value) {
		File file = new File ("plugins/StaffList/staff.dat");
		YamlConfiguration yc = YamlConfiguration.loadConfiguration(file);
		if (yc.contains(value)) {
			return yc.getString(value);
		}
		return null;
	}

	/**
	 * The name must have a Rank entry, because String.replace rejects a null replacement.
	 * %lastlogin% and %onlinetime% go through regex replaceAll, where a $ or a backslash in the
	 * replacement text would be read as a group reference or an escape.
	 */
	public static String replaceAll(String string, String player) {
		string = string.replace("%player%", player);
		string = string.replace("%rank%", getValue(player + ".Rank"));
		string = string.replaceAll("%lastlogin%", getValue(player + ".LastLogin"));
		String ot = getOnlineTime(player); 
		if (ot == null) {
			string = string.replaceAll("%onlinetime%", "Unknown");
		} else {
			string = string.replaceAll("%onlinetime%", ot);
		}
		// Turns & followed by 0-9, a-f, k-o or r into the § formatting prefix, keeping the code
		// character through $2. For example, "&6Staff" becomes "§6Staff".
		string = string.replaceAll("(&([a-f0-9k-or]))", "§$2");
		return string;
	}

	/**
	 * Stamps LastLogin only for names that exist as a top-level key, which addStaffMember creates.
	 * The format matches the one getOnlineTime parses, so for an online staff member the online
	 * time counts from this join.
	 */
	@EventHandler
	public void onLogin(PlayerJoinEvent e) {
		Player player = e.getPlayer();
		File f = new File("plugins/StaffList/staff.dat");
		if (f.exists()) {
			YamlConfiguration yc = YamlConfiguration.loadConfiguration(f);
			if (yc.contains(player.getName())) {
				DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				Date date = new Date();
				yc.set(player.getName() + ".LastLogin", dateFormat.format(date));
				try {
					yc.save(f);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

}
