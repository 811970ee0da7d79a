/*
 * Adjusts the damage that explosive minecarts deal to players, depending on how each cart was set
 * off. Listener methods record an ignition context per cart UUID: a player lighting it, a player
 * hitting it, or a player's bow or crossbow shot. For shots, a profile is stored per projectile
 * when it is fired and moved onto the cart when that projectile damages it. When the cart's blast
 * damages a player, the context selects the multiplier, a fixed per-weapon override, a health
 * floor, or direct health loss. Settings are loaded from config on enable, and the admin command
 * changes some of them and saves them back.
 */
package me.syrimex.cartNerfer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.minecart.ExplosiveMinecart;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One instance is registered as both the listener and the tab completer, so every handler shares
 * the same maps and settings fields.
 */
public final class CartNerfer extends JavaPlugin implements Listener, TabCompleter {
    private static final String DAMAGE_MULTIPLIER_KEY = "damage-multiplier";
    private static final String CROSSBOW_DAMAGE_ENABLED_KEY = "crossbow-damage-enabled";
    private static final String HEALTH_PROTECTION_ENABLED_KEY = "health-protection-enabled";
    private static final String MINIMUM_REMAINING_HEALTH_KEY = "minimum-remaining-health";
    private static final String IGNORE_NON_PLAYER_IGNITION_KEY = "ignore-non-player-ignition";
    private static final String IGNORE_ARMOR_PLAYER_IGNITED_KEY = "ignore-armor-when-player-ignited";
    private static final String PROJECTILE_CROSSBOW_DAMAGE_KEY = "projectile-damage.crossbow";
    private static final String PROJECTILE_BOW_DAMAGE_PREFIX = "projectile-damage.bow.charge-";
    /**
     * Checked before every subcommand, including the read-only get.
     */
    private static final String ADMIN_PERMISSION = "tntnerfer.admin";
    /**
     * Prints up to three decimals and drops trailing zeros, e.g. 2.0 becomes "2" and 0.33333
     * becomes "0.333".
     */
    private static final DecimalFormat VALUE_FORMAT = new DecimalFormat("0.###");
    /**
     * Sizes bowChargeDamage and the config keys charge-1 to charge-5; sendSettings reads indices 1
     * to 5 directly.
     */
    private static final int BOW_CHARGE_LEVELS = 5;

    /**
     * Keyed by entity UUID. Cart entries are removed when the cart is destroyed or explodes, and
     * projectile entries on their first cart hit or when they hit anything else.
     */
    private final Map<UUID, IgniteContext> igniteSources = new ConcurrentHashMap<>();
    /**
     * Filled in onBowShot for player bow or crossbow shots, then read and removed when that
     * projectile damages an explosive minecart.
     */
    private final Map<UUID, ProjectileProfile> projectileProfiles = new ConcurrentHashMap<>();
    /**
     * Scales the event's own damage; load clamps it to at least 0 and the set command rejects
     * negatives.
     */
    private double damageMultiplier = 1.0;
    private boolean crossbowDamageEnabled = true;
    private boolean healthProtectionEnabled = false;
    /**
     * Health a player keeps when protection is on; with 20 health and a floor of 1, a blast deals
     * at most 19.
     */
    private double minimumRemainingHealth = 1.0;
    /**
     * When true, carts with no recorded context leave the damage event untouched.
     */
    private boolean ignoreNonPlayerIgnition = true;
    /**
     * When true, damage from player-set-off carts skips the event and is subtracted from health
     * directly.
     */
    private boolean ignoreArmorWhenPlayerIgnited = false;
    // Negative override values mean "disabled".
    private double crossbowProjectileDamage = -1.0;
    // Indexed by charge level 1..BOW_CHARGE_LEVELS; index 0 is unused.
    private final double[] bowChargeDamage = new double[BOW_CHARGE_LEVELS + 1];

    /**
     * Order matters: the bundled config is written if absent, missing keys are filled and saved,
     * and only then are fields read and listeners registered.
     */
    @Override
    public void onEnable() {
        saveDefaultConfig();
        ensureConfigDefaults();
        loadConfigValues();
        getServer().getPluginManager().registerEvents(this, this);
        // getCommand returns null if the command is not declared in the plugin descriptor, so the
        // completer is only attached when it exists.
        if (getCommand("tntnerfer") != null) {
            getCommand("tntnerfer").setTabCompleter(this);
        }
    }

    /**
     * Returns true on every handled path so Bukkit does not add its own usage message; false only
     * for a command that is not tntnerfer.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("tntnerfer")) {
            return false;
        }

        if (!sender.hasPermission(ADMIN_PERMISSION)) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }

        // Checked before the switch, so "get" never reaches the unknown-subcommand branch, and any
        // extra arguments are ignored.
        if (args.length == 0 || args[0].equalsIgnoreCase("get")) {
            sendSettings(sender);
            return true;
        }

        // Lowercased so subcommands match case-insensitively.
        String subcommand = args[0].toLowerCase(Locale.ROOT);
        switch (subcommand) {
            case "set":
                return handleSetMultiplier(sender, args);
            case "xbow":
                return handleSetCrossbow(sender, args);
            case "health":
                return handleSetHealth(sender, args);
            case "healthtoggle":
                return handleSetHealthToggle(sender, args);
            case "nonplayer":
                return handleSetNonPlayerToggle(sender, args);
            default:
                sender.sendMessage(ChatColor.RED + "Unknown subcommand.");
                sendUsage(sender, label);
                return true;
        }
    }

    /**
     * The first argument completes subcommand names, and the second offers sample values for the
     * chosen subcommand; deeper arguments get no suggestions.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!command.getName().equalsIgnoreCase("tntnerfer")) {
            return Collections.emptyList();
        }

        if (args.length == 1) {
            return partialMatches(args[0], List.of("get", "set", "xbow", "health", "healthtoggle", "nonplayer"));
        }

        if (args.length == 2) {
            String subcommand = args[0].toLowerCase(Locale.ROOT);
            if (subcommand.equals("set")) {
                // Samples only; the set handler accepts any number of at least 0.
                return partialMatches(args[1], List.of("0", "0.5", "1", "2"));
            }
            if (subcommand.equals("health")) {
                return partialMatches(args[1], List.of("0", "1", "4", "10"));
            }
            if (subcommand.equals("xbow") || subcommand.equals("healthtoggle") || subcommand.equals("nonplayer")) {
                return partialMatches(args[1], List.of("true", "false"));
            }
        }

        return Collections.emptyList();
    }

    /**
     * Tags each player-fired bow or crossbow projectile so a later cart hit can tell which weapon
     * and how much charge set the cart off.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBowShot(EntityShootBowEvent event) {
        if (!(event.getProjectile() instanceof Projectile projectile)) {
            return;
        }

        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        ItemStack weapon = event.getBow();
        if (weapon == null) {
            return;
        }

        // Crossbow shots carry no charge level; one override value covers all of them.
        if (weapon.getType() == Material.CROSSBOW) {
            projectileProfiles.put(projectile.getUniqueId(), ProjectileProfile.crossbow());
            return;
        }

        if (weapon.getType() == Material.BOW) {
            int chargeLevel = mapBowForceToLevel(event.getForce());
            projectileProfiles.put(projectile.getUniqueId(), ProjectileProfile.bow(chargeLevel));
        }
    }

    /**
     * Records a player lighting the cart with flint and steel or a fire charge, replacing any
     * earlier context for that cart; other held items change nothing.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerInteractMinecart(PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof ExplosiveMinecart minecart)) {
            return;
        }

        EquipmentSlot hand = event.getHand();
        if (hand == null) {
            return;
        }

        // Reads the item in the hand that raised the event, so an off-hand click checks the
        // off-hand item.
        ItemStack heldItem = event.getPlayer().getInventory().getItem(hand);
        if (heldItem == null) {
            return;
        }

        Material heldType = heldItem.getType();
        if (heldType == Material.FLINT_AND_STEEL || heldType == Material.FIRE_CHARGE) {
            igniteSources.put(minecart.getUniqueId(), IgniteContext.playerLighter());
        }
    }

    /**
     * Records the latest player-related hit on a cart, overwriting earlier context; attackers that
     * are neither a player nor a player-shot projectile leave it unchanged.
     */
    @EventHandler(ignoreCancelled = true)
    public void onMinecartDamaged(VehicleDamageEvent event) {
        if (!(event.getVehicle() instanceof ExplosiveMinecart minecart)) {
            return;
        }

        Entity attacker = event.getAttacker();
        if (attacker == null) {
            return;
        }

        UUID cartId = minecart.getUniqueId();

        if (attacker instanceof Player) {
            igniteSources.put(cartId, IgniteContext.playerOther());
            return;
        }

        if (attacker instanceof Projectile projectile) {
            if (!(projectile.getShooter() instanceof Player)) {
                return;
            }

            // remove consumes the profile, so a later hit by the same projectile finds none and
            // falls back to PLAYER_OTHER.
            ProjectileProfile profile = projectileProfiles.remove(projectile.getUniqueId());
            if (profile == null) {
                // A player projectile without a profile, such as one not launched through a bow
                // event, counts as a generic player ignition.
                igniteSources.put(cartId, IgniteContext.playerOther());
                return;
            }

            if (profile.source == IgniteSource.CROSSBOW) {
                igniteSources.put(cartId, IgniteContext.crossbow());
                return;
            }

            if (profile.source == IgniteSource.BOW) {
                igniteSources.put(cartId, IgniteContext.bow(profile.bowChargeLevel));
                return;
            }

            // Fallback for any profile source other than crossbow or bow.
            igniteSources.put(cartId, IgniteContext.playerOther());
        }
    }

    /**
     * Runs at HIGH priority, so it sees the damage left by lower-priority handlers. Steps in
     * order: look up the context, skip ignored sources, zero disabled crossbow damage, apply the
     * multiplier, replace it with any override, cap by the health floor, then either set the event
     * damage or apply health loss directly. Example: 10 damage with multiplier 0.5 gives 5; a bow
     * override of 8 replaces it with 8; a player at 6 health with floor 1 is capped to 5.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerDamagedByMinecart(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (!(event.getDamager() instanceof ExplosiveMinecart minecart)) {
            return;
        }

        // Carts with no recorded entry count as NON_PLAYER.
        IgniteContext context = igniteSources.getOrDefault(minecart.getUniqueId(), IgniteContext.nonPlayer());
        // When this option is off, NON_PLAYER carts go through the multiplier and health floor
        // like any other.
        if (ignoreNonPlayerIgnition && context.source == IgniteSource.NON_PLAYER) {
            return;
        }

        // The damage is set to 0 without cancelling the event, and the override and health floor
        // steps are skipped.
        if (context.source == IgniteSource.CROSSBOW && !crossbowDamageEnabled) {
            event.setDamage(0.0D);
            return;
        }

        double updatedDamage = Math.max(0.0D, event.getDamage() * damageMultiplier);

        Double projectileDamageOverride = getProjectileDamageOverride(context);
        if (projectileDamageOverride != null) {
            // The override replaces the multiplied amount rather than scaling it, so the
            // multiplier has no effect for that shot.
            updatedDamage = Math.max(0.0D, projectileDamageOverride);
        }

        if (healthProtectionEnabled) {
            // E.g. health 6 and floor 1 allow 5; if health is already at or below the floor, the
            // cap is 0.
            double maxDamage = Math.max(0.0D, player.getHealth() - minimumRemainingHealth);
            updatedDamage = Math.min(updatedDamage, maxDamage);
        }

        // isPlayerIgnited is true for every source except NON_PLAYER. The event is cancelled and
        // health is set directly, so the event's damage modifiers do not reduce the computed
        // amount.
        if (ignoreArmorWhenPlayerIgnited && context.isPlayerIgnited()) {
            event.setCancelled(true);
            applyDirectHealthDamage(player, updatedDamage);
            return;
        }

        event.setDamage(Math.max(0.0D, updatedDamage));
    }

    /**
     * Clears the profile of a shot that hits anything but an explosive minecart, so shots that
     * never reach a cart do not stay in projectileProfiles. A cart hit keeps it for
     * onMinecartDamaged.
     */
    @EventHandler(ignoreCancelled = true)
    public void onProjectileHit(ProjectileHitEvent event) {
        // A hit on a cart keeps the profile for onMinecartDamaged, which removes it there.
        if (!(event.getHitEntity() instanceof ExplosiveMinecart)) {
            projectileProfiles.remove(event.getEntity().getUniqueId());
        }
    }

    @EventHandler
    public void onMinecartDestroyed(VehicleDestroyEvent event) {
        // Dropping the entry keeps the map from growing with carts that no longer exist.
        if (event.getVehicle() instanceof ExplosiveMinecart minecart) {
            igniteSources.remove(minecart.getUniqueId());
        }
    }

    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        // Also clears the entry when the cart explodes rather than being destroyed.
        if (event.getEntity() instanceof ExplosiveMinecart minecart) {
            igniteSources.remove(minecart.getUniqueId());
        }
    }

    /**
     * Zero or negative damage does nothing; health floors at 0, e.g. 4 health and 7 damage sets it
     * to 0.
     */
    private void applyDirectHealthDamage(Player player, double damage) {
        if (damage <= 0.0D) {
            return;
        }

        double newHealth = Math.max(0.0D, player.getHealth() - damage);
        player.setHealth(newHealth);
    }

    /**
     * Returns null when no override applies; any value of at least 0 is active, so 0 is a valid
     * override that deals no damage.
     */
    private Double getProjectileDamageOverride(IgniteContext context) {
        if (context.source == IgniteSource.CROSSBOW && crossbowProjectileDamage >= 0.0D) {
            return crossbowProjectileDamage;
        }

        if (context.source == IgniteSource.BOW) {
            // Clamped so a stored level outside 1 to 5 cannot index outside the array.
            int level = clampBowChargeLevel(context.bowChargeLevel);
            if (bowChargeDamage[level] >= 0.0D) {
                return bowChargeDamage[level];
            }
        }

        return null;
    }

    /**
     * Clamps force to 0..1, scales it by the level count and rounds up: 0.5 gives 2.5 and level 3,
     * 1.0 gives 5, 0.15 gives level 1, and 0 is raised to level 1.
     */
    private int mapBowForceToLevel(float force) {
        double normalized = Math.max(0.0D, Math.min(1.0D, force));
        int level = (int) Math.ceil(normalized * BOW_CHARGE_LEVELS);
        return clampBowChargeLevel(Math.max(1, level));
    }

    private int clampBowChargeLevel(int level) {
        return Math.max(1, Math.min(BOW_CHARGE_LEVELS, level));
    }

    /**
     * Like the other setters, updates the field, writes the config key and saves at once, so the
     * change applies to the next blast and survives a restart.
     */
    private boolean handleSetMultiplier(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /tntnerfer set <multiplier>");
            return true;
        }

        Double parsed = parseDouble(args[1]);
        if (parsed == null || parsed < 0.0D) {
            sender.sendMessage(ChatColor.RED + "Multiplier must be a number >= 0.");
            return true;
        }

        damageMultiplier = parsed;
        getConfig().set(DAMAGE_MULTIPLIER_KEY, damageMultiplier);
        saveConfig();
        sender.sendMessage(ChatColor.GREEN + "TNT minecart damage multiplier set to " + VALUE_FORMAT.format(damageMultiplier) + "x.");
        return true;
    }

    private boolean handleSetCrossbow(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /tntnerfer xbow <true|false>");
            return true;
        }

        // parseBoolean also accepts on/yes and off/no.
        Boolean parsed = parseBoolean(args[1]);
        if (parsed == null) {
            sender.sendMessage(ChatColor.RED + "Value must be true or false.");
            return true;
        }

        crossbowDamageEnabled = parsed;
        getConfig().set(CROSSBOW_DAMAGE_ENABLED_KEY, crossbowDamageEnabled);
        saveConfig();
        sender.sendMessage(ChatColor.GREEN + "Crossbow-triggered TNT minecart damage enabled: " + crossbowDamageEnabled + ".");
        return true;
    }

    /**
     * The floor is only applied while healthtoggle is on.
     */
    private boolean handleSetHealth(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /tntnerfer health <minimumRemainingHealth>");
            return true;
        }

        Double parsed = parseDouble(args[1]);
        if (parsed == null || parsed < 0.0D) {
            sender.sendMessage(ChatColor.RED + "Minimum health must be a number >= 0.");
            return true;
        }

        minimumRemainingHealth = parsed;
        getConfig().set(MINIMUM_REMAINING_HEALTH_KEY, minimumRemainingHealth);
        saveConfig();
        sender.sendMessage(ChatColor.GREEN + "Minimum remaining player health set to " + VALUE_FORMAT.format(minimumRemainingHealth) + ".");
        return true;
    }

    private boolean handleSetHealthToggle(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /tntnerfer healthtoggle <true|false>");
            return true;
        }

        Boolean parsed = parseBoolean(args[1]);
        if (parsed == null) {
            sender.sendMessage(ChatColor.RED + "Value must be true or false.");
            return true;
        }

        healthProtectionEnabled = parsed;
        getConfig().set(HEALTH_PROTECTION_ENABLED_KEY, healthProtectionEnabled);
        saveConfig();
        sender.sendMessage(ChatColor.GREEN + "Health floor protection enabled: " + healthProtectionEnabled + ".");
        return true;
    }

    private boolean handleSetNonPlayerToggle(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /tntnerfer nonplayer <true|false>");
            return true;
        }

        Boolean parsed = parseBoolean(args[1]);
        if (parsed == null) {
            sender.sendMessage(ChatColor.RED + "Value must be true or false.");
            return true;
        }

        ignoreNonPlayerIgnition = parsed;
        getConfig().set(IGNORE_NON_PLAYER_IGNITION_KEY, ignoreNonPlayerIgnition);
        saveConfig();
        sender.sendMessage(ChatColor.GREEN + "Ignore non-player ignition sources: " + ignoreNonPlayerIgnition + ".");
        return true;
    }

    /**
     * Lists every setting, including the armor and override values that no subcommand changes.
     */
    private void sendSettings(CommandSender sender) {
        sender.sendMessage(ChatColor.YELLOW + "TNT Nerfer settings:");
        sender.sendMessage(ChatColor.GRAY + "- damage multiplier: " + VALUE_FORMAT.format(damageMultiplier) + "x");
        sender.sendMessage(ChatColor.GRAY + "- crossbow damage enabled: " + crossbowDamageEnabled);
        sender.sendMessage(ChatColor.GRAY + "- health protection enabled: " + healthProtectionEnabled);
        sender.sendMessage(ChatColor.GRAY + "- minimum remaining health: " + VALUE_FORMAT.format(minimumRemainingHealth));
        sender.sendMessage(ChatColor.GRAY + "- ignore non-player ignition: " + ignoreNonPlayerIgnition);
        sender.sendMessage(ChatColor.GRAY + "- ignore armor when player ignited: " + ignoreArmorWhenPlayerIgnited);
        sender.sendMessage(ChatColor.GRAY + "- crossbow override damage: " + formatOverrideValue(crossbowProjectileDamage));
        sender.sendMessage(ChatColor.GRAY + "- bow charge overrides (1-5): "
            + formatOverrideValue(bowChargeDamage[1]) + ", "
            + formatOverrideValue(bowChargeDamage[2]) + ", "
            + formatOverrideValue(bowChargeDamage[3]) + ", "
            + formatOverrideValue(bowChargeDamage[4]) + ", "
            + formatOverrideValue(bowChargeDamage[5]));
    }

    /**
     * Negative values are shown as "disabled", e.g. -1 prints "disabled" and 2.5 prints "2.5".
     */
    private String formatOverrideValue(double value) {
        return value < 0.0D ? "disabled" : VALUE_FORMAT.format(value);
    }

    private void sendUsage(CommandSender sender, String label) {
        sender.sendMessage(ChatColor.YELLOW + "Usage:");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " get");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " set <multiplier>");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " xbow <true|false>");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " health <minimumRemainingHealth>");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " healthtoggle <true|false>");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " nonplayer <true|false>");
        sender.sendMessage(ChatColor.GRAY + "(new armor/charge settings are in config.yml)");
    }

    /**
     * Writes only keys that are not set, so existing values are kept, then saves so the file lists
     * every key, including the five charge keys; override defaults of -1 mean disabled.
     */
    private void ensureConfigDefaults() {
        if (!getConfig().isSet(DAMAGE_MULTIPLIER_KEY)) {
            getConfig().set(DAMAGE_MULTIPLIER_KEY, 1.0);
        }
        if (!getConfig().isSet(CROSSBOW_DAMAGE_ENABLED_KEY)) {
            getConfig().set(CROSSBOW_DAMAGE_ENABLED_KEY, true);
        }
        if (!getConfig().isSet(HEALTH_PROTECTION_ENABLED_KEY)) {
            getConfig().set(HEALTH_PROTECTION_ENABLED_KEY, false);
        }
        if (!getConfig().isSet(MINIMUM_REMAINING_HEALTH_KEY)) {
            getConfig().set(MINIMUM_REMAINING_HEALTH_KEY, 1.0);
        }
        if (!getConfig().isSet(IGNORE_NON_PLAYER_IGNITION_KEY)) {
            getConfig().set(IGNORE_NON_PLAYER_IGNITION_KEY, true);
        }
        if (!getConfig().isSet(IGNORE_ARMOR_PLAYER_IGNITED_KEY)) {
            getConfig().set(IGNORE_ARMOR_PLAYER_IGNITED_KEY, false);
        }
        if (!getConfig().isSet(PROJECTILE_CROSSBOW_DAMAGE_KEY)) {
            getConfig().set(PROJECTILE_CROSSBOW_DAMAGE_KEY, -1.0);
        }
        for (int level = 1; level <= BOW_CHARGE_LEVELS; level++) {
            String key = PROJECTILE_BOW_DAMAGE_PREFIX + level;
            if (!getConfig().isSet(key)) {
                getConfig().set(key, -1.0);
            }
        }
        saveConfig();
    }

    /**
     * In the shown code this runs only from onEnable; the command handlers set fields and config
     * directly. Multiplier and floor are clamped to at least 0, and overrides are sanitized.
     */
    private void loadConfigValues() {
        damageMultiplier = Math.max(0.0D, getConfig().getDouble(DAMAGE_MULTIPLIER_KEY, 1.0));
        crossbowDamageEnabled = getConfig().getBoolean(CROSSBOW_DAMAGE_ENABLED_KEY, true);
        healthProtectionEnabled = getConfig().getBoolean(HEALTH_PROTECTION_ENABLED_KEY, false);
        minimumRemainingHealth = Math.max(0.0D, getConfig().getDouble(MINIMUM_REMAINING_HEALTH_KEY, 1.0));
        ignoreNonPlayerIgnition = getConfig().getBoolean(IGNORE_NON_PLAYER_IGNITION_KEY, true);
        ignoreArmorWhenPlayerIgnited = getConfig().getBoolean(IGNORE_ARMOR_PLAYER_IGNITED_KEY, false);
        crossbowProjectileDamage = sanitizeOverrideValue(getConfig().getDouble(PROJECTILE_CROSSBOW_DAMAGE_KEY, -1.0D));

        for (int level = 1; level <= BOW_CHARGE_LEVELS; level++) {
            String key = PROJECTILE_BOW_DAMAGE_PREFIX + level;
            bowChargeDamage[level] = sanitizeOverrideValue(getConfig().getDouble(key, -1.0D));
        }
    }

    /**
     * NaN, infinite and negative values all become -1, meaning disabled; e.g. -3 gives -1 and 0
     * stays 0.
     */
    private double sanitizeOverrideValue(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return -1.0D;
        }
        return value < 0.0D ? -1.0D : value;
    }

    /**
     * Only the input is lowercased, since every option list is already lowercase; empty input
     * matches all options.
     */
    private List<String> partialMatches(String input, List<String> options) {
        String loweredInput = input.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String option : options) {
            if (option.startsWith(loweredInput)) {
                result.add(option);
            }
        }
        return result;
    }

    /**
     * Unparsable text returns null, which callers report as an invalid value.
     */
    private Double parseDouble(String raw) {
        try {
            return Double.parseDouble(raw);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Any word outside the accepted true and false forms returns null, which callers reject.
     */
    private Boolean parseBoolean(String raw) {
        String lowered = raw.toLowerCase(Locale.ROOT);
        if (lowered.equals("true") || lowered.equals("on") || lowered.equals("yes")) {
            return true;
        }
        if (lowered.equals("false") || lowered.equals("off") || lowered.equals("no")) {
            return false;
        }
        return null;
    }

    /**
     * NON_PLAYER is also the default for carts with no recorded entry.
     */
    private enum IgniteSource {
        NON_PLAYER,
        PLAYER_LIGHTER,
        PLAYER_OTHER,
        CROSSBOW,
        BOW
    }

    /**
     * Immutable ignition record per cart; bowChargeLevel is meaningful only for BOW and is 0
     * otherwise.
     */
    private static final class IgniteContext {
        private final IgniteSource source;
        private final int bowChargeLevel;

        private IgniteContext(IgniteSource source, int bowChargeLevel) {
            this.source = source;
            this.bowChargeLevel = bowChargeLevel;
        }

        private boolean isPlayerIgnited() {
            return source != IgniteSource.NON_PLAYER;
        }

        private static IgniteContext nonPlayer() {
            return new IgniteContext(IgniteSource.NON_PLAYER, 0);
        }

        private static IgniteContext playerLighter() {
            return new IgniteContext(IgniteSource.PLAYER_LIGHTER, 0);
        }

        private static IgniteContext playerOther() {
            return new IgniteContext(IgniteSource.PLAYER_OTHER, 0);
        }

        private static IgniteContext crossbow() {
            return new IgniteContext(IgniteSource.CROSSBOW, 0);
        }

        private static IgniteContext bow(int bowChargeLevel) {
            return new IgniteContext(IgniteSource.BOW, bowChargeLevel);
        }
    }

    /**
     * Immutable per-projectile record from shot time; its factories create only CROSSBOW and BOW
     * profiles.
     */
    private static final class ProjectileProfile {
        private final IgniteSource source;
        private final int bowChargeLevel;

        private ProjectileProfile(IgniteSource source, int bowChargeLevel) {
            this.source = source;
            this.bowChargeLevel = bowChargeLevel;
        }

        private static ProjectileProfile crossbow() {
            return new ProjectileProfile(IgniteSource.CROSSBOW, 0);
        }

        private static ProjectileProfile bow(int bowChargeLevel) {
            return new ProjectileProfile(IgniteSource.BOW, bowChargeLevel);
        }
    }
}
