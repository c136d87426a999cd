// Stand-in for the Bukkit API, not Bukkit's own code: what a plug-in asks of the running server.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;

public interface Server {
	ConsoleCommandSender getConsoleSender();

	PluginManager getPluginManager();

	String getVersion();
}
