/* Stand-in for Bukkit 1.8's org.bukkit.util.Vector: the plugin only makes the zero velocity. */
package org.bukkit.util;

public class Vector {
}
