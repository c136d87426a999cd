// Stand-in for the Bukkit API, not Bukkit's own code.
package org.bukkit.plugin;

public interface Plugin {
	String getName();

	PluginDescriptionFile getDescription();

	boolean isEnabled();

	void onLoad();

	void reloadConfig();
}
