// Stand-in for the Bukkit API's EquipmentSlot: the hands a player can use.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND
}
