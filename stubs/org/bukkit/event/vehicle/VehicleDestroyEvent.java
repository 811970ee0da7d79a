// Stand-in for the Bukkit API's VehicleDestroyEvent: a vehicle is destroyed.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class VehicleDestroyEvent extends Event {
    private final Entity vehicle;

    public VehicleDestroyEvent(Entity vehicle) {
        this.vehicle = vehicle;
    }

    public Entity getVehicle() {
        return vehicle;
    }
}
