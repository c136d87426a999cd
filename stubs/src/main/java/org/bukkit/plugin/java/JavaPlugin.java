// Stand-in for the Bukkit API, not Bukkit's own code: the base of every plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public abstract class JavaPlugin implements Plugin {
	private final JavaPluginLoader loader;
	private final PluginDescriptionFile description;
	private boolean enabled;
	private Object config;

	/**
	 * Only a PluginClassLoader makes a plug-in, and hands it its loader and description.
	 */
	public JavaPlugin() {
		PluginClassLoader classLoader = (PluginClassLoader) getClass().getClassLoader();
		classLoader.pluginInit = this;
		loader = classLoader.loader;
		description = classLoader.description;
	}

	@Override
	public void onLoad() {
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	@Override
	public final String getName() {
		return description.getName();
	}

	@Override
	public final PluginDescriptionFile getDescription() {
		return description;
	}

	public final JavaPluginLoader getPluginLoader() {
		return loader;
	}

	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Runs onEnable or onDisable when the state changes.
	 */
	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	/**
	 * The command of that label when this plug-in owns it, else null.
	 */
	public PluginCommand getCommand(String name) {
		Command command = Bukkit.getPluginManager().getCommandMap().getCommand(name);
		return command instanceof PluginCommand pluginCommand && pluginCommand.getPlugin() == this ? pluginCommand : null;
	}

	public Logger getLogger() {
		return Logger.getLogger(getName());
	}

	/**
	 * Reads plugins/<name>/config.yml again; none there, or one that isn't YAML, leaves no config.
	 */
	@Override
	public void reloadConfig() {
		try (Reader reader = new FileReader(new File(new File("plugins", getName()), "config.yml"))) {
			config = new Yaml().load(reader);
		} catch (IOException | YAMLException e) {
			config = null;
		}
	}
}
