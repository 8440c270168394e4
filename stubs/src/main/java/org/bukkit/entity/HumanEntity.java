/* Stand-in for Bukkit 1.8's org.bukkit.entity.HumanEntity: the host sets its permissions. */
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

public class HumanEntity extends Entity {

	public final Set<String> permissions = new HashSet<String>();

	public boolean hasPermission(String name){
		return permissions.contains(name);
	}
}
