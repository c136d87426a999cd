/*
 * Reads a plugin's config.yml from a folder under plugins named like the plugin. readConfig
 * returns the file's raw lines, or a one-element list holding a message when the plugin is null or
 * no config file is found; getLine picks one trimmed line by zero-based index from that list,
 * rereading the file on each call. Because messages share the list, a plugin without a config
 * makes getLine(plugin, 0) return the message text.
 */
package me.dorvabex.pluginmanager.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class Config {
	
	public static List<String> readConfig(Plugin plugin) throws IOException, NullPointerException {
		File config = null;
		File directory = new File("plugins");
		BufferedReader br = null;
		File[] files = directory.listFiles();
		List<String> strings = new ArrayList<String>();
		
		if(plugin == null) {
			strings.add("Couldn't find the plugin you are looking for.");
			return strings;
		}
		
		for(int i = 0;i<files.length;i++) {
			// The folder name must equal the plugin name ignoring case and be a directory; the
			// outer loop keeps going, so when several folders match, the last one holding
			// config.yml wins.
			if(files[i].getName().equalsIgnoreCase(plugin.getName()) && !files[i].getName().endsWith(".jar") && files[i].isDirectory()) {
				for(int j = 0;j<files[i].listFiles().length;j++) {
					File nested = files[i].listFiles()[j];
					if(nested.getName().equalsIgnoreCase("config.yml")) {
						config = nested;
						break;
					}
				}
			}
		}
		
		if(config == null || !config.exists()) {
			strings.add("Couldn't find configuration file.");
			return strings;
		}
		
		if(!config.canRead()) {
			config.setReadable(true);
		}
		
		try {
			br = new BufferedReader(new FileReader(config));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			strings.add("An unexpected error occured.");
			return strings;
		}
		
		String line;
		while((line = br.readLine()) != null) {
			strings.add(line);
		}
		br.close();
		
		return strings;
	}
	
	public static String getLine(Plugin plugin, int line) throws NullPointerException, IOException {
		if(plugin == null) {
			return "Couldn't find the plugin you are looking for.";
		}
		
		// Valid indexes run from 0 to size minus 1: a three-line file accepts 0 to 2 and rejects 3
		// and -1.
		if(readConfig(plugin).size() <= line || line < 0) {
			return "Desired line couldn't be found or doesn't exist.";
		}
		
		return readConfig(plugin).get(line) != null ? readConfig(plugin).get(line).trim() : "Desired line couldn't be found or doesn't exist.";
	}
}
