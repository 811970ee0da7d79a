// Stand-in for the Bukkit API's Event: something that happens on the server, passed to listeners.
package org.bukkit.event;

public abstract class Event {
}
