// Stand-in for the game server's console (no real server runs here): starts the server stand-in with
// ./plugins and reads lines from standard input that send commands and make game events happen.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.minecart.ExplosiveMinecart;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class Console implements CommandSender {
    private static final DecimalFormat NUMBER = new DecimalFormat("0.###");
    private final Map<String, Entity> entities = new HashMap<>();
    private final Server server;

    private Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new Server(new File("plugins")));
        System.out.println("Server stand-in ready, plug-in data in plugins/. Type a line; end input to stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!line.isBlank()) {
                    console.run(line.stripLeading());
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("error: missing words in '" + line + "'");
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }

    private void run(String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "player" -> entities.put(words[1], new Player(Double.parseDouble(words[2]),
                words.length > 3 && words[3].equals("op"), message -> print(words[1] + ": " + message)));
            case "as" -> server.dispatchCommand(get(words[1], Player.class), line.split("\\s+", 3)[2]);
            case "tab" -> System.out.println(String.join(" ", server.tabComplete(this, line.split("\\s+", 2)[1])));
            case "cart" -> entities.put(words[1], new ExplosiveMinecart());
            case "use" -> {
                Player player = get(words[1], Player.class);
                EquipmentSlot hand = words.length > 4 && words[4].equals("off") ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND;
                player.getInventory().setItem(hand, new ItemStack(Material.valueOf(words[3].toUpperCase(Locale.ROOT))));
                fire(new PlayerInteractEntityEvent(player, get(words[2], Entity.class), hand));
            }
            case "shoot" -> {
                Entity shooter = words[1].equals("mob") ? new Entity() : get(words[1], Player.class);
                ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase(Locale.ROOT)));
                float force = Float.parseFloat(words[3]);
                Projectile arrow = new Projectile(shooter);
                entities.put(words[4], arrow);
                fire(new EntityShootBowEvent(shooter, item, arrow, force));
            }
            case "hit" -> {
                ExplosiveMinecart cart = get(words[1], ExplosiveMinecart.class);
                Entity attacker = words[2].equals("none") ? null : words[2].equals("mob") ? new Entity() : get(words[2], Entity.class);
                if (attacker instanceof Projectile projectile) {
                    fire(new ProjectileHitEvent(projectile, cart));
                }
                fire(new VehicleDamageEvent(cart, attacker));
            }
            case "land" -> fire(new ProjectileHitEvent(get(words[1], Projectile.class), words.length > 2 ? get(words[2], Entity.class) : null));
            case "blast" -> {
                Player player = get(words[2], Player.class);
                EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(get(words[1], ExplosiveMinecart.class), player, Double.parseDouble(words[3]));
                fire(event);
                if (!event.isCancelled()) {
                    player.setHealth(Math.max(0.0D, player.getHealth() - event.getDamage()));
                }
                System.out.println("blast: " + (event.isCancelled() ? "event cancelled" : NUMBER.format(event.getDamage()) + " damage")
                    + ", " + words[2] + " at " + NUMBER.format(player.getHealth()));
            }
            case "destroy" -> fire(new VehicleDestroyEvent(get(words[1], ExplosiveMinecart.class)));
            case "explode" -> fire(new EntityExplodeEvent(get(words[1], ExplosiveMinecart.class)));
            default -> server.dispatchCommand(this, line);
        }
    }

    private <T extends Entity> T get(String name, Class<T> type) {
        Entity entity = entities.get(name);
        if (!type.isInstance(entity)) {
            throw new IllegalArgumentException("no " + type.getSimpleName() + " named " + name);
        }
        return type.cast(entity);
    }

    private void fire(Event event) {
        server.getPluginManager().callEvent(event);
    }

    private static void print(String message) {
        System.out.println(message.replaceAll("\u00a7.", ""));
    }

    @Override
    public void sendMessage(String message) {
        print(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
