// Stand-in for the Bukkit API, not Bukkit's own code: the server's commands by lower-case label.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SimpleCommandMap {
	private final Map<String, Command> knownCommands = new HashMap<>();

	/**
	 * The first command registered under a label keeps it.
	 */
	public void register(String label, Command command) {
		if (knownCommands.putIfAbsent(label.toLowerCase(), command) == null) {
			command.commandMap = this;
		}
	}

	public Command getCommand(String label) {
		return knownCommands.get(label.toLowerCase());
	}

	/**
	 * Runs a typed line without its slash; false when no enabled plug-in answers its label.
	 */
	public boolean dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		Command command = getCommand(words[0]);
		return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}
