/*
 * Starts the plug-in on a temporary plugins folder, then drives it with commands sent as an op
 * player and with game events fired through the plug-in manager. Each case fires events in game
 * order: ignition, shot or hit first, then the blast damage event, whose remaining damage,
 * cancellation or victim health is checked. The helpers build on each other, so shot makes a
 * projectile, hitBy reports it striking a cart and blast fires the damage. Every test calls start
 * first, because server stays null until then. Saved state is read back from config.yml, so a
 * second start sees what the first one wrote.
 */
package me.syrimex.cartNerfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Server;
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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Starts CartNerfer through the server stand-in, as the console does, and drives it with commands and events. */
class CartNerferTest {
    /**
     * JUnit gives each test a fresh folder, so no config written by one test reaches another.
     */
    @TempDir
    Path plugins;
    /**
     * Holds the admin's messages; run clears it before each command.
     */
    private final List<String> said = new ArrayList<>();
    /**
     * Op flag true, so hasPermission succeeds. The other player is not op, drops its messages, and
     * serves as the player who lights carts and shoots.
     */
    private final Player admin = new Player(20, true, said::add);
    private final Player lighter = new Player(20, false, message -> { });
    private Server server;

    /**
     * Server names the plug-in folder after the name in plugin.yml, so this path assumes that name
     * is CartNerfer.
     */
    private Path configFile() {
        return plugins.resolve("CartNerfer/config.yml");
    }

    /**
     * A null config leaves any existing file alone, so a second start reloads what the first
     * server saved. A string is written before the Server constructor enables the plug-in.
     */
    private void start(String config) throws Exception {
        if (config != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        server = new Server(plugins.toFile());
    }

    /**
     * Removes each section sign and the code character after it, so a red "§cUsage…" compares as
     * "Usage…". Several messages are joined with newlines.
     */
    private String run(String line) {
        said.clear();
        server.dispatchCommand(admin, line);
        return String.join("\n", said).replaceAll("\u00a7.", "");
    }

    /**
     * Reads the file directly, to check what was persisted rather than what the commands reported.
     */
    private Map<String, Object> savedConfig() throws Exception {
        return new Yaml().load(Files.readString(configFile()));
    }

    private void fire(Event event) {
        server.getPluginManager().callEvent(event);
    }

    /**
     * Flint and steel in the main hand makes this count as a player ignition;
     * eachPlayerIgnitionIsRecordedAndMobArrowsAreNot shows that an empty hand does not.
     */
    private ExplosiveMinecart litCart() {
        ExplosiveMinecart cart = new ExplosiveMinecart();
        lighter.getInventory().setItem(EquipmentSlot.HAND, new ItemStack(Material.FLINT_AND_STEEL));
        fire(new PlayerInteractEntityEvent(lighter, cart, EquipmentSlot.HAND));
        return cart;
    }

    /**
     * A projectile first reports hitting the cart and then damages it, the same order the
     * console's hit command uses; any other attacker only damages it.
     */
    private ExplosiveMinecart hitBy(Entity attacker) {
        ExplosiveMinecart cart = new ExplosiveMinecart();
        if (attacker instanceof Projectile projectile) {
            fire(new ProjectileHitEvent(projectile, cart));
        }
        fire(new VehicleDamageEvent(cart, attacker));
        return cart;
    }

    /**
     * The force runs from 0 to 1; overridesReplaceTheMultipliedDamage shows which bow charge key
     * each force selects.
     */
    private Projectile shot(Entity shooter, Material weapon, float force) {
        Projectile arrow = new Projectile(shooter);
        fire(new EntityShootBowEvent(shooter, new ItemStack(weapon), arrow, force));
        return arrow;
    }

    /**
     * Returns the event so tests can read cancellation as well as damage; firing the event lowers
     * no health itself.
     */
    private EntityDamageByEntityEvent blast(ExplosiveMinecart cart, Player victim, double damage) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(cart, victim, damage);
        fire(event);
        return event;
    }

    /**
     * The default victim has 20 health against 12 damage, so a health floor only matters above 8.
     */
    private double blast(ExplosiveMinecart cart) {
        return blast(cart, new Player(20, false, message -> { }), 12).getDamage();
    }

    @Test
    void startWritesConfigWithEveryKey() throws Exception {
        // With no file present, the plug-in writes every key, numbers as doubles; -1.0 in an
        // override means disabled.
        start(null);
        Map<String, Object> bow = Map.of("charge-1", -1.0, "charge-2", -1.0, "charge-3", -1.0, "charge-4", -1.0, "charge-5", -1.0);
        assertEquals(Map.of("damage-multiplier", 1.0, "crossbow-damage-enabled", true, "health-protection-enabled", false,
            "minimum-remaining-health", 1.0, "ignore-non-player-ignition", true, "ignore-armor-when-player-ignited", false,
            "projectile-damage", Map.of("crossbow", -1.0, "bow", bow)), savedConfig());
    }

    @Test
    void startClampsBadValuesAndAddsMissingKeys() throws Exception {
        // Tests out-of-range values: -2 shows as 0x, -1 as 0, and NaN, infinity and -5 overrides
        // as disabled, while 4 is kept.
        start("damage-multiplier: -2\nminimum-remaining-health: -1\nhealth-protection-enabled: true\n"
            + "projectile-damage:\n  crossbow: .nan\n  bow:\n    charge-1: -5\n    charge-2: .inf\n    charge-3: 4\n");
        String settings = run("tntnerfer get");
        assertTrue(settings.contains("damage multiplier: 0x"), settings);
        assertTrue(settings.contains("minimum remaining health: 0"), settings);
        assertTrue(settings.contains("health protection enabled: true"), settings);
        assertTrue(settings.contains("crossbow override damage: disabled"), settings);
        assertTrue(settings.contains("bow charge overrides (1-5): disabled, disabled, 4, disabled, disabled"), settings);
        Map<String, Object> saved = savedConfig();
        // The file keeps the raw -2, loaded by YAML as an Integer; only the missing keys are
        // added.
        assertEquals(-2, saved.get("damage-multiplier"));
        assertEquals(true, saved.get("crossbow-damage-enabled"));
        assertEquals(false, saved.get("ignore-armor-when-player-ignited"));
    }

    @Test
    void getShowsTheSettings() throws Exception {
        start(null);
        // An empty subcommand and GET in upper case give the same listing.
        String settings = run("tntnerfer");
        assertEquals(settings, run("tntnerfer GET"));
        assertTrue(settings.startsWith("TNT Nerfer settings:\n- damage multiplier: 1x\n- crossbow damage enabled: true"), settings);
        assertTrue(settings.contains("bow charge overrides (1-5): disabled, disabled, disabled, disabled, disabled"), settings);
    }

    @Test
    void setScalesTheNextBlastAndIsSaved() throws Exception {
        start(null);
        assertEquals("TNT minecart damage multiplier set to 0.5x.", run("tntnerfer set 0.5"));
        // 12 × 0.5 = 6 for a player-lit cart.
        assertEquals(6.0, blast(litCart()));
        assertEquals(0.5, savedConfig().get("damage-multiplier"));
        // A fresh server on the same folder shows that set persisted the value.
        start(null);
        assertTrue(run("tntnerfer get").contains("damage multiplier: 0.5x"));
    }

    @Test
    void xbowOffZeroesCrossbowBlastsOnly() throws Exception {
        start(null);
        run("tntnerfer xbow off");
        // A crossbow arrow from a player hits the cart, and its blast is zeroed without being
        // cancelled. A flint-lit cart still deals the full 12, since the multiplier is 1.
        ExplosiveMinecart cart = hitBy(shot(lighter, Material.CROSSBOW, 1));
        EntityDamageByEntityEvent event = blast(cart, lighter, 12);
        assertEquals(0.0, event.getDamage());
        assertFalse(event.isCancelled());
        assertEquals(12.0, blast(litCart()));
        assertEquals(false, savedConfig().get("crossbow-damage-enabled"));
    }

    @Test
    void healthFloorCapsDamageAtHealthLessTheMinimum() throws Exception {
        start(null);
        run("tntnerfer health 4");
        // A floor of 4 alone changes nothing while protection is off.
        assertEquals(12.0, blast(litCart(), new Player(10, false, message -> { }), 12).getDamage());
        run("tntnerfer healthtoggle yes");
        // With protection on, a 10-health victim loses at most 10 − 4 = 6. A 3-health victim is
        // already below the floor, so damage is 0 rather than 3 − 4 = −1.
        assertEquals(6.0, blast(litCart(), new Player(10, false, message -> { }), 12).getDamage());
        assertEquals(0.0, blast(litCart(), new Player(3, false, message -> { }), 12).getDamage());
        assertEquals(4.0, savedConfig().get("minimum-remaining-health"));
        assertEquals(true, savedConfig().get("health-protection-enabled"));
    }

    @Test
    void nonplayerOffScalesBlastsNoPlayerCaused() throws Exception {
        start(null);
        run("tntnerfer set 0.5");
        // The new cart has no recorded ignition and non-player ignition is ignored by default, so
        // 0.5 is not applied and 12 stays; after nonplayer false it becomes 6.
        assertEquals(12.0, blast(new ExplosiveMinecart()));
        run("tntnerfer nonplayer false");
        assertEquals(6.0, blast(new ExplosiveMinecart()));
        assertEquals(false, savedConfig().get("ignore-non-player-ignition"));
    }

    @Test
    void errorsRefusalAndUnknownSubcommand() throws Exception {
        start(null);
        assertEquals("Usage: /tntnerfer set <multiplier>", run("tntnerfer set"));
        assertEquals("Multiplier must be a number >= 0.", run("tntnerfer set abc"));
        assertEquals("Multiplier must be a number >= 0.", run("tntnerfer set -1"));
        assertEquals("Minimum health must be a number >= 0.", run("tntnerfer health -1"));
        assertEquals("Value must be true or false.", run("tntnerfer nonplayer maybe"));
        // None of the rejected values above changed the saved multiplier.
        assertEquals(1.0, savedConfig().get("damage-multiplier"));
        assertTrue(run("tntnerfer foo").startsWith("Unknown subcommand.\nUsage:\n/tntnerfer get\n/tntnerfer set <multiplier>"));
        said.clear();
        // The sender is not op; said is read raw here, so the red colour code stays in the
        // expected text.
        server.dispatchCommand(new Player(20, false, said::add), "tntnerfer set 0");
        assertEquals(List.of("\u00a7cYou do not have permission to use this command."), said);
        assertEquals(1.0, savedConfig().get("damage-multiplier"));
    }

    @Test
    void tabCompletesSubcommandsAndValues() throws Exception {
        start(null);
        // Matching is by prefix and ignores case ("H" gives both health commands); set suggests
        // fixed values, health filters them by the typed "1", and get takes no argument.
        assertEquals(List.of("get", "set", "xbow", "health", "healthtoggle", "nonplayer"), server.tabComplete(admin, "tntnerfer "));
        assertEquals(List.of("health", "healthtoggle"), server.tabComplete(admin, "tntnerfer H"));
        assertEquals(List.of("0", "0.5", "1", "2"), server.tabComplete(admin, "tntnerfer set "));
        assertEquals(List.of("1", "10"), server.tabComplete(admin, "tntnerfer health 1"));
        assertEquals(List.of("false"), server.tabComplete(admin, "tntnerfer healthtoggle f"));
        assertEquals(List.of(), server.tabComplete(admin, "tntnerfer get "));
    }

    @Test
    void eachPlayerIgnitionIsRecordedAndMobArrowsAreNot() throws Exception {
        start(null);
        run("tntnerfer set 0.5");
        assertEquals(6.0, blast(litCart()));
        ExplosiveMinecart offHand = new ExplosiveMinecart();
        lighter.getInventory().setItem(EquipmentSlot.OFF_HAND, new ItemStack(Material.FIRE_CHARGE));
        // A fire charge in the off hand also counts as ignition.
        fire(new PlayerInteractEntityEvent(lighter, offHand, EquipmentSlot.OFF_HAND));
        assertEquals(6.0, blast(offHand));
        ExplosiveMinecart emptyHand = new ExplosiveMinecart();
        lighter.getInventory().setItem(EquipmentSlot.HAND, new ItemStack(Material.AIR));
        fire(new PlayerInteractEntityEvent(lighter, emptyHand, EquipmentSlot.HAND));
        assertEquals(12.0, blast(emptyHand));
        // A direct player hit, a player's bow shot, and a projectile whose shooter is the player
        // with no shoot event all count; a mob or a mob's arrow does not.
        assertEquals(6.0, blast(hitBy(lighter)));
        assertEquals(6.0, blast(hitBy(shot(lighter, Material.BOW, 1))));
        assertEquals(6.0, blast(hitBy(new Projectile(lighter))));
        assertEquals(12.0, blast(hitBy(new Entity())));
        assertEquals(12.0, blast(hitBy(shot(new Entity(), Material.BOW, 1))));
        ExplosiveMinecart cart = litCart();
        // A later hit by a mob's arrow does not clear an ignition a player already recorded.
        fire(new VehicleDamageEvent(cart, shot(new Entity(), Material.BOW, 1)));
        assertEquals(6.0, blast(cart));
    }

    @Test
    void overridesReplaceTheMultipliedDamage() throws Exception {
        // Crossbow 3 and bow charges 1 and 3 set, so the multiplied fallback is 12 × 0.5 = 6.
        start("damage-multiplier: 0.5\nprojectile-damage:\n  crossbow: 3\n  bow:\n    charge-1: 1\n    charge-3: 4\n");
        assertEquals(3.0, blast(hitBy(shot(lighter, Material.CROSSBOW, 1))));
        // Forces 0 and 0.05 select charge-1, 0.3 selects charge-2, which is unset and gives 6, and
        // 0.5 selects charge-3.
        assertEquals(1.0, blast(hitBy(shot(lighter, Material.BOW, 0))));
        assertEquals(1.0, blast(hitBy(shot(lighter, Material.BOW, 0.05f))));
        assertEquals(6.0, blast(hitBy(shot(lighter, Material.BOW, 0.3f))));
        assertEquals(4.0, blast(hitBy(shot(lighter, Material.BOW, 0.5f))));
        Projectile arrow = shot(lighter, Material.BOW, 0.5f);
        // The first cart this arrow hits takes its override; a second cart gets the plain 6, so
        // the shot record is used once.
        hitBy(arrow);
        assertEquals(6.0, blast(hitBy(arrow)));
        Projectile landed = shot(lighter, Material.BOW, 0.5f);
        // Landing on a block (no hit entity) also clears the record.
        fire(new ProjectileHitEvent(landed, null));
        assertEquals(6.0, blast(hitBy(landed)));
        // A fire charge from the shot is neither bow nor crossbow, so the multiplier applies.
        assertEquals(6.0, blast(hitBy(shot(lighter, Material.FIRE_CHARGE, 1))));
    }

    @Test
    void armourBypassCancelsAndLowersHealthDirectly() throws Exception {
        // The armour bypass needs a player ignition, and health protection keeps the default floor
        // of 1.
        start("ignore-armor-when-player-ignited: true\nhealth-protection-enabled: true\nignore-non-player-ignition: false\n");
        Player victim = new Player(20, false, message -> { });
        assertTrue(blast(litCart(), victim, 12).isCancelled());
        // The event is cancelled and health set directly: 20 − 12 = 8.
        assertEquals(8.0, victim.getHealth());
        assertTrue(blast(litCart(), victim, 12).isCancelled());
        // 8 − 12 would be −4, so the floor of 1 applies; the third blast leaves 1.
        assertEquals(1.0, victim.getHealth());
        assertTrue(blast(litCart(), victim, 12).isCancelled());
        assertEquals(1.0, victim.getHealth());
        // With no player ignition there is no bypass, so the event is not cancelled. At health 1
        // with floor 1, the damage left is 1 − 1 = 0.
        EntityDamageByEntityEvent unlit = blast(new ExplosiveMinecart(), victim, 12);
        assertFalse(unlit.isCancelled());
        assertEquals(0.0, unlit.getDamage());
    }

    @Test
    void destroyedOrExplodedCartCountsAsUnlitAgain() throws Exception {
        start(null);
        run("tntnerfer set 0.5");
        ExplosiveMinecart destroyed = litCart();
        // Destroying or exploding a lit cart drops its record, so a later blast gets the unscaled
        // 12 instead of 6.
        fire(new VehicleDestroyEvent(destroyed));
        assertEquals(12.0, blast(destroyed));
        ExplosiveMinecart exploded = litCart();
        fire(new EntityExplodeEvent(exploded));
        assertEquals(12.0, blast(exploded));
    }
}
