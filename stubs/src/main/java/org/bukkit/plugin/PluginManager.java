// Stand-in for the Bukkit API, not Bukkit's own code: the server's loaded plug-ins and commands.
// PluginManager's Util.unload edits the fields plugins, lookupNames and commandMap through
// reflection, so these are read back wherever they are used.
package org.bukkit.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class PluginManager {
	private final List<Plugin> plugins = new ArrayList<>();
	private final Map<String, Plugin> lookupNames = new HashMap<>();
	private final SimpleCommandMap commandMap = new SimpleCommandMap();
	private final JavaPluginLoader loader = new JavaPluginLoader();

	public Plugin[] getPlugins() {
		return plugins.toArray(new Plugin[0]);
	}

	public SimpleCommandMap getCommandMap() {
		return commandMap;
	}

	/**
	 * Reads the jar's plugin.yml, checks that each plug-in it depends on is loaded, then makes the
	 * plug-in. Its onLoad is left to the caller.
	 */
	public Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException, UnknownDependencyException {
		if (!file.isFile()) {
			throw new InvalidPluginException(file.getPath() + " doesn't exist");
		}
		PluginDescriptionFile description = loader.getPluginDescription(file);
		for (String depend : description.getDepend()) {
			if (!lookupNames.containsKey(depend)) {
				throw new UnknownDependencyException(depend);
			}
		}
		Plugin plugin = loader.loadPlugin(file, description);
		plugins.add(plugin);
		lookupNames.put(description.getName(), plugin);
		return plugin;
	}

	public boolean isPluginEnabled(Plugin plugin) {
		return plugin.isEnabled();
	}

	/**
	 * Registers the plug-in's commands, names and aliases, before its onEnable runs.
	 */
	public void enablePlugin(Plugin plugin) {
		for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
			PluginCommand command = new PluginCommand(plugin);
			commandMap.register(entry.getKey(), command);
			for (String alias : PluginDescriptionFile.strings(entry.getValue().get("aliases"))) {
				commandMap.register(alias, command);
			}
		}
		((JavaPlugin) plugin).setEnabled(true);
	}

	public void disablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).setEnabled(false);
	}
}
