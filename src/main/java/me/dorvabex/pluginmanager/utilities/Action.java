/*
 * Plugin-management operations, one of which Util.remove passes to PluginManager.log.
 */
package me.dorvabex.pluginmanager.utilities;

public enum Action {
	UNLOAD,
	LOAD,
	RELOAD,
	DISABLE,
	ENABLE,
	REMOVE,
	RESTORE,
	RESTART
}
