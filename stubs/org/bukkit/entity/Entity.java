// Stand-in for the Bukkit API's Entity: any entity in the world (a mob, when nothing more is needed).
package org.bukkit.entity;

import java.util.UUID;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();

    public UUID getUniqueId() {
        return uniqueId;
    }
}
