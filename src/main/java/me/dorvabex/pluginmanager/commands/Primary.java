/*
 * Executes the "/pm" command for players holding the pluginmanager.use permission, dispatching on
 * the first argument to plugin control, backups, config reading, and lookup helpers. Argument
 * counts outside one to three show a help menu. The branches are a chain of independent if checks
 * keyed on args[0] and the argument count, so at most one action runs per call. Enable, disable,
 * restart, reload, load, unload and restore are each followed by a call to PluginManager.log,
 * which records the action to the daily log file.
 */
package me.dorvabex.pluginmanager.commands;

import java.io.File;
import java.io.IOException;

import me.dorvabex.pluginmanager.PluginManager;
import me.dorvabex.pluginmanager.utilities.Action;
import me.dorvabex.pluginmanager.utilities.Backups;
import me.dorvabex.pluginmanager.utilities.Config;
import me.dorvabex.pluginmanager.utilities.Util;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Primary implements CommandExecutor{
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Console and other non-player senders get a message in the server log and nothing else
		// runs.
		if (!(sender instanceof Player)){
			Util.log("&cYou must be a player");
			return true;
		}else{
			Player p = (Player) sender;
			if (!p.hasPermission("pluginmanager.use")){
				p.sendMessage(Util.c("&cInsufficient permission."));
				return true;
			}
			// Any argument count other than 1, 2 or 3 shows the usage menu with the label the
			// player typed, so aliases appear correctly.
			if (args.length != 1 && args.length != 2 && args.length != 3){
				p.sendMessage("");
				p.sendMessage(Util.c("       &7&l&m---&8&l&m--------------------------&7&l&m---&7   "));
				p.sendMessage(Util.c("            &fPluginManager v" + PluginManager.getInstance().getDescription().getVersion() + " &8&l| &fby PluginAuthor"));
				p.sendMessage(Util.c("             &7&m---------------------------&7"));
				p.sendMessage("");
				p.sendMessage(Util.c("             &f&l \u25CF &a/" + label + " &aenable/disable &7<plugin>"));
				p.sendMessage(Util.c("             &f&l \u25CF &a/" + label + " &arestart/reload &7<plugin>"));
				p.sendMessage(Util.c("             &f&l \u25CF &a/" + label + " &aload/unload &7<plugin>"));
				p.sendMessage(Util.c("             &f&l \u25CF &a/" + label + " &ainfo &7<plugin>"));
				p.sendMessage(Util.c("             &f&l \u25CF &a/" + label + " &asearch &7<command>"));
				p.sendMessage(Util.c("             &f&l \u25CF &a/" + label + " &alist"));
				p.sendMessage(Util.c("             &f&l \u25CF &a/" + label + " &acommands/files &7<plugin>"));
				p.sendMessage(Util.c("             &f&l \u25CF &a/" + label + " &aremove/restore &7<plugin>"));
				p.sendMessage(Util.c("             &f&l \u25CF &a/" + label + " &abackups &7<view/delete> <all/name>"));
				p.sendMessage(Util.c("             &f&l \u25CF &a/" + label + " &aread &7<plugin> <line/all>"));
				p.sendMessage(Util.c("       &7&l&m---&8&l&m--------------------------&7&l&m---&7   "));
				return true;
			}
			// "read <plugin> all" sends every config line in gray; "read <plugin> <n>" sends one
			// line by number.
			if (args.length == 3 && args[0].equalsIgnoreCase("read")){
				if (args[2].equalsIgnoreCase("all")){
					try{
						for (String s : Config.readConfig(Util.getPlugin(args[1]))){
							p.sendMessage(ChatColor.GRAY + s);
						}
						// The config is read a second time to decide whether to report an empty
						// file.
						if (Config.readConfig(Util.getPlugin(args[1])).size() < 1){
							Util.msg("&c" + Util.getPlugin(args[1]).getName() + " config.yml file is empty.", p);
						}
					}catch (NullPointerException | IOException e){
						Util.msg("&fAn &cerror&f occured while reading the configuration file.", p);
					}
					return true;
				}else{
					try{
						// Text like "abc" fails parsing and the player is told it must be a
						// number.
						int line = Integer.parseInt(args[2]);
						try{
							Util.msg(Config.getLine(Util.getPlugin(args[1]), line), p);
						}catch(IOException | NullPointerException e){
							Util.msg("&fAn &cerror&f occured while reading the configuration file.", p);
						}
					}catch(NumberFormatException e){
						Util.msg("&c" + args[2] + " must be a number!", p);
						return true;
					}
				}
			}
			if (args.length == 2 && args[0].equalsIgnoreCase("backups") && args[1].equalsIgnoreCase("view")){
				p.sendMessage(Util.c(Backups.backupList()));
			}
			if (args.length == 3 && args[0].equalsIgnoreCase("backups") && args[1].equalsIgnoreCase("delete")){
				// Any letter case of "all" is passed on as lowercase "all"; other names go through
				// unchanged.
				Util.msg(Backups.deleteBackups((args[2].equalsIgnoreCase("all")) ? "all" : args[2]), p);
			}
			if (args.length == 2 && args[0].equalsIgnoreCase("restore")){
				Util.msg(Backups.restore(args[1]), p);
				// The plugin is looked up after the action has run, and the log entry is skipped
				// if that lookup returns null.
				PluginManager.log(Action.RESTORE, p, Util.getPlugin(args[1]));
			}
			if(args.length == 2 && args[0].equalsIgnoreCase("remove")){
				// Removal returns its own message and writes no log entry.
				Util.msg(Util.remove(args[1], p), p);
			}
			if (args.length == 2 && args[0].equalsIgnoreCase("enable")){
				Util.enable(args[1], p);
				PluginManager.log(Action.ENABLE, p, Util.getPlugin(args[1]));
			}
			if (args.length == 2 && args[0].equalsIgnoreCase("disable")){
				Util.disable(args[1], p);
				PluginManager.log(Action.DISABLE, p, Util.getPlugin(args[1]));
			}
			if (args.length == 2 && args[0].equalsIgnoreCase("restart")){
				Util.restart(args[1], p);
				PluginManager.log(Action.RESTART, p, Util.getPlugin(args[1]));
			}
			if (args.length == 2 && args[0].equalsIgnoreCase("reload")){
				Util.msg(Util.reload(args[1]), p);
				PluginManager.log(Action.RELOAD, p, Util.getPlugin(args[1]));
			}
			if (args.length == 2 && args[0].equalsIgnoreCase("load")){
				Util.msg(Util.loadPlugin(args[1]), p);
				PluginManager.log(Action.LOAD, p, Util.getPlugin(args[1]));
			}
			if (args.length == 2 && args[0].equalsIgnoreCase("unload")){
				// Unload takes the resolved Plugin object rather than the raw name.
				Util.msg(Util.unload(Util.getPlugin(args[1])), p);
				PluginManager.log(Action.UNLOAD, p, Util.getPlugin(args[1]));
			}
			if(args.length == 2 && args[0].equalsIgnoreCase("info")){
				for (String s : Util.info(args[1])){
					p.sendMessage(s);
				}
			}
			if (args.length == 2 && args[0].equalsIgnoreCase("search")){
				// Looks up which plugin registered the given command name; null means none did.
				Plugin result = Util.search(args[1], p);
				if (result != null){
					Util.msg("&a" + args[1] + "&7 is registered to&e " + result.getName() + "&7.", p);
				}else{
					Util.msg("&c" + args[1] + "&7 isn't registered to any plugin.", p);
				}
			}
			if (args.length == 1 && args[0].equalsIgnoreCase("list")){
				Util.msg(Util.listPlugins(p), p);
			}
			if (args.length == 2 && args[0].equalsIgnoreCase("commands")){
				Util.msg(Util.grabCommands(args[1]), p);
			}
			if (args.length == 2 && args[0].equalsIgnoreCase("files")){
				// A null file list is treated as an unknown plugin.
				if (Util.associatedFiles(Util.getPlugin(args[1])) == null){
					Util.msg("&7Plugin &a" + args[1] + "&7 doesn't exist.", p);
					return true;
				}
				String parsed = "";
				for (File f : Util.associatedFiles(Util.getPlugin(args[1]))){
					// The empty-pattern match is true only for the empty string, so the first path
					// gets no leading separator; two files give "&7[&7a&a,&7 b&7]".
					parsed = (parsed.matches("")) ? parsed + "&7" + f.getPath() : parsed + "&a,&7 " + f.getPath();
				}
				parsed += "&7]";
				parsed = "&7[" + parsed;
				parsed = parsed.trim();
				p.sendMessage("");
				p.sendMessage(Util.c(parsed));
				p.sendMessage("");
				// The plural "s" is added only for more than one file, e.g. "Found 2 files" but
				// "Found 1 file".
				Util.msg("Found &a" + Util.associatedFiles(Util.getPlugin(args[1])).size() + "&7 file"
						+ ((Util.associatedFiles(Util.getPlugin(args[1])).size() > 1) ? "s " : " ")
								+ "associated with&a " + Util.getPlugin(args[1]).getName() + "&7.", p);
				return true;
			}
		}
		return true;
	}

}
