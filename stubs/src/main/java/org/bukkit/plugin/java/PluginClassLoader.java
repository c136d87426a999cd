// Stand-in for the Bukkit API, not Bukkit's own code: one plug-in's classes, from its jar. Its
// parent, the server's loader, holds no plug-in classes.
// PluginManager's Util.unload sets plugin and pluginInit to null through reflection, then closes it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.plugin.PluginDescriptionFile;

final class PluginClassLoader extends URLClassLoader {
	final JavaPluginLoader loader;
	final PluginDescriptionFile description;
	JavaPlugin plugin;
	JavaPlugin pluginInit;

	PluginClassLoader(JavaPluginLoader loader, File file, PluginDescriptionFile description) throws IOException, ReflectiveOperationException {
		super(new URL[] {file.toURI().toURL()}, PluginClassLoader.class.getClassLoader());
		this.loader = loader;
		this.description = description;
		plugin = Class.forName(description.getMain(), true, this).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
	}
}
