/* Stand-in for the maker's utility plugin's me.seltatec.Dependencies.UtilPlugin: checks its version, registers the plugin and starts it. */
package me.seltatec.Dependencies;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class UtilPlugin extends JavaPlugin {

	public static final String VERSION = "1.0.0";

	public abstract void enable();

	public abstract void disable();

	public abstract String getMinUtilVersion();

	public void onEnable(){
		if(compareVersions(VERSION, getMinUtilVersion()) < 0){
			getLogger().severe("Needs util version " + getMinUtilVersion() + ", this is " + VERSION + ": not enabled");
			enabled = false;
			return;
		}
		if(this instanceof Listener){
			getServer().getPluginManager().registerEvents((Listener) this, this);
		}
		enable();
	}

	public void onDisable(){
		disable();
	}

	private static int compareVersions(String a, String b){
		String[] x = a.split("\\."), y = b.split("\\.");
		for(int i = 0; i < Math.max(x.length, y.length); i++){
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if(d != 0){
				return d;
			}
		}
		return 0;
	}
}
