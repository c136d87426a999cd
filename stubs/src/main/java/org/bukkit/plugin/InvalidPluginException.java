// Stand-in for the Bukkit API, not Bukkit's own code: a jar that holds no plug-in.
package org.bukkit.plugin;

public class InvalidPluginException extends Exception {
	public InvalidPluginException(String message) {
		super(message);
	}
}
