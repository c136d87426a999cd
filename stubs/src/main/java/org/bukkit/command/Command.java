// Stand-in for the Bukkit API, not Bukkit's own code: a command that a command map can hold.
package org.bukkit.command;

public abstract class Command {
	SimpleCommandMap commandMap;

	public abstract boolean execute(CommandSender sender, String label, String[] args);

	/**
	 * Forgets the map this command was registered to; false when it was registered to another.
	 */
	public boolean unregister(SimpleCommandMap commandMap) {
		if (this.commandMap != commandMap) {
			return false;
		}
		this.commandMap = null;
		return true;
	}
}
