// Stand-in for the Bukkit API, not Bukkit's own code.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	String getName();

	boolean hasPermission(String name);
}
