// Stand-in for the Bukkit API's EntityShootBowEvent: an entity shoots a projectile from an item, with
// the shot's force (0 to 1).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class EntityShootBowEvent extends Event {
    private final Entity entity;
    private final ItemStack bow;
    private final Entity projectile;
    private final float force;

    public EntityShootBowEvent(Entity entity, ItemStack bow, Entity projectile, float force) {
        this.entity = entity;
        this.bow = bow;
        this.projectile = projectile;
        this.force = force;
    }

    public Entity getEntity() {
        return entity;
    }

    public ItemStack getBow() {
        return bow;
    }

    public Entity getProjectile() {
        return projectile;
    }

    public float getForce() {
        return force;
    }
}
