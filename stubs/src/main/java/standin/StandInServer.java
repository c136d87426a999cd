// Stand-in for a Minecraft server, not a real one: it becomes Bukkit's server in the working folder,
// loads every jar in ./plugins, then reads typed lines from standard input until it ends. A line
// starting with "/" is a command typed by one joined player, any other line is typed on the
// console. What the player and the console are sent is printed without colour codes, each player
// line marked with the player's name. Settings, as system properties: player (the player's name,
// Steve), permissions (whether the player holds every permission, true) and mc.version (1.13.1).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class StandInServer implements Server {
	private final PluginManager pluginManager = new PluginManager();
	private final ConsoleCommandSender console = message -> System.out.println(strip(message));

	public static void main(String[] args) throws IOException {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		StandInServer server = new StandInServer();
		Bukkit.setServer(server);
		server.run();
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public String getVersion() {
		return "StandInServer (MC: " + System.getProperty("mc.version", "1.13.1") + ")";
	}

	private static String strip(String message) {
		return message.replaceAll("\u00a7.", "");
	}

	/**
	 * Loads the jars in name order, then calls each plug-in's onLoad, then enables each.
	 */
	private void run() throws IOException {
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		List<Plugin> plugins = new ArrayList<>();
		Arrays.sort(jars);
		for (File jar : jars) {
			try {
				plugins.add(pluginManager.loadPlugin(jar));
			} catch (Exception e) {
				console.sendMessage("Could not load " + jar.getPath() + ": " + e);
			}
		}
		plugins.forEach(Plugin::onLoad);
		plugins.forEach(pluginManager::enablePlugin);
		Player player = new Player() {
			private final String name = System.getProperty("player", "Steve");

			@Override
			public void sendMessage(String message) {
				System.out.println("[" + name + "] " + strip(message));
			}

			@Override
			public String getName() {
				return name;
			}

			@Override
			public boolean hasPermission(String permission) {
				return Boolean.parseBoolean(System.getProperty("permissions", "true"));
			}
		};
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			CommandSender sender = line.startsWith("/") ? player : console;
			try {
				if (!pluginManager.getCommandMap().dispatch(sender, line.startsWith("/") ? line.substring(1) : line)) {
					sender.sendMessage("Unknown command.");
				}
			} catch (Throwable e) {
				e.printStackTrace();
				sender.sendMessage("An internal error occurred while attempting to perform this command.");
			}
		}
	}
}
