// Stand-in for the Bukkit API, not Bukkit's own code: reads plug-in jars.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPluginLoader {

	/**
	 * Reads the plugin.yml of any jar, loaded or not.
	 */
	public PluginDescriptionFile getPluginDescription(File file) throws InvalidDescriptionException {
		try (JarFile jar = new JarFile(file)) {
			JarEntry entry = jar.getJarEntry("plugin.yml");
			if (entry == null) {
				throw new InvalidDescriptionException(file.getName() + " holds no plugin.yml");
			}
			return new PluginDescriptionFile(jar.getInputStream(entry));
		} catch (IOException e) {
			throw new InvalidDescriptionException(e.toString());
		}
	}

	/**
	 * Makes the plug-in's main class through a class loader of its own over the jar.
	 */
	public Plugin loadPlugin(File file, PluginDescriptionFile description) throws InvalidPluginException {
		try {
			return new PluginClassLoader(this, file, description).plugin;
		} catch (IOException | ReflectiveOperationException | ClassCastException e) {
			throw new InvalidPluginException(e.toString());
		}
	}
}
