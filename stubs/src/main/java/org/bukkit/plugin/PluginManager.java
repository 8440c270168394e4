/* Stand-in for Bukkit 1.8's plugin manager: loads plugins by their plugin.yml, enables and disables them, and calls their listeners. */
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {

	private final File pluginsfolder;
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<Listener, JavaPlugin>();

	public PluginManager(File pluginsfolder){
		this.pluginsfolder = pluginsfolder;
	}

	/* A jar, or a folder of classes, with plugin.yml at its root */
	public JavaPlugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
		URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, JavaPlugin.class.getClassLoader());
		Map<String, Object> description;
		try(InputStream in = loader.findResource("plugin.yml").openStream()){
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
		plugin.description = description;
		plugin.datafolder = new File(pluginsfolder, name);
		plugins.put(name, plugin);
		return plugin;
	}

	public JavaPlugin getPlugin(String name){
		return plugins.get(name);
	}

	public Collection<JavaPlugin> getPlugins(){
		return plugins.values();
	}

	public void enablePlugin(JavaPlugin plugin){
		if(!plugin.enabled){
			plugin.enabled = true;
			plugin.onEnable();
		}
	}

	public void disablePlugin(JavaPlugin plugin){
		if(plugin.enabled){
			plugin.enabled = false;
			plugin.onDisable();
			// Bukkit also cancels the plugin's scheduled tasks here, but this stub leaves them
			// scheduled.
			listeners.values().removeIf(plugin::equals);
		}
	}

	public void registerEvents(Listener listener, JavaPlugin plugin){
		// Bukkit refuses listeners from a plugin that is not enabled, but this stub takes them.
		listeners.put(listener, plugin);
	}

	/* Each @EventHandler method of a registered listener whose parameter takes the event */
	public void callEvent(Event event){
		for(Listener listener : new ArrayList<Listener>(listeners.keySet())){
			for(Method method : listener.getClass().getMethods()){
				if(method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event)){
					try{
						method.invoke(listener, event);
					}
					catch(ReflectiveOperationException e){
						// Bukkit logs a failing handler and goes on, but this stub throws, which
						// ends the dispatch.
						throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + listeners.get(listener).description.get("name"), e);
					}
				}
			}
		}
	}
}
