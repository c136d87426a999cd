// Stand-in for the Bukkit API, not Bukkit's own code: a plug-in's plugin.yml, read with SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class PluginDescriptionFile {
	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
		try {
			yaml = new Yaml().load(stream);
		} catch (YAMLException | ClassCastException e) {
			throw new InvalidDescriptionException(e.toString());
		}
		if (yaml == null || !(yaml.get("name") instanceof String) || !(yaml.get("main") instanceof String)) {
			throw new InvalidDescriptionException("plugin.yml must give a name and a main class");
		}
	}

	public String getName() {
		return (String) yaml.get("name");
	}

	public String getMain() {
		return (String) yaml.get("main");
	}

	public String getVersion() {
		return Objects.toString(yaml.get("version"), null);
	}

	public String getDescription() {
		return Objects.toString(yaml.get("description"), null);
	}

	public String getWebsite() {
		return Objects.toString(yaml.get("website"), null);
	}

	public List<String> getAuthors() {
		List<String> authors = strings(yaml.get("author"));
		authors.addAll(strings(yaml.get("authors")));
		return authors;
	}

	public List<String> getDepend() {
		return strings(yaml.get("depend"));
	}

	/**
	 * Each command with its properties as plugin.yml writes them, aliases included. A command
	 * written without properties gets an empty map.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Collections.emptyMap());
		commands.replaceAll((name, properties) -> properties == null ? new HashMap<>() : properties);
		return commands;
	}

	/**
	 * A list of values, or one value, as strings.
	 */
	static List<String> strings(Object value) {
		List<String> strings = new ArrayList<>();
		if (value instanceof List) {
			for (Object o : (List<?>) value) {
				strings.add(String.valueOf(o));
			}
		} else if (value != null) {
			strings.add(value.toString());
		}
		return strings;
	}
}
