/*
 * Runs a per-player stamina system on a Bukkit server. A repeating task drains stamina while a
 * player has moved in the last 250 ms and regenerates it after a configured idle delay. From the
 * result it applies slowness, mining fatigue and nausea, blocks sprinting, and shows the value on
 * the experience bar, action bar or a boss bar. Settings come from config.yml and texts from
 * messages.yml; loadConfig copies them into fields that the task and getters read, so it runs
 * before players are added or the task starts. Per-player state lives in PlayerData objects keyed
 * by UUID, with a parallel map of boss bars that addPlayer and removePlayer keep in step.
 */
package com.yourname.stamina999;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Biome;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

/**
 * Plugin instance holding all shared state; it passes itself to the listener, command and
 * placeholder expansion it creates.
 */
public class Stamina999 extends JavaPlugin {

    /**
     * Per-player stamina state keyed by UUID. Players without an entry are skipped by the update
     * task, and the placeholder returns an empty string for them.
     */
    private final Map<UUID, PlayerData> playerDataMap = new HashMap<>();
    /**
     * Filled only while the display type is BOSS_BAR; each bar is shown to its single owner.
     */
    private final Map<UUID, BossBar> bossBars = new HashMap<>();
    // Configuration values
    public int defaultStamina;
    /**
     * Added to maxStamina each time a player runs out while not already marked exhausted.
     */
    public int maxStaminaIncreaseAmount;
    /**
     * With the default of 2 this is 2000, so between 250 ms and 2 s after the last move a player
     * neither drains nor regains stamina.
     */
    public int staminaRegenDelay;
    /**
     * Stamina added per update run once idle, before any well-rested multiplier.
     */
    public int staminaRegenAmount;
    /**
     * Amount that one replenishStamina call adds.
     */
    public int staminaFoodRegen;
    public int miningStaminaPerBlock;

    /**
     * Drain rates are stamina per update run, computed as amount divided by interval-seconds.
     * Defaults give walking 1/60 ≈ 0.017 and swimming 3/1 = 3 per run.
     */
    public double walkingDrainRate;
    public double sprintingDrainRate;
    public double swimmingDrainRate;
    /**
     * Jumping, attacking and bow costs are flat amounts per action, read without any interval
     * division.
     */
    public double jumpingStamina;
    public double attackingStamina;
    public double drawingBowStamina;

    /**
     * Length of the well-rested buff in seconds; regenerateStamina only checks the end time stored
     * in PlayerData.
     */
    public int wellRestedDurationSeconds;
    /**
     * Multiplies staminaRegenAmount while the buff lasts: defaults give 2 × 2.0 = 4 per run.
     */
    public double wellRestedRegenMultiplier;

    /**
     * Per biome, a map from lower-case action name to its drain per run. It is rebuilt from
     * scratch on every loadConfig, so a biome removed from config falls back to the default rates.
     */
    private Map<Biome, Map<String, Double>> biomeStaminaModifiers;

    /**
     * Stored as a fraction: 25.0 in config becomes 0.25.
     */
    private double lowStaminaThresholdPercentage;
    public boolean applyMiningFatigue;
    public boolean reduceAttackDamage;
    public boolean applyNausea;

    /**
     * Upper-cased on load and matched against EXP_BAR, ACTION_BAR and BOSS_BAR; any other value
     * shows nothing.
     */
    private String displayType;
    /**
     * Template with %current% and %max%, used both for the action bar and as the boss bar title.
     */
    private String actionBarMessage;

    // Messages
    private String tooExhaustedToSprint;
    private String tooExhaustedToMine;
    private String tooExhaustedToJump;
    private String tooExhaustedToAttack;
    private String tooExhaustedToDrawBow;
    private String staminaCapacityIncreased;
    private String feelWellRested;
    private String commandUsage;
    private String commandUnknownSubcommand;
    private String commandNoPermission;
    private String commandPlayerNotFound;
    private String commandInvalidAmount;
    private String commandUsageCheck;
    private String commandUsageSet;
    private String commandUsageMax;
    private String commandConfigReloaded;
    private String commandStaminaSet;
    private String commandMaxStaminaSet;
    private String commandPlayerStaminaInfo;
    private String commandPlayerStaminaError;
    private String commandNoPermissionCheckOther;
    private String commandNoPermissionSet;
    private String commandNoPermissionSetMax;
    private String commandUsageCheckPlayer;
    /**
     * Prefix text from messages.yml; formatMessage does not prepend it.
     */
    private String defaultPrefix;

    @Override
    public void onEnable() {
        // Save and load config
        getLogger().info("Attempting to load or create config.yml...");
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        File configFile = new File(getDataFolder(), "config.yml");
        // Checked before saveDefaultConfig, which writes the bundled file only when none exists,
        // so the log can tell whether it was created.
        boolean configExisted = configFile.exists();
        saveDefaultConfig();
        if (!configExisted) {
            getLogger().info("config.yml not found, default config copied from JAR.");
        } else {
            getLogger().info("config.yml found, loading existing configuration.");
        }

        // Save messages.yml
        getLogger().info("Attempting to load or create messages.yml...");
        File messagesFile = new File(getDataFolder(), "messages.yml");
        boolean messagesExisted = messagesFile.exists();
        // With replace set to false, an existing messages.yml is not overwritten.
        saveResource("messages.yml", false);

        if (!messagesExisted) {
            getLogger().info("messages.yml not found, default messages copied from JAR.");
        } else {
            getLogger().info("messages.yml found, loading existing messages configuration.");
        }

        loadConfig(); // Load config first

        // Register listeners and commands
        Bukkit.getPluginManager().registerEvents(new StaminaListener(this), this);
        getCommand("stamina").setExecutor(new StaminaCommand(this));

        // Start update task
        new BukkitRunnable() {
            @Override
            public void run() {
                // Delay 0 and period 20 ticks: the first run is immediate, then about once per
                // second, which is why drain rates are per-second values.
                updateAllPlayers();
            }
        }.runTaskTimer(this, 0L, 20L);

        // Register PlaceholderAPI expansion
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new StaminaPlaceholder(this).register();
        }

        // Initialize data for online players
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Covers players already online when the plugin is enabled; addPlayer gives each a
            // fresh PlayerData at default stamina.
            addPlayer(player);
        }
    }

    @Override
    public void onDisable() {
        // Clean up all boss bars
        for (BossBar bossBar : bossBars.values()) {
            // removeAll detaches each bar from its viewers so it stops showing.
            bossBar.removeAll();
        }
        bossBars.clear();
    }

    @Override
    public void reloadConfig() {
        getLogger().info("Reloading configuration from config.yml...");
        super.reloadConfig();
        loadConfig();
    }

    private void loadConfig() {
        getLogger().info("Loading configuration from config.yml...");
        // Base stamina settings
        defaultStamina = getConfig().getInt("default-stamina", 20);
        maxStaminaIncreaseAmount = getConfig().getInt("max-stamina-increase-amount", 5);
        // The configured value is in seconds and is kept in milliseconds, the unit of the gap that
        // shouldRegenStamina compares it with.
        staminaRegenDelay = getConfig().getInt("stamina-regen-delay", 2) * 1000;
        staminaRegenAmount = getConfig().getInt("stamina-regen-amount", 2);
        staminaFoodRegen = getConfig().getInt("stamina-food-regen", 20);
        miningStaminaPerBlock = getConfig().getInt("mining-stamina-per-block", 1);

        // Stamina consumption rates
        walkingDrainRate = calculateDrainRate("stamina-consumption.walking", 1.0, 60.0);
        sprintingDrainRate = calculateDrainRate("stamina-consumption.sprinting", 3.0, 20.0);
        swimmingDrainRate = calculateDrainRate("stamina-consumption.swimming", 3.0, 1.0);
        jumpingStamina = getConfig().getDouble("stamina-consumption.jumping", 1.0);
        attackingStamina = getConfig().getDouble("stamina-consumption.attacking", 0.5);
        drawingBowStamina = getConfig().getDouble("stamina-consumption.drawing-bow", 2.0);

        getLogger().info("Configured walkingDrainRate: " + this.walkingDrainRate);

        // Biome Stamina Modifiers
        biomeStaminaModifiers = new HashMap<>();
        // Expected shape: stamina-consumption-per-biome.<BIOME>.<action>.amount and
        // .interval-seconds.
        ConfigurationSection biomeSection = getConfig().getConfigurationSection("stamina-consumption-per-biome");
        if (biomeSection != null) {
            for (String biomeName : biomeSection.getKeys(false)) {
                try {
                    // Names are upper-cased before lookup, so plains matches PLAINS. An unknown
                    // name throws IllegalArgumentException, and only that biome is skipped.
                    Biome biome = Biome.valueOf(biomeName.toUpperCase());
                    ConfigurationSection actionSection = biomeSection.getConfigurationSection(biomeName);
                    if (actionSection != null) {
                        Map<String, Double> modifiers = new HashMap<>();
                        for (String action : actionSection.getKeys(false)) {
                            // A missing amount reads as 0.0, which gives that action no drain in
                            // that biome rather than the default rate.
                            double amount = actionSection.getDouble(action + ".amount");
                            double interval = actionSection.getDouble(action + ".interval-seconds");
                            if (interval <= 0) {
                                interval = 1; // Prevent division by zero
                            }
                            // Keys are lower-cased to match the action strings consumeStamina
                            // builds. For example, amount 2 with interval-seconds 4 stores 0.5 per
                            // run.
                            modifiers.put(action.toLowerCase(), amount / interval);
                        }
                        biomeStaminaModifiers.put(biome, modifiers);
                    }
                } catch (IllegalArgumentException e) {
                    getLogger().warning("Invalid biome name in config: " + biomeName);
                }
            }
        }

        wellRestedDurationSeconds = getConfig().getInt("well-rested-buff.duration-seconds", 300);
        wellRestedRegenMultiplier = getConfig().getDouble("well-rested-buff.regen-multiplier", 2.0);

        // Low stamina effects
        lowStaminaThresholdPercentage = getConfig().getDouble("low-stamina-effects.threshold-percentage", 25.0) / 100.0;
        applyMiningFatigue = getConfig().getBoolean("low-stamina-effects.apply-mining-fatigue", true);
        reduceAttackDamage = getConfig().getBoolean("low-stamina-effects.reduce-attack-damage", true);
        applyNausea = getConfig().getBoolean("low-stamina-effects.apply-nausea", false);

        // Display settings
        displayType = getConfig().getString("display.display-type", "EXP_BAR").toUpperCase();
        actionBarMessage = getConfig().getString("display.action-bar-message", "&eStamina: &f%current%/%max%");

        // Called here so reloadConfig also rereads messages.yml.
        loadMessages(); // Load messages after main config

        // Refresh boss bars for all online players
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Removed and re-added so a change of display type takes effect for players already
            // online: addBossBar creates bars only for BOSS_BAR.
            removeBossBar(player);
            addBossBar(player);
        }
    }

    private void loadMessages() {
        File messagesFile = new File(getDataFolder(), "messages.yml");
        // If the file is absent, every message field keeps its previous value.
        if (messagesFile.exists()) {
            // Each key falls back to the literal default given beside it when it is absent from
            // the file.
            YamlConfiguration messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
            tooExhaustedToSprint = messagesConfig.getString("messages.too_exhausted_to_sprint",
                    "&cYou're too exhausted to sprint!");
            tooExhaustedToMine = messagesConfig.getString("messages.too_exhausted_to_mine",
                    "&cYou are too exhausted to mine.");
            tooExhaustedToJump = messagesConfig.getString("messages.too_exhausted_to_jump",
                    "&cYou are too exhausted to jump.");
            tooExhaustedToAttack = messagesConfig.getString("messages.too_exhausted_to_attack",
                    "&cYou are too exhausted to attack.");
            tooExhaustedToDrawBow = messagesConfig.getString("messages.too_exhausted_to_draw_bow",
                    "&cYou are too exhausted to draw your bow.");
            staminaCapacityIncreased = messagesConfig.getString("messages.stamina_capacity_increased",
                    "&6Your stamina capacity increased to &e%max%&6!");
            feelWellRested = messagesConfig.getString("messages.feel_well_rested", "&aYou feel well rested.");
            commandUsage = messagesConfig.getString("messages.command_usage",
                    "&cUsage: /stamina <check|reload|set|max>");
            commandUnknownSubcommand = messagesConfig.getString("messages.command_unknown_subcommand",
                    "&cUnknown subcommand. Usage: /stamina <check|reload|set|max>");
            commandNoPermission = messagesConfig.getString("messages.command_no_permission",
                    "&cYou don't have permission to %permission%.");
            commandPlayerNotFound = messagesConfig.getString("messages.command_player_not_found",
                    "&cPlayer not found.");
            commandInvalidAmount = messagesConfig.getString("messages.command_invalid_amount", "&cInvalid amount.");
            commandUsageCheck = messagesConfig.getString("messages.command_usage_check",
                    "&cUsage: /stamina check [player]");
            commandUsageSet = messagesConfig.getString("messages.command_usage_set",
                    "&cUsage: /stamina set <player> <amount>");
            commandUsageMax = messagesConfig.getString("messages.command_usage_max",
                    "&cUsage: /stamina max <player> <amount>");
            commandConfigReloaded = messagesConfig.getString("messages.command_config_reloaded",
                    "&aStamina999 config reloaded.");
            commandStaminaSet = messagesConfig.getString("messages.command_stamina_set",
                    "&aSet %player%'s stamina to %amount%");
            commandMaxStaminaSet = messagesConfig.getString("messages.command_max_stamina_set",
                    "&aSet %player%'s max stamina to %amount%");
            commandPlayerStaminaInfo = messagesConfig.getString("messages.command_player_stamina_info",
                    "&a%player%'s Stamina: %current%/%max%");
            commandPlayerStaminaError = messagesConfig.getString("messages.command_player_stamina_error",
                    "&cCould not retrieve stamina data for %player%");
            commandNoPermissionCheckOther = messagesConfig.getString("messages.command_no_permission_check_other",
                    "&cYou don't have permission to check other players' stamina.");
            commandNoPermissionSet = messagesConfig.getString("messages.command_no_permission_set",
                    "&cYou don't have permission to set stamina.");
            commandNoPermissionSetMax = messagesConfig.getString("messages.command_no_permission_set_max",
                    "&cYou don't have permission to set max stamina.");
            commandUsageCheckPlayer = messagesConfig.getString("messages.command_usage_check_player",
                    "&cUsage: /stamina check <player>");
            defaultPrefix = messagesConfig.getString("messages.default_prefix", "&7[&6Stamina999&7] &r");
        }
    }

    private double calculateDrainRate(String path, double defaultAmount, double defaultInterval) {
        // A non-positive interval becomes 1, so the rate is then just the amount.
        double interval = getConfig().getDouble(path + ".interval-seconds", defaultInterval);
        if (interval <= 0) {
            interval = 1; // Prevent division by zero
        }
        double amount = getConfig().getDouble(path + ".amount", defaultAmount);
        // For example, the sprinting defaults of 3.0 over 20.0 seconds give 0.15 per run.
        return amount / interval;
    }

    /**
     * For each online player, this drains or regenerates, then applies the sprint block, effects
     * and display, in that order. Effects and display therefore reflect this run's value.
     */
    private void updateAllPlayers() {
        long currentTime = System.currentTimeMillis();
        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerData data = getPlayerData(player);
            if (data == null)
                continue;

            // With the default 2000 ms delay, 100 ms since the last move drains, 1000 ms does
            // neither, and 3000 ms regenerates.
            boolean isMoving = (currentTime - data.lastMoveTime < 250);

            // Handle stamina regeneration or consumption
            if (!isMoving && shouldRegenStamina(currentTime, data)) {
                regenerateStamina(data);
            } else if (isMoving) {
                consumeStamina(player, data);
            }

            // Basic Sprint Prevention
            if (player.isSprinting() && isBelowQuarterStamina(data)) {
                player.setSprinting(false);
                long now = System.currentTimeMillis();
                // Throttles the warning to at most one per second per player.
                if (now - data.lastExhaustedMessageTime > 1000) {
                    player.sendMessage(formatMessage(getTooExhaustedToSprint()));
                    data.lastExhaustedMessageTime = now;
                }
            }

            updatePlayerEffects(player, data);
            updateDisplay(player, data, currentTime);
        }
    }

    private void consumeStamina(Player player, PlayerData data) {
        Biome biome = player.getLocation().getBlock().getBiome();
        // Swimming is checked before sprinting, as in the fallback below, because a swimming
        // player is sprinting too.
        String action = player.isSwimming() ? "swimming" : player.isSprinting() ? "sprinting" : "walking";

        double drainRate;
        // A biome entry is used only if it defines this exact action; otherwise the global rate
        // for the same action applies.
        if (biomeStaminaModifiers.containsKey(biome)
                && biomeStaminaModifiers.get(biome).containsKey(action)) {
            drainRate = biomeStaminaModifiers.get(biome).get(action);
        } else {
            // Fallback to default drain rates
            if (player.isSwimming()) {
                drainRate = swimmingDrainRate;
            } else if (player.isSprinting()) {
                drainRate = sprintingDrainRate;
            } else {
                drainRate = walkingDrainRate;
            }
        }

        double staminaBefore = data.currentStamina;
        data.currentStamina -= drainRate;
        if (player.isSprinting()) {
            getLogger().info("Player " + player.getName() + " is sprinting. Drain Rate: " + String.format("%.2f", drainRate) + ". Stamina before: " + String.format("%.2f", staminaBefore) + ", after: " + String.format("%.2f", data.currentStamina));
        }
        // Clamped at zero. The max increase fires only the first time stamina reaches zero since
        // the last full replenish, because increaseMaxStamina sets hasExhausted.
        if (data.currentStamina <= 0) {
            data.currentStamina = 0;
            if (!data.hasExhausted) {
                increaseMaxStamina(player, data);
            }
        }
    }

    /**
     * With max 20 and the default increase of 5, max becomes 25. Current stamina is not changed,
     * so the player is still at 0.
     */
    public void increaseMaxStamina(Player player, PlayerData data) {
        data.maxStamina += maxStaminaIncreaseAmount;
        data.hasExhausted = true;
        String message = getStaminaCapacityIncreased().replace("%max%", String.valueOf(data.maxStamina));
        player.sendMessage(formatMessage(message));
    }

    public void replenishStamina(PlayerData data) {
        // Capped at max, and hasExhausted clears only on reaching full. With max 25, current 3 and
        // regen 20, the first call gives 23 and the player stays exhausted; the next call gives 25
        // and clears it.
        data.currentStamina = Math.min(data.currentStamina + staminaFoodRegen, data.maxStamina);
        if (data.currentStamina >= data.maxStamina) {
            data.currentStamina = data.maxStamina;
            data.hasExhausted = false;
        }
    }

    private boolean shouldRegenStamina(long currentTime, PlayerData data) {
        // Strictly greater: an idle time exactly equal to the delay does not regenerate yet.
        return (currentTime - data.lastMoveTime) > staminaRegenDelay;
    }

    /**
     * Caps at max but never clears hasExhausted, so only replenishStamina re-arms the capacity
     * increase.
     */
    private void regenerateStamina(PlayerData data) {
        double finalRegenAmount = staminaRegenAmount;
        // A wellRestedEndTime of 0 never passes this test, so the multiplier applies only after an
        // end time is set.
        if (System.currentTimeMillis() < data.wellRestedEndTime) {
            finalRegenAmount *= wellRestedRegenMultiplier;
        }
        data.currentStamina = Math.min(data.currentStamina + finalRegenAmount, data.maxStamina);
    }

    /**
     * Slowness first, then mining fatigue and nausea. Each effect is added or removed only when
     * the wanted state differs, so repeated runs do not reapply effects.
     */
    public void updatePlayerEffects(Player player, PlayerData data) {
        manageSlownessEffect(player, data);
        manageLowStaminaEffects(player, data);
    }

    private void updateDisplay(Player player, PlayerData data, long currentTime) {
        switch (displayType) {
            case "EXP_BAR":
                updateStaminaBar(player, data);
                break;
            case "ACTION_BAR":
                updateActionBar(player, data);
                break;
            case "BOSS_BAR":
                updateBossBar(player, data);
                break;
            case "NONE":
            default:
                break;
        }
    }

    private void manageSlownessEffect(Player player, PlayerData data) {
        // Uses the same inclusive test as isStaminaLow, but slowness has no config switch. With
        // max 20 at 25%, it applies at 5.0 and below.
        boolean shouldHaveSlowness = data.currentStamina <= (data.maxStamina * lowStaminaThresholdPercentage);
        boolean hasSlowness = player.hasPotionEffect(PotionEffectType.SLOWNESS);

        if (shouldHaveSlowness && !hasSlowness) {
            player.addPotionEffect(
                    new PotionEffect(PotionEffectType.SLOWNESS, Integer.MAX_VALUE, 0, true, false));
        } else if (!shouldHaveSlowness && hasSlowness) {
            // Removes slowness of any origin whenever stamina is above the threshold.
            player.removePotionEffect(PotionEffectType.SLOWNESS);
        }
    }

    private void manageLowStaminaEffects(Player player, PlayerData data) {
        boolean isLow = isStaminaLow(data);
        // Each effect is wanted only when its switch is on and stamina is low, so turning a switch
        // off removes the effect on the next run.
        handleEffect(player, PotionEffectType.MINING_FATIGUE, applyMiningFatigue && isLow, 0);
        handleEffect(player, PotionEffectType.NAUSEA, applyNausea && isLow, 0);
    }

    // Generic effect handler
    private void handleEffect(Player player, PotionEffectType effectType, boolean shouldHave, int amplifier) {
        boolean hasEffect = player.hasPotionEffect(effectType);

        if (effectType.equals(PotionEffectType.NAUSEA)) {
            getLogger().info("Handling Nausea for player: " + player.getName() + ", shouldHave: " + shouldHave
                    + ", hasEffect: " + hasEffect);
        }

        if (shouldHave && !hasEffect) {
            player.addPotionEffect(new PotionEffect(effectType, Integer.MAX_VALUE, amplifier, true, false));
            if (effectType.equals(PotionEffectType.NAUSEA)) {
                getLogger().info("Applied Nausea effect to player: " + player.getName());
            }
        } else if (!shouldHave && hasEffect) {
            player.removePotionEffect(effectType);
            if (effectType.equals(PotionEffectType.NAUSEA)) {
                getLogger().info("Removed Nausea effect from player: " + player.getName());
            }
        }
    }

    public boolean isStaminaLow(PlayerData data) {
        // Inclusive: current stamina equal to the threshold counts as low.
        return data.currentStamina <= (data.maxStamina * lowStaminaThresholdPercentage);
    }

    public boolean isBelowQuarterStamina(PlayerData data) {
        return data.currentStamina < (data.maxStamina / 4.0);
    }

    /**
     * Exp shows the fraction clamped to 0..1, and level shows stamina truncated to a whole number;
     * with max 0, only the level is set. For example, 12.7 of 25 shows level 12 and a bar at about
     * 0.51.
     */
    private void updateStaminaBar(Player player, PlayerData data) {
        if (data.maxStamina > 0) {
            float staminaPercent = (float) (data.currentStamina / data.maxStamina);
            player.setExp(Math.max(0, Math.min(staminaPercent, 1)));
        }
        player.setLevel((int) data.currentStamina);
    }

    private void updateActionBar(Player player, PlayerData data) {
        // %current% is truncated to an int and %max% printed as is; & codes are translated before
        // sending.
        String message = actionBarMessage
                .replace("%current%", String.valueOf((int) data.currentStamina))
                .replace("%max%", String.valueOf(data.maxStamina));

        player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                new TextComponent(ChatColor.translateAlternateColorCodes('&', message)));
    }

    /**
     * Only logs when the player has no bar, for example when the display type was not BOSS_BAR at
     * the time addBossBar ran.
     */
    private void updateBossBar(Player player, PlayerData data) {
        BossBar bossBar = bossBars.get(player.getUniqueId());
        if (bossBar != null) {
            String title = ChatColor.translateAlternateColorCodes('&',
                    actionBarMessage.replace("%current%", String.valueOf((int) data.currentStamina))
                            .replace("%max%", String.valueOf(data.maxStamina)));
            // Bukkit's setProgress accepts only 0..1, hence the clamp.
            double progress = Math.max(0, Math.min(1, data.currentStamina / data.maxStamina));

            bossBar.setTitle(title);
            bossBar.setProgress(progress);
            getLogger().info("Updating BossBar for player: " + player.getName() + ", Title: " + title + ", Progress: "
                    + String.format("%.2f", progress));
        } else {
            getLogger().warning("Attempted to update BossBar for player " + player.getName()
                    + " but no BossBar was found in the map.");
        }
    }

    // Data management
    public PlayerData getPlayerData(Player player) {
        // Returns null for players never added through addPlayer or already removed.
        return playerDataMap.get(player.getUniqueId());
    }

    public void addPlayer(Player player) {
        // Replaces any existing entry, so calling this for a tracked player resets both current
        // and max to defaultStamina.
        playerDataMap.put(player.getUniqueId(), new PlayerData(defaultStamina));
        addBossBar(player);
    }

    public void removePlayer(Player player) {
        playerDataMap.remove(player.getUniqueId());
        // Stamina values are not written anywhere here, so a player added again starts from
        // defaultStamina.
        removeBossBar(player);
    }

    /**
     * Any earlier bar is removed first, so a player has one bar.
     */
    private void addBossBar(Player player) {
        removeBossBar(player);
        if ("BOSS_BAR".equals(displayType)) {
            getLogger().info(
                    "Attempting to add BossBar for player: " + player.getName() + ", displayType: " + displayType);
            // The title starts empty; updateBossBar fills it on the next run.
            BossBar bossBar = Bukkit.createBossBar("", BarColor.BLUE, BarStyle.SOLID);
            bossBar.addPlayer(player);
            bossBars.put(player.getUniqueId(), bossBar);
        } else {
            getLogger().info("Not adding BossBar for player: " + player.getName()
                    + ", displayType is not BOSS_BAR: " + displayType);
        }
    }

    private void removeBossBar(Player player) {
        // remove returns the old bar, so no separate lookup is needed before hiding it.
        BossBar bossBar = bossBars.remove(player.getUniqueId());
        if (bossBar != null) {
            bossBar.removeAll();
        }
    }

    // PlayerData class
    public static class PlayerData {
        /**
         * Fractional so that per-run drains such as 0.15 accumulate; the drain, regen and
         * replenish methods here keep it within 0..maxStamina.
         */
        public double currentStamina;
        /**
         * Whole number, raised by increaseMaxStamina.
         */
        public int maxStamina;
        /**
         * Epoch milliseconds of the last recorded move, only read in this class. The initial 0
         * makes a new player count as long idle, so regeneration can start on the first run.
         */
        public long lastMoveTime = 0;
        /**
         * Set when running out has raised the max; cleared only when replenishStamina reaches
         * full.
         */
        public boolean hasExhausted = false;
        /**
         * Epoch milliseconds; while the clock is before it, regeneration is multiplied.
         */
        public long wellRestedEndTime = 0;
        /**
         * Epoch milliseconds of the last sprint warning, used for the one-second throttle.
         */
        public long lastExhaustedMessageTime = 0;

        public PlayerData(int defaultStamina) {
            this.maxStamina = defaultStamina;
            this.currentStamina = defaultStamina;
        }
    }

    // PlaceholderAPI Integration
    public class StaminaPlaceholder extends PlaceholderExpansion {
        private final Stamina999 plugin;

        public StaminaPlaceholder(Stamina999 plugin) {
            this.plugin = plugin;
        }

        @Override
        public @NotNull String getIdentifier() {
            // With identifier stamina, PlaceholderAPI routes %stamina_current% and %stamina_max%
            // here, passing current or max as params.
            return "stamina";
        }

        @Override
        public @NotNull String getAuthor() {
            return "YourName";
        }

        @Override
        public @NotNull String getVersion() {
            return "1.0.4";
        }

        @Override
        public boolean persist() {
            // Keeps the expansion registered when PlaceholderAPI reloads its expansions.
            return true;
        }

        @Override
        public String onPlaceholderRequest(Player player, @NotNull String params) {
            // Requests without a player, and players without data, yield an empty string.
            if (player == null)
                return "";

            PlayerData data = plugin.getPlayerData(player);
            if (data == null)
                return "";

            if (params.equals("current")) {
                // Truncated like the displays, so 4.9 shows as 4.
                return String.valueOf((int) data.currentStamina);
            } else if (params.equals("max")) {
                return String.valueOf(data.maxStamina);
            }

            // null marks any other parameter as unknown to PlaceholderAPI.
            return null;
        }
    }

    // Message getters
    public String getTooExhaustedToSprint() {
        // Message texts are returned with & codes untranslated; updateAllPlayers passes them
        // through formatMessage before sending.
        return tooExhaustedToSprint;
    }

    public String getTooExhaustedToMine() {
        return tooExhaustedToMine;
    }

    public String getTooExhaustedToJump() {
        return tooExhaustedToJump;
    }

    public String getTooExhaustedToAttack() {
        return tooExhaustedToAttack;
    }

    public String getTooExhaustedToDrawBow() {
        return tooExhaustedToDrawBow;
    }

    public String getStaminaCapacityIncreased() {
        return staminaCapacityIncreased;
    }

    public String getFeelWellRested() {
        return feelWellRested;
    }

    // Command message getters
    public String getCommandUsage() {
        return commandUsage;
    }

    public String getCommandUnknownSubcommand() {
        return commandUnknownSubcommand;
    }

    public String getCommandNoPermission() {
        return commandNoPermission;
    }

    public String getCommandPlayerNotFound() {
        return commandPlayerNotFound;
    }

    public String getCommandInvalidAmount() {
        return commandInvalidAmount;
    }

    public String getCommandUsageCheck() {
        return commandUsageCheck;
    }

    public String getCommandUsageSet() {
        return commandUsageSet;
    }

    public String getCommandUsageMax() {
        return commandUsageMax;
    }

    public String getCommandConfigReloaded() {
        return commandConfigReloaded;
    }

    public String getCommandStaminaSet() {
        return commandStaminaSet;
    }

    public String getCommandMaxStaminaSet() {
        return commandMaxStaminaSet;
    }

    public String getCommandPlayerStaminaInfo() {
        return commandPlayerStaminaInfo;
    }

    public String getCommandPlayerStaminaError() {
        return commandPlayerStaminaError;
    }

    public String getCommandNoPermissionCheckOther() {
        return commandNoPermissionCheckOther;
    }

    public String getCommandNoPermissionSet() {
        return commandNoPermissionSet;
    }

    public String getCommandNoPermissionSetMax() {
        return commandNoPermissionSetMax;
    }

    public String getCommandUsageCheckPlayer() {
        return commandUsageCheckPlayer;
    }

    public String getDefaultPrefix() {
        return defaultPrefix;
    }

    public String formatMessage(String message) {
        // Translates & colour codes only.
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
