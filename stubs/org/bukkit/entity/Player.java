// Stand-in for the Bukkit API's Player: health, inventory, an op flag for permissions, and messages
// handed to an output.
package org.bukkit.entity;

import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {
    private final PlayerInventory inventory = new PlayerInventory();
    private final boolean op;
    private final Consumer<String> output;
    private double health;

    public Player(double health, boolean op, Consumer<String> output) {
        this.health = health;
        this.op = op;
        this.output = output;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        if (health < 0.0D) {
            throw new IllegalArgumentException("Health must not be negative: " + health);
        }
        this.health = health;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void sendMessage(String message) {
        output.accept(message);
    }

    /** plugin.yml gives its permissions to ops only. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }
}
