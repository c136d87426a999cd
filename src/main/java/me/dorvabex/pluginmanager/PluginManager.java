/*
 * Bukkit plugin entry point that wires the "pm" command to its executor, prepares a per-day text
 * log under the plugin folder, and warns when the server's Minecraft version is not in its
 * supported list. The static log method is called by the command executor after each plugin action
 * and appends one timestamped line to the day's log file. The file name comes from a date captured
 * once, so all appends go to the file of the day the class was initialised.
 */
package me.dorvabex.pluginmanager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.dorvabex.pluginmanager.commands.Primary;
import me.dorvabex.pluginmanager.utilities.Action;
import me.dorvabex.pluginmanager.utilities.Util;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager extends JavaPlugin {
	/**
	 * Set in onEnable and cleared in onDisable, so getInstance returns null outside the enabled
	 * window.
	 */
	private static PluginManager instance;
	private static org.bukkit.plugin.PluginManager pm = Bukkit.getPluginManager();
	/**
	 * Relative path, resolved against the server's working directory.
	 */
	static File logs = new File("plugins/PluginManager/logs");
	/**
	 * Captured once at class initialisation, so both the created file and every later append use
	 * this day's name even after midnight.
	 */
	static Date date = new Date();
	static SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
	private static File logFile = null;

	public void onEnable(){
		instance = this;
		this.init();
		// The parent folder is created before the logs folder because mkdir creates only one
		// level.
		if (!logs.getParentFile().exists()){
			logs.getParentFile().mkdir();
		}
		if (!logs.exists()){
			logs.mkdir();
		}
		boolean exists = false;
		// Case-insensitive scan for a file already named like "MM-dd-yyyy-log.txt" for the
		// captured date.
		for (int i = 0; i < logs.listFiles().length; i++){
			File file = logs.listFiles()[i];
			if(file.getName().equalsIgnoreCase(format.format(date) + "-log.txt")){
				exists = true;
				break;
			}
		}
		// A new empty file is created only when the scan found none.
		if (!exists){
			logFile = new File(logs.getPath() + "/" + format.format(date) + "-log.txt");
			try {
				logFile.createNewFile();
				Util.log("&eCreated new log file -&6 " + logFile.getName());
			} catch (IOException e) {
				e.printStackTrace();
				Util.log("&cUnexpected error occured whilst creating new log file.");
			}
		}
		// Extracts the Minecraft version from text such as "git-Spigot-abc (MC: 1.12.2)": index
		// ends just past '(', giving "MC: 1.12.2)", which becomes "1.12.2".
		String version = Bukkit.getVersion();
		int index = 0;
		boolean found = false;
		for (Character c : version.toCharArray()){
			index++;
			if (c.equals('(')){
				found = true;
				break;
			}
		}
		if (found){
			version = version.substring(index).replace("MC: ", "").replace(")", "");
		}
		boolean warning = true;
		String[] supported = new String[]{
			"1.13.1",
			"1.12.1",
			"1.11.2",
			"1.11",
			"1.9.1",
			"1.9",
			"1.8.8",
			"1.8.7",
			"1.8.9",
			"1.8.4",
			"1.8.3",
			"1.8.5",
			"1.8.2",
			"1.8.1",
			"1.9.4",
			"1.9.3",
		};
		for (int i = 0; i < supported.length; i++){
			// Matches when a supported entry contains the parsed version as a substring, so "1.9"
			// matches and "1.12.2" does not.
			if (supported[i].toLowerCase().contains(version.toLowerCase())){
				warning = false;
				break;
			}
		}
		if (warning){
			Util.log("&4&lWARNING: &cPluginManager hasn't been tested on your current version:&f "
					+ version + "\n" + "&cThis might cause some unexpected errors while using this plugin.");
		}else{
			Util.log("&aPluginManager hooked into your server successfully and you are running supported version&7 " + version + "&a.");
		}
	}

	public void onDisable(){
		instance = null;
	}

	public static PluginManager getInstance(){
		return instance;
	}

	public static org.bukkit.plugin.PluginManager getPluginManager(){
		return pm;
	}

	/**
	 * Relies on a "pm" command declared in the plugin description; otherwise getCommand returns
	 * null.
	 */
	void init(){
		this.getCommand("pm").setExecutor(new Primary());
	}

	/**
	 * Writes nothing when plugin is null, so actions on names that don't resolve to a plugin leave
	 * no entry.
	 */
	public static void log(Action a, Player p, Plugin plugin){
		Date d = new Date();
		SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
		if (plugin != null){
			String log = f.format(d) + " / " + p.getName() + " ";
			BufferedWriter bw = null;
			try {
				// The true flag opens the file in append mode.
				bw = new BufferedWriter(new FileWriter(logs.getPath() + "/" + format.format(date) + "-log.txt", true));
			} catch (IOException e) {
				Util.log(Util.c("&cUnexpected error occured."));
				e.printStackTrace();
			}
			// Each action adds its own verb and the plugin name; an unlisted action leaves the
			// line as time and player only.
			switch(a){
			case UNLOAD:
				log += "has unloaded " + plugin.getName();
				break;
			case LOAD:
				log += "has loaded " + plugin.getName();
				break;
			case RELOAD:
				log += "has reloaded " + plugin.getName();
				break;
			case DISABLE:
				log += "has disabled " + plugin.getName();
				break;
			case ENABLE:
				log += "has enabled " + plugin.getName();
				break;
			case REMOVE:
				log += "has removed " + plugin.getName();
				break;
			case RESTORE:
				log += "has restored " + plugin.getName();
				break;
			case RESTART:
				log += "has restarted " + plugin.getName();
				break;
			default:
				break;
			}
			try {
				// A line looks like "14:02:11 03-05-2019 / Steve has enabled Foo." and the writer
				// is closed after each entry.
				bw.write(log + ".");
				bw.newLine();
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
				Util.log("An error occured.");
			}
		}
	}

}
