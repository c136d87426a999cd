/*
 * Manages other plugins at runtime through the plugin manager held in pm: finding them by
 * case-insensitive name, enabling, disabling, restarting, listing and describing them, finding a
 * command's owner, and loading, unloading, reloading or removing their jars. unload, loadPlugin,
 * reload and remove mark success with a leading "&a", which reload, remove and Backups.restore
 * test to chain steps. unload strips a plugin from the manager's internal collections by
 * reflection and closes its class loader, letting loadPlugin read the jar afresh and remove move
 * it into plugins/pm_backups.
 */
package me.dorvabex.pluginmanager.utilities;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.logging.Logger;

import me.dorvabex.pluginmanager.PluginManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.UnknownDependencyException;

public class Util {

	/**
	 * Captured once at class initialisation and shared by every method; unload reflects on the
	 * class of Bukkit.getPluginManager() but reads the fields from this object, so both must be
	 * the same implementation.
	 */
	protected static org.bukkit.plugin.PluginManager pm = PluginManager.getPluginManager();
	
    /**
     * Translates &-prefixed codes such as &a into the colour-code form chat displays.
     */
    public static String c(String txt){
        return ChatColor.translateAlternateColorCodes('&', txt);
    }
    
    public static Logger getLogger() {
        return PluginManager.getInstance().getLogger();
    }

    public static void log(String log){
        ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
        console.sendMessage(Util.c(log));
    } 
    
    /**
     * Returns the first loaded plugin, in the manager's order, whose name equals the argument
     * ignoring case, or null.
     */
    public static Plugin getPlugin(String name){
        Plugin result = null;
        for(Plugin pl : pm.getPlugins()){
            if(pl.getName().equalsIgnoreCase(name)){
                result = pl;
                break;
            }
        }
        return result;
    }
    
    public static void msg(String msg, Player p) {
        p.sendMessage(Util.c("&6&lPM &8\u00bb&7 " + msg));
    }
    
    public static void enable(String param, Player p) {
        Plugin plugin = Util.getPlugin(param);
        if(plugin == null) {
            Util.msg("&c" + param + " &7couldn't be found in your server.", p);
        } else {
            // An already enabled plugin only gets a message; nothing is re-enabled.
            if(pm.isPluginEnabled(plugin)) {
                Util.msg("&c" + plugin.getName() + " &7is already enabled.", p);
                return;
            }
            pm.enablePlugin(plugin);
            Util.msg("&a" + plugin.getName() + " &7enabled successfully.", p);
        }
    }
    
    public static String grabCommands(String plugin) {
        String result = "";
        int total = 0;
        Plugin p = getPlugin(plugin);
        
        if(p==null) {
            return "&c" + plugin + " &7couldn't be found in your server.";
        }
        
        PluginDescriptionFile pdfFile = p.getDescription();
        
        for (String cmd : pdfFile.getCommands().keySet()) {
            // The first command gets no leading comma, since matches("") is true only for the
            // empty string.
            result = result.matches("") ? result + cmd : result + ", " + cmd;
            total++;
        }
        
        result += "&7.";
        // Colours each separator grey and the next name green: commands a and b give "a&7,&a
        // b&7."; with no commands the result is just "&7." with a count of 0.
        result = result.replace(",", "&7,&a");
        result = result.trim();
        
        return "&7Commands(&a" + total + "&7):&a " + result;
    }
     		 		   
    public static String listPlugins(Player p) {
        Plugin[] plugins = pm.getPlugins();
        int total = plugins.length;
        List<String> result = new ArrayList<>();
        
        for (Plugin plugin : plugins) {
        	result.add(plugin.getName());
		}
        
        String list = "";
        
        for (String s : result) {
        	list = list.matches("") ? list + s : list + ", " + s;
        }
        
        list += "&7.";
        list = list.trim();
        
        // Same joining as grabCommands: plugins A and B end as "&aA&7,&a B&7.".
        return "&7Plugins(&a" + total + "&7): " + "&a" + list.replace(",", "&7,&a");
    }
    
    public static void disable(String param, Player p) {
        Plugin plugin = getPlugin(param);
        if(plugin == null) {
            Util.msg("&c" + param + " &7couldn't be found in your server.", p);
        } else {
            if(!pm.isPluginEnabled(plugin)) {
                Util.msg("&c" + plugin.getName() + " &7is already disabled.", p);
                return;
            }
            pm.disablePlugin(plugin);
            Util.msg("&a" + plugin.getName() + " &7disabled successfully.", p);
        }
    }
    
    public static void restart(String param, Player p) {
        Plugin plugin = getPlugin(param);
        if(plugin == null) {
            Util.msg("&c" + param + " &7couldn't be found in your server.", p);
        } else {
            // Only an enabled plugin is restarted; a disabled one gets a message and is left
            // alone.
            if(!pm.isPluginEnabled(plugin)) {
                Util.msg("&a" + plugin.getName() + " &7must be enabled.", p);
                return;
            }
            // Rereads config.yml from disk before the disable and enable cycle, so the plugin
            // comes back with the file's current contents loaded.
            plugin.reloadConfig();
            pm.disablePlugin(plugin);
            pm.enablePlugin(plugin);
            Util.msg("&a" + plugin.getName() + "&7 has been restarted successfully.", p);
        }
    }
    
    public static List<File> associatedFiles(Plugin p) {
    	
    	String name = "";
    	List<File> files = new ArrayList<File>();
    	File directory = new File("plugins");
    	
        // Returns null for a null plugin; otherwise the plugin's jar plus the direct contents of
        // any folder under plugins named after it.
        if(p == null) {
            return null;
        }
        
        File jar = getFile(p.getName());
        try {
			if(jar != null) {
				// Lowercased description name read from the jar; left empty when no jar is found
				// or its description can't be read.
				name = PluginManager.getInstance().getPluginLoader().getPluginDescription(jar).getName().toLowerCase();
			}
		} catch (InvalidDescriptionException e) {
			e.printStackTrace();
		}
    	
    	for(File f : directory.listFiles()) {
    		// Names are compared whole, extension included, so Foo.jar does not match plugin Foo
    		// and normally arrives through the jar added below; a matching folder adds its direct
    		// children, not itself.
    		if(f.getName().equalsIgnoreCase(name) || f.getName().equalsIgnoreCase(p.getName())) {
    			if(f.getName().endsWith(".jar")) {
    				files.add(f);
    			} else {
    				for(File nested : f.listFiles()) {
        				files.add(nested);
    				}
    			}
    		}
    	}
    	
    	// The jar, if found, is added last if the name scan didn't already include it.
    	if(jar != null && !files.contains(jar)) {
    		files.add(jar);
    	}
    	
    	return files;
    }
    
    /**
     * Finds the first plugin owning a command, by its name or one of its aliases.
     */
    public static Plugin search(String cmd, Player p) {
        // Only the query is lowercased; command keys and alias values are compared as declared, so
        // a command declared as Spawn is never found.
        cmd = cmd.toLowerCase();
        Plugin[] array = pm.getPlugins();
        Plugin result = null;
        
        for (Plugin plug : array) {
            PluginDescriptionFile pdfFile = plug.getDescription();
            boolean alias = false;
            for (Map<String, Object> command : pdfFile.getCommands().values()) {
                Object aliases = command.get("aliases");
                // An aliases entry may be a list or a single string; the flag accumulates over all
                // of the plugin's commands, and the first plugin in manager order with a name or
                // alias hit is returned.
                alias = alias || (aliases instanceof List ? ((List<?>) aliases).contains(cmd) : cmd.equals(aliases));
            }
            
            if(pdfFile.getCommands().containsKey(cmd) || alias) {
            	result = plug;
            	break;
            }
        }
        
        return result;
    }
    
    public static List<String> info(String plugin) {
        List<String> result = new ArrayList<>();
        Plugin p = getPlugin(plugin);
        
        if(p==null) {
            // Unlike most string results here, each info line is already colour-translated.
            result.add(Util.c("&7Plugger couldn't find &c" + plugin + "&7 in your server."));
        } else {
            PluginDescriptionFile pdf = p.getDescription();
            
            result.add(Util.c("&7&m -------------[&a " + p.getName() + " &7&m]---------------- "));
            result.add(Util.c("&aDescription:&7 " + pdf.getDescription()));
            result.add(Util.c("&aAuthor(s):&7 " + (pdf.getAuthors().size() > 0 ? pdf.getAuthors() : "Not Specified")));
            result.add(Util.c("&aVersion:&7 " + pdf.getVersion()));
            result.add(Util.c("&aWebsite:&7 " + (pdf.getWebsite() == null ? "None" : pdf.getWebsite())));
            result.add(Util.c("&aDepend:&7 " + (pdf.getDepend().isEmpty() ? "None" : pdf.getDepend())));
            // Stripping .jar and then appending it shows Foo.jar as Foo.jar; getFile rescans the
            // plugins folder on each of the two calls.
            result.add(Util.c("&aJAR: &7" + (getFile(p.getName()) == null ? "None" : getFile(p.getName()).getName().replace(".jar", "") + ".jar")));
            result.add(Util.c("&aStatus: " + (pm.isPluginEnabled(p) ? "&2&lEnabled" : "&4&lDisabled")));
            result.add(Util.c("&7&m --------------------------------------- "));
        }
        
        return result;
    }
    
    /**
     * Finds the jar in plugins whose description name matches the loaded plugin. Only .jar files
     * are read, and unreadable ones are skipped. Null when none matches.
     */
    public static File getFile(String param) {
    	Plugin plug = getPlugin(param);
		File desired = null;
        PluginDescriptionFile pdfFile = null;
		File[] files = new File("plugins").listFiles();
		
		if(plug == null) {
			return null;
		}
		
        for(File f : files) {

        	if(f.getName().endsWith(".jar")) {
        		try {
        			pdfFile = PluginManager.getInstance().getPluginLoader().getPluginDescription(f);
        		} catch (InvalidDescriptionException e) {
        			continue;
        		}
        	
        		// Compares against the loaded plugin's own name, so the argument's case doesn't
        		// matter, but a plugin that is not currently loaded always yields null.
        		if(pdfFile.getName().equalsIgnoreCase(plug.getName())) {
        			desired = f;
        			break;
        		}
        	}
        }
        
        return desired;
    }
    
    /**
     * This plugin never unloads itself, but the same success message is still returned. If the
     * unload or the load fails, its message is returned instead.
     */
    public static String reload(String param) {
    	Plugin plugin = getPlugin(param);
    	
    	if(plugin == null) {
    		return "&c" + param + "&7 couldn't be found.";
    	}
    	
    	if(plugin.getName().equalsIgnoreCase("PluginManager") || plugin.getDescription().getName().equalsIgnoreCase("PluginManager")) {
    		//Do nothing.
    	} else {
    		String result = unload(plugin);
    		// The load runs only when the unload succeeded; otherwise, or if the load fails, that
    		// step's message is returned.
    		result = result.startsWith("&a") ? loadPlugin(plugin.getName()) : result;
    		if(!result.startsWith("&a")) {
    			return result;
    		}
    	}
    	
    	return "&a" + plugin.getName() + "&7 has been reloaded successfully.";
    }
    
    public static String loadPlugin(String param) {
        Plugin desired = null;
        File folder = new File("plugins");
        PluginDescriptionFile pdf = null;
        
        // Tries plugins/<param>.jar first; if that is not a file, jars are scanned for a
        // description name equal to param ignoring case. If neither finds one, file still points
        // at the absent jar, loading it throws InvalidPluginException, and the couldn't-find
        // message is returned.
        File file = new File(folder, param + ".jar");
        
        if(!file.isFile()) {
        	for(File f : folder.listFiles()) {
        		if(f.getName().endsWith(".jar")) {
        			
        			try {
        				pdf = PluginManager.getInstance().getPluginLoader().getPluginDescription(f);
        			} catch (InvalidDescriptionException e) {
        				continue;
        			}
        			
        			if(pdf.getName().equalsIgnoreCase(param)) {
        				file = f;
        				break;
        			}
        		}
        	}
        }
        
        try {
            desired = pm.loadPlugin(file);
        } catch (UnknownDependencyException e) {
            return "&cError: &7Unknown dependency.";
        } catch (InvalidPluginException e) {
            return "&cError: &7couldn't find &c" + param + "&7.";
        } catch (InvalidDescriptionException e) {
            return "&cError: &7Invalid plugin description.";
        }
        
        // onLoad is run here, before enabling, so the plugin goes through load and then enable, as
        // at server start.
        desired.onLoad();
        pm.enablePlugin(desired);
        return "&a" + desired.getName() + "&7 has been loaded successfully.";
	}
    
    public static String remove(String pluginName, Player p) {
    	Plugin plug = getPlugin(pluginName);
    	if(plug == null) {
    		return "&c" + pluginName + "&7 couldn't be found.";
    	}
    	
    	// The plugin is disabled before its jar is looked up; if no jar is found below, it is
    	// enabled again and nothing moves.
    	if(plug.isEnabled()) {
    		pm.disablePlugin(plug);
    	}
    	
    	File target = getFile(plug.getName());
    	
    	if(target == null || !target.exists()) {
    		pm.enablePlugin(plug);
    		return "Couldn't find the plugin file for&a " + plug.getName() + "&7.";
    	}
    	
    	unload(plug);
    	
    	File storage = new File("plugins/pm_backups/");
    	// The backup is named after the plugin, not the jar file: Foo-1.2.jar for plugin Foo
    	// becomes pm_backups/Foo.jar, which Backups.restore later moves back as plugins/Foo.jar.
    	File backup = new File("plugins/pm_backups/" + plug.getName() + ".jar");
    	
    	if(!storage.exists()) {
    		storage.mkdirs();
    	}
    	
    	try {
        	// The move has no options, so an existing backup of that name makes it throw; the
        	// plugin is then loaded again from its jar in plugins and an error is returned.
        	Files.move(target.toPath(), backup.toPath());
    	} catch (IOException e) {
    		loadPlugin(plug.getName());
    		pm.enablePlugin(getPlugin(plug.getName()));
    		return "&cAn error occured whilst removing &e" + plug.getName() + "&c.";
    	}
    	
    	// The removal is logged only after the jar has been moved.
    	PluginManager.log(Action.REMOVE, p, plug);
    	return "&a" + plug.getName() + "&7 has been removed.\n&c - &fDo &e/pm restore " + plug.getName() + "&f if you wish to restore it.";
    }
    
    public static String unload(Plugin plugin) {
        if(plugin==null) {
            return Util.c("&cCouldn't find &7that plugin therefore the unloading was cancelled.");
        }
        String name = plugin.getName();
        SimpleCommandMap commandMap = null;
        List<Plugin> plugins = null;
        Map<String, Plugin> names = null;
        Map<String, Command> commands = null;
        Map<Event, SortedSet<RegisteredListener>> listeners = null;
        boolean reloadlisteners = true;
        if (pm!= null) {
            pm.disablePlugin(plugin);
            try {
                // The private plugins list, lookupNames map, listeners map and commandMap are read
                // from the manager, and knownCommands from the command map, by their field names.
                // A missing listeners field only skips listener cleanup; any other missing field
                // returns the error before anything is removed.
                Field pluginsField = Bukkit.getPluginManager().getClass().getDeclaredField("plugins");
                pluginsField.setAccessible(true);
                plugins = (List<Plugin>) pluginsField.get(pm);
                Field lookupNamesField = Bukkit.getPluginManager().getClass().getDeclaredField("lookupNames");
                lookupNamesField.setAccessible(true);
                names = (Map<String, Plugin>) lookupNamesField.get(pm);
                try {
                    Field listenersField = Bukkit.getPluginManager().getClass().getDeclaredField("listeners");
                    listenersField.setAccessible(true);
                    listeners = (Map<Event, SortedSet<RegisteredListener>>) listenersField.get(pm);
                } catch (Exception e) {
                    reloadlisteners = false;
                }
                Field commandMapField = Bukkit.getPluginManager().getClass().getDeclaredField("commandMap");
                commandMapField.setAccessible(true);
                commandMap = (SimpleCommandMap) commandMapField.get(pm);
                Field knownCommandsField = SimpleCommandMap.class.getDeclaredField("knownCommands");
                knownCommandsField.setAccessible(true);
                commands = (Map<String, Command>) knownCommandsField.get(commandMap);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                return "&7An error occured and the unload failed.";
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return "&7An error occured and the unload failed.";
            }
        }
        pm.disablePlugin(plugin);
        if (plugins != null && plugins.contains(plugin)) {
            plugins.remove(plugin);
        }
        if (names != null && names.containsKey(name)) {
            // lookupNames is keyed by the plugin's name exactly as getName returns it.
            names.remove(name);
        }
        if (listeners != null && reloadlisteners) {
            for (SortedSet<RegisteredListener> set : listeners.values()) {
                Iterator<RegisteredListener> it = set.iterator();
                while (it.hasNext()) {
                    RegisteredListener value = it.next();
                    // Listeners are matched by plugin identity and removed through the iterator,
                    // so each event's set is edited in place.
                    if (value.getPlugin() == plugin) {
                        it.remove();
                    }
                }
            }
        }
        if (commandMap != null) {
            // knownCommands holds one entry per label, so every label or alias mapping to one of
            // this plugin's PluginCommands is removed; commands of other types are left.
            Iterator<Map.Entry<String, Command>> it = commands.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Command> entry = it.next();
                if (entry.getValue() instanceof PluginCommand) {
                    PluginCommand c = (PluginCommand) entry.getValue();
                    if (c.getPlugin() == plugin) {
                        c.unregister(commandMap);
                        it.remove();
                    }
                }
            }
        }
        // The class loader's plugin and pluginInit fields are cleared and the loader closed,
        // releasing the jar so loadPlugin can read it again and remove can move it. A failure here
        // returns the error message, although the plugin is already out of the manager's lists and
        // command map.
        ClassLoader cl = plugin.getClass().getClassLoader();
        if (cl instanceof URLClassLoader) {
            try {
                Field pluginField = cl.getClass().getDeclaredField("plugin");
                pluginField.setAccessible(true);
                pluginField.set(cl, null);
                Field pluginInitField = cl.getClass().getDeclaredField("pluginInit");
                pluginInitField.setAccessible(true);
                pluginInitField.set(cl, null);
            } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException ex) {
                return "&7An error occured and the unload failed.";
            }
            try {
                ((URLClassLoader) cl).close();
            } catch (IOException ex) {
            	return "&7An error occured and the unload failed.";
            }
        }
        // Requests a garbage collection so the unloaded classes and closed loader can be
        // reclaimed.
        System.gc();
        return "&a" + plugin.getName() + " &7has been unloaded.";
   }
}
