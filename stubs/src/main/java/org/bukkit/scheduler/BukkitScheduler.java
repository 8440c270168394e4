/* Stand-in for Bukkit 1.8's scheduler: the host runs ticks, and due tasks run in the order they were scheduled. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private static class Task {
		JavaPlugin plugin;
		Runnable runnable;
		long nexttick;
		long period;
	}

	private final List<Task> tasks = new ArrayList<Task>();
	private long currenttick;
	private int lastid;

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period){
		Task task = new Task();
		task.plugin = plugin;
		task.runnable = runnable;
		task.nexttick = currenttick + Math.max(1, delay);
		// Bukkit repeats a task with a period of 0 every tick, but here a period of 0 or less runs
		// it once.
		task.period = period;
		tasks.add(task);
		return ++lastid;
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable runnable, long delay){
		return scheduleSyncRepeatingTask(plugin, runnable, delay, 0);
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable runnable){
		return scheduleSyncDelayedTask(plugin, runnable, 0);
	}

	public void cancelTasks(JavaPlugin plugin){
		tasks.removeIf(t -> t.plugin == plugin);
	}

	/* A period of 0 runs the task once */
	public void tick(int ticks){
		for(int i = 0; i < ticks; i++){
			currenttick++;
			for(Task task : new ArrayList<Task>(tasks)){
				if(task.nexttick <= currenttick && tasks.contains(task)){
					task.runnable.run();
					task.nexttick += task.period;
					if(task.period <= 0){
						tasks.remove(task);
					}
				}
			}
		}
	}
}
