/* Stand-in for Bukkit 1.8's org.bukkit.configuration.file.YamlConfiguration: SnakeYAML reads and writes the file (its lists are ArrayLists). */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {

	public void load(File file) throws IOException, InvalidConfigurationException {
		Object root;
		try{
			root = new Yaml().load(Files.readString(file.toPath()));
		}
		catch(YAMLException e){
			throw new InvalidConfigurationException(file + " is not valid YAML", e);
		}
		if(root != null && !(root instanceof Map)){
			throw new InvalidConfigurationException(file + " does not hold a map", null);
		}
		values.clear();
		if(root != null){
			fill(this, (Map<?, ?>) root);
		}
	}

	private static void fill(ConfigurationSection section, Map<?, ?> map){
		for(Map.Entry<?, ?> e : map.entrySet()){
			String key = String.valueOf(e.getKey());
			if(e.getValue() instanceof Map){
				fill(section.createSection(key), (Map<?, ?>) e.getValue());
			}
			else{
				section.set(key, e.getValue());
			}
		}
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// Bukkit makes missing parent folders before it writes, but this stub fails when the
		// file's folder does not exist.
		Files.write(file.toPath(), new Yaml(options).dump(plain(this)).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, Object> plain(ConfigurationSection section){
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for(String key : section.getKeys(false)){
			Object value = section.get(key);
			map.put(key, value instanceof ConfigurationSection ? plain((ConfigurationSection) value) : value);
		}
		return map;
	}
}
