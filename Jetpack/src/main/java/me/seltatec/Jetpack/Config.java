/*
 * Keeps one YAML configuration and its file for the Jetpacks plugin in static fields that every
 * caller shares. loadConfig resolves the name inside the plugin's data folder, creates an empty
 * file first if none exists, then loads it. getConfig and saveConfig act on whatever was loaded
 * last, so a load must come first. A failed load clears the file reference, so later saves do
 * nothing.
 */
package me.seltatec.Jetpack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {

    /**
     * Null until the first load; replaced by a fresh instance each time an existing file is
     * loaded, even if parsing then fails.
     */
    private static YamlConfiguration myConfig;
    private static File configFile;

    public static YamlConfiguration getConfig() {
        return myConfig;
    }

    /**
     * Reloads from disk and replaces the shared state for every caller, not just this one.
     */
    public static YamlConfiguration getConfig(String name) {
        loadConfig(name);
        return myConfig;

    }

    public static void saveConfig() {

        try {
            // A file that could not be loaded is not written over
            if (configFile != null) {
                myConfig.save(configFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static File getConfigFile() {

        return configFile;

    }

    public static void loadConfig() {
        loadConfig("config.yml");
    }


    public static void loadConfig(String configname) {

        String filepath = Bukkit.getServer().getPluginManager().getPlugin("Jetpacks").getDataFolder().toString() + "/"
                + configname;
        configFile = new File(Bukkit.getServer().getPluginManager().getPlugin("Jetpacks").getDataFolder()
                , configname);
        if (configFile.exists()) {
            myConfig = new YamlConfiguration();
            try {
                myConfig.load(configFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                configFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                configFile = null;
            } catch (InvalidConfigurationException e) {
                e.printStackTrace();
                configFile = null;
            }


        } else {
            // Create an empty file, then load it
            try {
                // mkdir creates only the data folder itself, not missing parents.
                Bukkit.getServer().getPluginManager().getPlugin("Jetpacks").getDataFolder().mkdir();
                PrintWriter writer = new PrintWriter(filepath, "UTF-8");
                writer.println();
                writer.close();
                Bukkit.getLogger().info("Created File");
                // The second pass finds the new file and takes the load branch.
                loadConfig(configname);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Only static members are used, so no instances are created.
     */
    private Config() {

    }


}
