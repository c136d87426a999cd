// Stand-in for the Bukkit API, not Bukkit's own code: a command from a plug-in's plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
	private final Plugin plugin;
	private CommandExecutor executor;

	public PluginCommand(Plugin plugin) {
		this.plugin = plugin;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/**
	 * A disabled plug-in's command doesn't answer.
	 */
	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		return plugin.isEnabled() && executor.onCommand(sender, this, label, args);
	}
}
