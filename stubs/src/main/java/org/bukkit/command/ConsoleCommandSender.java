// Stand-in for the Bukkit API, not Bukkit's own code.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
