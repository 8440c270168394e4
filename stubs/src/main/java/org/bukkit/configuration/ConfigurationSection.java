/* Stand-in for Bukkit 1.8's org.bukkit.configuration.ConfigurationSection: keys as strings, nested sections as sections. */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

	protected final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/**
	 * Each key is taken whole: unlike Bukkit, a dotted key does not reach into nested sections.
	 */
	public boolean isSet(String key){
		return values.containsKey(key);
	}

	public Object get(String key){
		return values.get(key);
	}

	public void set(String key, Object value){
		if(value == null){
			values.remove(key);
		}
		else{
			values.put(key, value);
		}
	}

	public boolean isConfigurationSection(String key){
		return get(key) instanceof ConfigurationSection;
	}

	public ConfigurationSection getConfigurationSection(String key){
		return isConfigurationSection(key) ? (ConfigurationSection) get(key) : null;
	}

	public ConfigurationSection createSection(String key){
		ConfigurationSection section = new ConfigurationSection();
		values.put(key, section);
		return section;
	}

	public boolean isBoolean(String key){
		return get(key) instanceof Boolean;
	}

	public boolean getBoolean(String key){
		return isBoolean(key) && (Boolean) get(key);
	}

	/* Only this section's own keys: no deep listing */
	public Set<String> getKeys(boolean deep){
		return values.keySet();
	}
}
