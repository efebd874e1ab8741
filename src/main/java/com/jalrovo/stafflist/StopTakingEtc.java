/*
 * Bukkit listener that locks the staff display inventory against clicks and, when a player with
 * staff.modify closes the edit inventory, rewrites the saved staff list from the player heads left
 * in it. Inventories are recognised only by their dark-red titles, compared case-insensitively.
 */
package com.jalrovo.stafflist;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.SkullType;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class StopTakingEtc implements Listener
{
	@EventHandler
	public void onClick(InventoryClickEvent e)
	{
		// Either the clicked slot or the cursor holding something is enough to go on and check the
		// title.
		if (e.getCurrentItem() != null || e.getCursor() != null)
		{
			if (e.getInventory().getName().equalsIgnoreCase(ChatColor.DARK_RED + "Staff Members"))
			{
				e.setCancelled(true);
			}
		}
	}

	@EventHandler
	public void onClose(InventoryCloseEvent e)
	{
		if (e.getInventory().getName().equalsIgnoreCase(ChatColor.DARK_RED + "[EDIT] Staff"))
		{
			if (e.getPlayer().hasPermission("staff.modify"))
			{
				ArrayList<String> newlist = new ArrayList<String>();
				List<String> list = StaffList.getStaffList();
				for (ItemStack item : e.getInventory().getContents())
				{
					ItemStack h = new ItemStack(Material.SKULL_ITEM, 1, (short) SkullType.PLAYER.ordinal());
					ItemMeta im = h.getItemMeta();
					if (item != null)
					{
						// Give the item plain skull meta so only player heads compare as similar
						ItemMeta nim = item.getItemMeta();
						item.setItemMeta(im);
						if (!item.isSimilar(h))
						{
							e.getInventory().remove(item);
						}
						else
						{
							// The owner comes from the meta saved in nim, since the item now
							// carries blank skull meta.
							SkullMeta sm = (SkullMeta) nim;
							String owner = sm.getOwner();
							// Only owners already on the stored list are kept, so an edit can drop
							// names but not add them; duplicate heads add the name twice.
							if (list.contains(owner))
								newlist.add(owner);
							else e.getInventory().remove(item);
						}
					}
				}
				File file = new File("plugins/StaffList/staff.dat");
				YamlConfiguration yc = YamlConfiguration.loadConfiguration(file);
				// The whole Staff entry is replaced, so closing with no matching heads saves an
				// empty list.
				yc.set("Staff", newlist);
				try
				{
					yc.save(file);
				}
				catch (IOException e1)
				{
					// The player only sees a generic message; details go to the console.
					e1.printStackTrace();
					e.getPlayer().sendMessage("Error saving modified inventory");
				}
			}
		}
	}
}
