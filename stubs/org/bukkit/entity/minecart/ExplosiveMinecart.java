// Stand-in for the Bukkit API's ExplosiveMinecart: a TNT minecart.
package org.bukkit.entity.minecart;

import org.bukkit.entity.Entity;

public class ExplosiveMinecart extends Entity {
}
