package sample;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The tests pack this class with a plugin.yml into sample jars for the stand-in server. It prints
 * its hooks and answers each command of its plugin.yml.
 */
public class Sample extends JavaPlugin implements CommandExecutor {

	@Override
	public void onLoad() {
		System.out.println(getName() + " onLoad");
	}

	@Override
	public void onEnable() {
		System.out.println(getName() + " onEnable");
		for (String command : getDescription().getCommands().keySet()) {
			getCommand(command).setExecutor(this);
		}
	}

	@Override
	public void onDisable() {
		System.out.println(getName() + " onDisable");
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		sender.sendMessage(getName() + " answers /" + label);
		return true;
	}
}
