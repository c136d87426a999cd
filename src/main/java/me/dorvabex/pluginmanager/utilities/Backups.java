/*
 * Manages plugin jars kept in plugins/pm_backups/, where Util.remove moves a removed plugin's jar.
 * Each method identifies a backup by the name in its plugin description, read through this
 * plugin's loader and matched ignoring case, so the file name itself does not matter. restore
 * moves the file back into plugins and hands it to Util.loadPlugin, judging success by the leading
 * "&a" on that method's success message. Results are chat strings with & colour codes.
 */
package me.dorvabex.pluginmanager.utilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import me.dorvabex.pluginmanager.PluginManager;

import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.PluginDescriptionFile;

public class Backups {
	
	/**
	 * Moves the matching backup back into plugins and loads it. Returns a chat message with &
	 * colour codes, the load's own message if the load fails.
	 */
	public static String restore(String backupName) {
		File dir = new File("plugins/pm_backups/");
		File[] files = dir.listFiles();
		File target = null;
		PluginDescriptionFile pdfFile = null;
		
		if(!dir.exists()) {
			return "&7Couldn't find &cany backups&7 in the storage directory.";
		}
		
		for(File f : files) {
			try {
				// Any file whose description can't be read ends the search with an error, even if
				// a later file would have matched; Util.getFile skips such files instead.
				pdfFile = PluginManager.getInstance().getPluginLoader().getPluginDescription(f);
			} catch (InvalidDescriptionException e) {
				e.printStackTrace();
				return "An error occured while trying to restore &e" + backupName + "&7.";
			}
			
			if(pdfFile.getName().equalsIgnoreCase(backupName)) {
				target = f;
				break;
			}
		}
		
		if(target == null) {
			return "&e" + backupName + "&7 doesn't exist in the plugin backup storage directory.";
		}
		
		// The file keeps its backup name and gains .jar only if it lacks it: pm_backups/Foo.jar
		// becomes plugins/Foo.jar. The move has no options, so an existing file of that name makes
		// it throw.
		File restored = new File("plugins/" + target.getName() + (!target.getName().endsWith(".jar") ? ".jar" : ""));
		
		try {
			Files.move(target.toPath(), restored.toPath());
		} catch (IOException e) {
			e.printStackTrace();
			return "An error occured while trying to restore&e " + backupName + "&7.";
		}
		
		// The jar is already back in plugins, so a failed load leaves it there and returns the
		// load's message.
		String loaded = Util.loadPlugin(pdfFile.getName());
		if(!loaded.startsWith("&a")) {
			return loaded;
		}
		return "&a" + pdfFile.getName() + "&7 has been restored and loaded.";
	}
	
	public static String backupList() {
		String backups = "";
		File dir = new File("plugins/pm_backups/");
		PluginDescriptionFile pdfFile = null;
		
		if(!dir.exists()) {
			backups += "&7Couldn't find &cany backups&7 in the storage directory.";
			return backups;
		}
		
		if(dir.listFiles().length < 1) {
			backups += "&7Couldn't find &cany backups&7 in the storage directory.";
			return backups;
		}
		
		for(int i = 0;i<dir.listFiles().length;i++) {
			
			try {
				pdfFile = PluginManager.getInstance().getPluginLoader().getPluginDescription(dir.listFiles()[i]);
			} catch (InvalidDescriptionException e) {
				e.printStackTrace();
				backups += "&7An &cerror&7 occured while trying to grab backups.";
				return backups;
			}
			
			// matches("") is true only for the empty string, so the first name gets no separator:
			// A then B gives "A&e,&7 B".
			backups = backups.matches("") ? backups + pdfFile.getName() : backups + "&e,&7 " + pdfFile.getName();
		}
		
		backups = backups.trim();
		backups = "&fBackups(" + dir.listFiles().length + "):&a " + backups;
		backups += "&f.";
		
		return backups;
	}
	
	/**
	 * Returns null when the directory is missing, nothing matches, or a file's description can't
	 * be read before a match is found.
	 */
	public static File findBackup(String name) {
		File dir = new File("plugins/pm_backups/");
		PluginDescriptionFile pdf = null;
		File desired = null;
		if(!dir.exists()) {
			return null;
		}
		
		for(File f : dir.listFiles()) {
			try {
				pdf = PluginManager.getInstance().getPluginLoader().getPluginDescription(f);
			} catch (InvalidDescriptionException e) {
				e.printStackTrace();
				return null;
			}
			if(pdf.getName().equalsIgnoreCase(name)) {
				desired = f;
				break;
			}
		}
		
		return desired;
	}
	
	public static String deleteBackups(String backup) {
		
		File dir = new File("plugins/pm_backups/");
		File specific = null;
		
		if(!dir.exists()) {
			return "&7Couldn't find &cany backups&7 in the storage directory.";
		}
		
		int deleted = 0;
		
		// The word all, in any case, always takes the bulk path, so no single backup of that name
		// can be chosen.
		if(backup.equalsIgnoreCase("all")) {
			for(File f : dir.listFiles()) {
				try {
					Files.delete(f.toPath());
					if(!f.exists()) {
						// A file counts only when the delete returns and the file is gone; a
						// failing file is logged to the console and the rest are still tried.
						deleted++;
					}
				} catch (IOException e) {
					e.printStackTrace();
					Util.log("&cError occured whilst trying to delete&f " + f.getPath() + "&c.");
				}
			}
			return "Deleted a total of &e" + deleted + "&7 backups.";
		}
		
		specific = findBackup(backup);
		if(specific == null) {
			return "Backup:&e " + backup + "&7 couldn't be found.";
		}

		try {
			Files.delete(specific.toPath());
		} catch (IOException e) {
			e.printStackTrace();
			return "An &cerror&7 occured whilst trying to delete&e " + specific.getName() + "&7.";
		}
		return "Backup:&e " + specific.getName() + "&7" + (specific.exists() ? " couldn't be removed." : " was removed.");
	}

}
