package me.dorvabex.pluginmanager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of PluginManager.jar, typed into the stand-in server as the README starts it, in a
 * fresh folder whose plugins/ also holds sample jars: Greeter (command hello, alias hi),
 * Configured (plugins/Configured/config.yml) and Needy (depends on a plug-in that isn't there).
 */
class JobsIT {
	/**
	 * JUnit supplies a new folder for each test, and the server runs with it as its working
	 * directory, so its relative plugins folder and PluginManager's logs and backups all land
	 * here.
	 */
	@TempDir
	Path dir;
	Path plugins;
	/**
	 * Null when no run is in progress; type sets it back to null after the process exits, so a
	 * later type starts a new run.
	 */
	Process server;
	BufferedReader out;
	Writer in;
	/**
	 * Filled by both until and type, so the string type returns also holds the startup lines that
	 * until consumed.
	 */
	StringBuilder output;

	@BeforeEach
	void plugins() throws IOException {
		plugins = dir.resolve("plugins");
		// Also creates plugins/ itself; Configured/ holds the config.yml that the read and files
		// tests look at.
		Files.createDirectories(plugins.resolve("Configured"));
		// Resolved against the test's own working directory, so the plug-in jar must already be
		// built.
		Files.copy(Path.of("target/PluginManager.jar"), plugins.resolve("PluginManager.jar"));
		sample("Greeter", "description: Says hello\nauthor: Dorvabex\nwebsite: example.org\ncommands:\n  hello:\n    aliases: [hi]\n");
		sample("Configured", "");
		// No jar supplies Missing, so Needy fails to load at startup and is never listed.
		sample("Needy", "depend: [Missing]\n");
		Files.writeString(plugins.resolve("Configured/config.yml"), "first: 1\nsecond: 2\n");
	}

	/**
	 * Writes plugin.yml first, then the compiled sample class from the test classpath; every
	 * sample reports version 2.0 and uses the same main class.
	 */
	void sample(String name, String yml) throws IOException {
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(plugins.resolve(name + ".jar")));
				InputStream sample = getClass().getResourceAsStream("/sample/Sample.class")) {
			jar.putNextEntry(new JarEntry("plugin.yml"));
			// The extra yml is appended after name, main and version; Configured passes "" and so
			// has only those three keys.
			jar.write(("name: " + name + "\nmain: sample.Sample\nversion: 2.0\n" + yml).getBytes(UTF_8));
			jar.putNextEntry(new JarEntry("sample/Sample.class"));
			sample.transferTo(jar);
		}
	}

	/**
	 * Each property becomes a -D option before -jar, so start("mc.version=1.20.4") runs java
	 * -Dmc.version=1.20.4 -jar <absolute server jar>.
	 */
	void start(String... properties) throws IOException {
		List<String> command = new ArrayList<>(List.of("java"));
		for (String property : properties) {
			command.add("-D" + property);
		}
		// The path is made absolute because the process runs in dir, where a relative path would
		// not resolve.
		command.addAll(List.of("-jar", Path.of("stubs/target/stand-in-server.jar").toAbsolutePath().toString()));
		// Merging stderr means stack traces printed by the server show up in the output that is
		// read and checked.
		server = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		out = new BufferedReader(new InputStreamReader(server.getInputStream(), UTF_8));
		in = new OutputStreamWriter(server.getOutputStream(), UTF_8);
		output = new StringBuilder();
	}

	void send(String... lines) throws IOException {
		for (String line : lines) {
			in.write(line + "\n");
		}
		// The writer buffers, so without the flush the server may not see the lines while until is
		// still waiting for a reply.
		in.flush();
	}

	/**
	 * Reads what the server prints up to the first line that holds the text.
	 */
	void until(String text) throws IOException {
		// readLine blocks until a line arrives or the process ends; if it ends without the text,
		// fail reports everything printed.
		for (String line; (line = out.readLine()) != null;) {
			output.append(line).append('\n');
			if (line.contains(text)) {
				return;
			}
		}
		fail("no " + text + " in:\n" + output);
	}

	/**
	 * Starts the server, then deletes the jar of a plug-in it has loaded.
	 */
	void startAndDelete(String jar) throws IOException {
		start();
		// Waiting for this startup message means the server has already read every jar, so the
		// deleted jar is loaded but has no file.
		until("hooked into");
		Files.delete(plugins.resolve(jar));
	}

	/**
	 * Types the lines into the server, started if it isn't, ends its input and returns all it
	 * printed.
	 */
	String type(String... lines) throws Exception {
		if (server == null) {
			start();
		}
		send(lines);
		// Closing stdin ends the server's read loop, so the process exits and the drain below
		// reaches end of stream instead of blocking.
		in.close();
		out.lines().forEach(line -> output.append(line).append('\n'));
		server.waitFor();
		server = null;
		return output.toString();
	}

	static void has(String out, String... texts) {
		for (String text : texts) {
			assertTrue(out.contains(text), "no " + text + " in:\n" + out);
		}
	}

	static String today() {
		return new SimpleDateFormat("MM-dd-yyyy").format(new Date());
	}

	List<String> log() throws IOException {
		return Files.readAllLines(plugins.resolve("PluginManager/logs/" + today() + "-log.txt"));
	}

	@Test
	void startMakesTodaysLogAndHooksIntoASupportedVersion() throws Exception {
		has(type(), "Created new log file - " + today() + "-log.txt",
				"PluginManager hooked into your server successfully and you are running supported version 1.13.1.");
		// readAllLines throws if the file is missing, so this checks both that today's log exists
		// and that starting logs no action.
		assertEquals(List.of(), log());
	}

	@Test
	void startAgainKeepsTheLogAndWarnsOnAnUntestedVersion() throws Exception {
		type();
		// The same folder still holds the log from the first run, so this second run must not
		// announce a new one.
		start("mc.version=1.20.4");
		String out = type();
		has(out, "WARNING: PluginManager hasn't been tested on your current version: 1.20.4");
		assertFalse(out.contains("Created new log file"), out);
	}

	@Test
	void consoleAndPlayersWithoutPermissionAreRefused() throws Exception {
		// A line without a slash is typed on the console; permissions=false then makes the
		// player's permission check fail.
		has(type("pm list"), "You must be a player");
		start("permissions=false");
		has(type("/pm list"), "[Steve] Insufficient permission.");
	}

	@Test
	void helpShowsForNoWordsOrTooMany() throws Exception {
		// Both "/pm" and "/pm list a b c" print the help header once, and two occurrences split
		// the output into 3 pieces.
		assertEquals(3, type("/pm", "/pm list a b c").split("PluginManager v1.0").length);
	}

	@Test
	void list() throws Exception {
		// Needy failed to load, so three plug-ins are listed, not four.
		has(type("/pm list"), "Plugins(3): Configured, Greeter, PluginManager.");
	}

	@Test
	void infoSkipsAJarWithoutDescriptionAndShowsNoneForAMissingJar() throws Exception {
		// This jar has no plugin.yml, so it loads nothing; info must pass over it, and
		// Configured's jar is deleted after loading to give "JAR: None".
		Files.writeString(plugins.resolve("Library.jar"), "no plugin.yml");
		startAndDelete("Configured.jar");
		has(type("/pm info Greeter", "/pm info Configured", "/pm info Nobody"),
				"Description: Says hello\n[Steve] Author(s): [Dorvabex]\n[Steve] Version: 2.0\n[Steve] Website: example.org\n"
				+ "[Steve] Depend: None\n[Steve] JAR: Greeter.jar\n[Steve] Status: Enabled\n", "JAR: None",
				"couldn't find Nobody in your server.");
	}

	@Test
	void commands() throws Exception {
		has(type("/pm commands Greeter", "/pm commands Nobody"), "Commands(1): hello.", "Nobody couldn't be found in your server.");
	}

	@Test
	void searchByNameAndAlias() throws Exception {
		// "hell" is only a prefix of hello and must not match.
		has(type("/pm search hello", "/pm search hi", "/pm search hell"), "hello is registered to Greeter.",
				"hi is registered to Greeter.", "hell isn't registered to any plugin.");
	}

	@Test
	void files() throws Exception {
		has(type("/pm files Configured", "/pm files Nobody"), "[plugins/Configured/config.yml, plugins/Configured.jar]",
				"Found 2 files associated with Configured.", "Plugin Nobody doesn't exist.");
		startAndDelete("Configured.jar");
		has(type("/pm files Configured"), "[plugins/Configured/config.yml]", "Found 1 file associated with Configured.");
	}

	@Test
	void disableAndEnable() throws Exception {
		// The second disable and enable hit the already-in-that-state messages; a disabled
		// plug-in's command does not answer, so /hello is unknown.
		String out = type("/pm disable Greeter", "/pm disable Greeter", "/hello", "/pm info Greeter", "/pm enable Greeter",
				"/pm enable Greeter", "/hello", "/pm enable Nobody");
		has(out, "Greeter onDisable\n[Steve] PM » Greeter disabled successfully.", "Greeter is already disabled.",
				"Unknown command.", "Status: Disabled", "Greeter onEnable\n[Steve] PM » Greeter enabled successfully.",
				"Greeter is already enabled.", "Greeter answers /hello", "Nobody couldn't be found in your server.");
	}

	@Test
	void restart() throws Exception {
		has(type("/pm restart Greeter", "/pm disable Greeter", "/pm restart Greeter"),
				"Greeter onDisable\nGreeter onEnable\n[Steve] PM » Greeter has been restarted successfully.",
				"Greeter must be enabled.");
	}

	@Test
	void load() throws Exception {
		// Greeter is kept out of plugins/ during startup and put back afterwards, so /pm load has
		// an unloaded jar to find; Bad.jar is not a zip at all.
		Files.move(plugins.resolve("Greeter.jar"), dir.resolve("Greeter.jar"));
		start();
		until("hooked into");
		Files.move(dir.resolve("Greeter.jar"), plugins.resolve("Greeter.jar"));
		Files.writeString(plugins.resolve("Bad.jar"), "no jar");
		has(type("/pm load Nobody", "/pm load Greeter", "/hi", "/pm load Needy", "/pm load Bad"), "Error: couldn't find Nobody.",
				"Greeter onLoad\nGreeter onEnable\n[Steve] PM » Greeter has been loaded successfully.", "Greeter answers /hi",
				"Error: Unknown dependency.", "Error: Invalid plugin description.");
	}

	@Test
	void unload() throws Exception {
		has(type("/pm unload Greeter", "/pm list", "/hello", "/pm unload Nobody"), "Greeter onDisable\n[Steve] PM » Greeter has been unloaded.",
				"Plugins(2): Configured, PluginManager.", "[Steve] Unknown command.",
				"Couldn't find that plugin therefore the unloading was cancelled.");
	}

	@Test
	void reloadMakesANewInstanceButLeavesPluginManagerAloneAndTellsAFailedLoad() throws Exception {
		// Configured is still loaded while its jar is gone, so reloading it disables it and then
		// fails to find the file.
		startAndDelete("Configured.jar");
		has(type("/pm reload Greeter", "/hello", "/pm reload PluginManager", "/pm list", "/pm reload Nobody", "/pm reload Configured"),
				"Greeter onDisable\nGreeter onLoad\nGreeter onEnable\n[Steve] PM » Greeter has been reloaded successfully.",
				"Greeter answers /hello", "PluginManager has been reloaded successfully.", "Plugins(3)", "Nobody couldn't be found.",
				"Configured onDisable\n[Steve] PM » Error: couldn't find Configured.");
	}

	@Test
	void removeBacksUpTheJarOrEnablesAgainWithoutOne() throws Exception {
		has(type("/pm remove Greeter", "/pm list", "/pm remove Nobody"), "Greeter has been removed.",
				"Plugins(2): Configured, PluginManager.", "Nobody couldn't be found.");
		assertTrue(Files.exists(plugins.resolve("pm_backups/Greeter.jar")));
		assertFalse(Files.exists(plugins.resolve("Greeter.jar")));
		// pm_backups already holds Greeter.jar from the first run when Greeter is removed again
		// below.
		Files.copy(plugins.resolve("pm_backups/Greeter.jar"), plugins.resolve("Greeter.jar"));
		startAndDelete("Configured.jar");
		String out = type("/pm remove Configured", "/pm list", "/pm remove Greeter");
		has(out, "Configured onDisable\nConfigured onEnable\n[Steve] PM » Couldn't find the plugin file for Configured.",
				"Plugins(3): Configured, Greeter, PluginManager.",
				"Greeter onDisable\nGreeter onLoad\nGreeter onEnable\n[Steve] PM » An error occured whilst removing Greeter.");
	}

	@Test
	void backupsView() throws Exception {
		has(type("/pm backups view", "/pm remove Greeter", "/pm remove Configured", "/pm backups view"),
				"Couldn't find any backups in the storage directory.", "Backups(2): ");
	}

	@Test
	void backupsDelete() throws Exception {
		// "greeter" in lower case still matches Greeter.jar; of the two backups, one is deleted by
		// name, so "all" deletes the remaining 1.
		has(type("/pm backups delete all", "/pm remove Greeter", "/pm remove Configured", "/pm backups delete Nobody",
				"/pm backups delete greeter", "/pm backups delete all"), "Couldn't find any backups in the storage directory.",
				"Backup: Nobody couldn't be found.", "Backup: Greeter.jar was removed.", "Deleted a total of 1 backups.");
		assertEquals(0, plugins.resolve("pm_backups").toFile().list().length);
	}

	@Test
	void restore() throws Exception {
		has(type("/pm restore Greeter", "/pm remove Greeter", "/pm restore Nobody", "/pm restore Greeter", "/hello"),
				"Couldn't find any backups in the storage directory.", "Nobody doesn't exist in the plugin backup storage directory.",
				"Greeter has been restored and loaded.", "Greeter answers /hello");
		assertTrue(Files.exists(plugins.resolve("Greeter.jar")));
		// With Needy's jar in the backup folder, restoring it runs into the dependency that no jar
		// supplies.
		Files.move(plugins.resolve("Needy.jar"), plugins.resolve("pm_backups/Needy.jar"));
		has(type("/pm restore Needy"), "Error: Unknown dependency.");
	}

	@Test
	void read() throws Exception {
		Files.createDirectories(plugins.resolve("Greeter"));
		Files.writeString(plugins.resolve("Greeter/config.yml"), "");
		has(type("/pm read Configured all", "/pm read Configured 1", "/pm read Configured x", "/pm read Configured 2",
				"/pm read Greeter all", "/pm read PluginManager all"), "[Steve] first: 1\n[Steve] second: 2\n",
				"PM » second: 2\n", "x must be a number!", "Desired line couldn't be found or doesn't exist.",
				"Greeter config.yml file is empty.", "Couldn't find configuration file.");
	}

	@Test
	void actionLog() throws Exception {
		// Eight actions but only seven log entries are expected below; the unload of Configured is
		// not among them.
		type("/pm disable Greeter", "/pm enable Greeter", "/pm restart Greeter", "/pm reload Greeter", "/pm unload Configured",
				"/pm load Configured", "/pm remove Greeter", "/pm restore Greeter");
		List<String> done = new ArrayList<>();
		for (String line : log()) {
			assertTrue(line.matches("\\d\\d:\\d\\d:\\d\\d " + today() + " / Steve has \\w+ \\w+\\."), line);
			// Keeps the text from "has" on, dropping the time, date and player name that the regex
			// above already checked.
			done.add(line.substring(line.indexOf(" has ") + 1));
		}
		assertEquals(List.of("has disabled Greeter.", "has enabled Greeter.", "has restarted Greeter.", "has reloaded Greeter.",
				"has loaded Configured.", "has removed Greeter.", "has restored Greeter."), done);
	}
}
