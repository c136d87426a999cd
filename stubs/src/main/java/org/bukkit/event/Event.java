// Stand-in for the Bukkit API, not Bukkit's own code.
package org.bukkit.event;

public abstract class Event {
}
