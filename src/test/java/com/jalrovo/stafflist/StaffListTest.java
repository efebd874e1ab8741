/*
 * Drives the StaffList plug-in end to end through the console server stub and checks three things:
 * what the typed lines print, the YAML files the plug-in saves, and the chest Alice has open. Each
 * test starts from an emptied plugins/StaffList folder and a fresh server that enables the
 * plug-in, with Alice online and holding staff.modify. Lines go in through run, which returns only
 * the output they produced, and load re-reads a file from disk on every call. onlineTimeAfter
 * rewrites Bob's stored login time and calls the plug-in's static getOnlineTime directly.
 */
package com.jalrovo.stafflist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.SkullType;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.Before;
import org.junit.Test;

import server.ConsoleServer;

public class StaffListTest {
	private static final File DIR = new File("plugins/StaffList");
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ConsoleServer server;

	@Before
	public void enable() throws Exception {
		// Made first because listFiles gives null for a missing folder, which would break the loop
		// on a first run; clearing the folder lets onEnable start with no staff.dat, config.yml or
		// deleteMe.txt.
		DIR.mkdirs();
		for (File file : DIR.listFiles()) file.delete();
		// The stub prints player messages and opened chests to standard output, so this redirect
		// is how run sees them.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		server = new ConsoleServer();
		// Granting after the join still counts, because the server hands the Player the same
		// permission set that perm adds to.
		run("join Alice", "perm Alice staff.modify");
	}

	private String run(String... lines) throws Exception {
		// Reset first, so the result holds only what these lines printed, not setup or earlier
		// runs.
		out.reset();
		for (String line : lines) server.handle(line);
		return out.toString("UTF-8");
	}

	private static YamlConfiguration load(String name) {
		// Reads the file anew each time, so checks see what the plug-in last saved rather than its
		// memory; a missing file gives an empty configuration.
		return YamlConfiguration.loadConfiguration(new File(DIR, name));
	}

	private Inventory chest() {
		return server.getPlayer("Alice").open;
	}

	private List<String> lore(int slot) {
		// Throws NullPointerException when the slot is empty, since getItem then gives null.
		return chest().getItem(slot).getItemMeta().getLore();
	}

	@Test
	public void enableMakesDataFolderAndBackfillsConfig() throws Exception {
		// After the first enable staff.dat exists but is empty, and config.yml holds defaults with
		// & colour codes still untranslated.
		assertEquals(0, new File(DIR, "staff.dat").length());
		assertEquals("&6Staff", load("config.yml").getString("StaffHeadTitle"));
		assertEquals("&cOffline", load("config.yml").getString("OFFLINE_Template"));
		assertTrue(new File(DIR, "deleteMe.txt").exists());
		// Cut config.yml down to one key and enable again without clearing the folder:
		// deleteMe.txt goes, the edited title stays and each missing key gets its default.
		FileWriter writer = new FileWriter(new File(DIR, "config.yml"));
		writer.write("StaffHeadTitle: 'Team'\n");
		writer.close();
		server = new ConsoleServer();
		assertFalse(new File(DIR, "deleteMe.txt").exists());
		YamlConfiguration config = load("config.yml");
		assertEquals("Team", config.getString("StaffHeadTitle"));
		// getString turns any scalar into text, so this passes whether the value is stored as a
		// string or a boolean.
		assertEquals("true", config.getString("ShowIfOnline"));
		assertEquals("&aOnline", config.getString("ONLINE_Template"));
		assertEquals("&cOffline", config.getString("OFFLINE_Template"));
	}

	@Test
	public void addListsMemberAndRefusesBadAdds() throws Exception {
		assertTrue(run("Alice /staff add Bob Admin").contains("Added §cBob§7 to staff with the rank of §cAdmin"));
		assertEquals(Arrays.asList("Bob"), load("staff.dat").getStringList("Staff"));
		assertEquals("Admin", load("staff.dat").getString("Bob.Rank"));
		assertEquals("Unknown", load("staff.dat").getString("Bob.LastLogin"));
		// A two-letter name is refused as a username.
		assertTrue(run("Alice /staff add Bo Mod").contains("Please enter a valid Minecraft username"));
		assertTrue(run("Alice /staff add Bob Mod").contains("That staff member already exists."));
		// /staff is listed in plugin.yml, so an unknown sub-command still reaches the plug-in,
		// which answers it.
		assertTrue(run("Alice /staff put Cat Mod").contains("Unknown command."));
		assertTrue(run("join Dan", "Dan /staff add Cat Mod").contains("You do not have access to that command."));
		// Repeats the first checks to prove none of the refused adds touched staff.dat.
		assertEquals(Arrays.asList("Bob"), load("staff.dat").getStringList("Staff"));
		assertEquals("Admin", load("staff.dat").getString("Bob.Rank"));
	}

	@Test
	public void removeAndDeleteTakeMembersOff() throws Exception {
		run("Alice /staff add Bob Admin", "Alice /staff add Cat Mod", "Alice /staff add Dan Mod");
		run("Alice /staff remove Bob", "Alice /staff delete Cat");
		assertEquals(Arrays.asList("Dan"), load("staff.dat").getStringList("Staff"));
		// Bob's whole section is gone, not only his entry in the Staff list.
		assertFalse(load("staff.dat").contains("Bob"));
		assertTrue(run("Alice /staff remove Zed").contains("There is no such staff member added."));
	}

	@Test
	public void listShowsHeadPerMemberWithStatus() throws Exception {
		assertTrue(run("Alice /staff").contains("There are no staff setup."));
		// Ten heads overflow one row of nine, so the chest has 18 slots; heads follow list order,
		// putting Member9 in slot 9.
		for (int i = 0; i < 10; i++) run("Alice /staff add Member" + i + " Mod");
		run("Alice /staff");
		assertEquals("§4Staff Members", chest().getName());
		assertEquals(18, chest().getContents().length);
		assertEquals("Member9", ((SkullMeta) chest().getItem(9).getItemMeta()).getOwner());
		// StaffHeadTitle's default &6Staff, with & turned into §.
		assertEquals("§6Staff", chest().getItem(9).getItemMeta().getDisplayName());
		assertEquals(Arrays.asList("§7IGN §8§l// §cMember0", "§7Rank §8§l// §cMod", "§7Last Login §8§l// §cUnknown", "§cOffline"), lore(0));
		// Member0 shows as online with time online in place of last login; Member1 joined but is
		// vanished in Essentials, so it reads offline.
		run("join Member0", "join Member1", "vanish Member1", "Alice /staff");
		// Stamps have whole seconds, so 0 or 1 second may have passed.
		assertTrue(lore(0).get(2).matches("§7Online For §8§l// §c[01] seconds?"));
		assertEquals("§aOnline", lore(0).get(3));
		assertEquals("§cOffline", lore(1).get(3));
		// $ and backslash are special in regex replacement strings, yet the rank must come through
		// as typed; Eve, the eleventh member, sits in slot 10.
		run("Alice /staff add Eve $5\\", "Alice /staff");
		assertEquals("§7Rank §8§l// §c$5\\", lore(10).get(1));
	}

	@Test
	public void clicksAreCancelledOnlyInListChest() throws Exception {
		run("Alice /staff add Bob Admin", "Alice /staff", "Alice click 0");
		Player alice = server.getPlayer("Alice");
		// The click was cancelled, so the stub did not swap slot 0 onto the cursor.
		assertNull(alice.cursor);
		assertNotNull(chest().getItem(0));
		alice.cursor = new ItemStack(Material.SKULL_ITEM, 1, (short) SkullType.PLAYER.ordinal());
		// A cancelled click into an empty slot keeps the skull on the cursor and the slot empty.
		run("Alice click 1");
		assertNull(chest().getItem(1));
		// close clears the cursor; in the edit chest the click is not cancelled, so Bob's head
		// moves onto the cursor.
		run("Alice close", "Alice /staff modify", "Alice click 0");
		assertNotNull(alice.cursor);
		assertNull(chest().getItem(0));
	}

	@Test
	public void modifySavesSlotOrderOnClose() throws Exception {
		assertTrue(run("Alice /staff modify").contains("There are no staff setup."));
		run("Alice /staff add Ann Mod", "Alice /staff add Bob Mod", "Alice /staff add Cat Mod", "Alice /staff add Dan Mod", "Alice /staff modify");
		assertEquals("§4[EDIT] Staff", chest().getName());
		ItemStack stranger = new ItemStack(Material.SKULL_ITEM, 1, (short) SkullType.PLAYER.ordinal());
		SkullMeta meta = (SkullMeta) stranger.getItemMeta();
		meta.setOwner("Zed");
		stranger.setItemMeta(meta);
		chest().setItem(5, stranger);
		// With heads in list order at 0 to 3 and Zed at 5: click 0 lifts Ann, click 2 drops Ann
		// and lifts Cat, click 0 drops Cat, click 3 lifts Dan; the chest closes as Cat, Bob, Ann,
		// empty, Zed.
		run("Alice click 0", "Alice click 2", "Alice click 0", "Alice click 3", "Alice close");
		// Zed, not a member, is left out, and so is Dan, still on the cursor at close.
		assertEquals(Arrays.asList("Cat", "Bob", "Ann"), load("staff.dat").getStringList("Staff"));
	}

	@Test
	public void reloadAppliesChangedFlags() throws Exception {
		run("Alice /staff add Bob Admin", "join Bob");
		YamlConfiguration config = load("config.yml");
		config.set("ShowLastLogin", "false");
		config.set("ShowRank", null);
		config.save(new File(DIR, "config.yml"));
		run("Alice /staff");
		// Before reload the edited file has no effect: all four lore lines still show.
		assertEquals(4, lore(0).size());
		assertTrue(run("Alice /staff reload").contains("Config Reloaded"));
		run("Alice /staff");
		// After reload the false ShowLastLogin and the missing ShowRank both hide their lines.
		assertEquals(Arrays.asList("§7IGN §8§l// §cBob", "§aOnline"), lore(0));
	}

	private static String onlineTimeAfter(long seconds) throws Exception {
		YamlConfiguration staff = load("staff.dat");
		// SimpleDateFormat drops milliseconds, so the elapsed time can read one second more than
		// asked.
		staff.set("Bob.LastLogin", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000)));
		staff.save(new File(DIR, "staff.dat"));
		return StaffList.getOnlineTime("Bob");
	}

	@Test
	public void joinStampsLastLoginOfMembersOnly() throws Exception {
		run("Alice /staff add Bob Admin", "join Bob", "join Zed");
		assertTrue(load("staff.dat").getString("Bob.LastLogin").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		// Zed is not staff, so his join adds no section.
		assertFalse(load("staff.dat").contains("Zed"));
		// 3725 s is 1 h 2 min 5 s, read as 5 or 6 seconds; 7261 s is 2 h 1 min 1 s, checking
		// singular units and the plural after an extra second.
		assertTrue(onlineTimeAfter(3725).matches("1 hour 2 minutes [56] seconds"));
		assertTrue(onlineTimeAfter(7261).matches("2 hours 1 minute (1 second|2 seconds)"));
	}

	@Test
	public void consoleIsRefused() throws Exception {
		// Refused by sender kind, since the stub console passes every permission check.
		assertTrue(run("console /staff").contains("You must be a player to run this command!"));
	}
}
