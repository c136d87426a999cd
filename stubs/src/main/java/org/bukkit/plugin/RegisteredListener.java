// Stand-in for the Bukkit API, not Bukkit's own code. The stand-in server has no events, so it
// registers no listeners.
package org.bukkit.plugin;

public interface RegisteredListener {
	Plugin getPlugin();
}
