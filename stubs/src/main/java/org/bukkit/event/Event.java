/* Stand-in for Bukkit 1.8's org.bukkit.event.Event; it also holds the cancelled flag of the events that Bukkit makes Cancellable. */
package org.bukkit.event;

public abstract class Event {

	private boolean cancelled;

	public boolean isCancelled(){
		return cancelled;
	}

	public void setCancelled(boolean cancel){
		cancelled = cancel;
	}
}
