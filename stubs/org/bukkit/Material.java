// Stand-in for the Bukkit API's Material: only the item types that CartNerfer and the console name.
package org.bukkit;

public enum Material {
    AIR,
    BOW,
    CROSSBOW,
    FLINT_AND_STEEL,
    FIRE_CHARGE
}
