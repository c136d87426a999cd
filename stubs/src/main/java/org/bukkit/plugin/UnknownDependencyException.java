// Stand-in for the Bukkit API, not Bukkit's own code: a depend that isn't loaded.
package org.bukkit.plugin;

public class UnknownDependencyException extends RuntimeException {
	public UnknownDependencyException(String message) {
		super(message);
	}
}
