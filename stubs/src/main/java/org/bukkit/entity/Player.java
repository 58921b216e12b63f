/*
 * Stand-in for Bukkit's Player: one player of the host stand-in. It keeps what the player's screen
 * shows and prints to the host's console, with the player's name, each chat message, each potion
 * effect gained or lost and a sprint that is stopped. Its public fields are the host's.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.block.Biome;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements Entity, CommandSender {

    private final String name;
    private final UUID uniqueId;
    private final Consumer<String> console;
    public final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    public final List<BossBar> bossBars = new ArrayList<>();
    public boolean op;
    public boolean sprinting;
    public boolean swimming;
    public Biome biome = Biome.PLAINS;
    public double x;
    public float exp;
    public int level;
    public String actionBar = "";

    public Player(String name, Consumer<String> console) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.console = console;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public void sendMessage(String message) {
        console.accept(name + ": " + message);
    }

    /**
     * Operators hold every permission; other players none.
     */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public Location getLocation() {
        // The y is fixed at 64 and z at 0, and the block gives only the biome, unlike Bukkit,
        // which reports the player's real position.
        return new Location(() -> biome, x, 64, 0);
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        if (this.sprinting && !sprinting) {
            console.accept(name + " stops sprinting");
        }
        this.sprinting = sprinting;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        console.accept(name + " gains " + effect.getType());
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type) != null) {
            console.accept(name + " loses " + type);
        }
    }

    public void setExp(float exp) {
        if (exp < 0 || exp > 1) {
            throw new IllegalArgumentException("Experience progress must be between 0.0 and 1.0 (" + exp + ")");
        }
        this.exp = exp;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            // Component colours and formatting are dropped in this flattening, unlike Bukkit,
            // which sends the components to the client.
            String text = TextComponent.toPlainText(components);
            if (position == ChatMessageType.ACTION_BAR) {
                actionBar = text;
            } else {
                Player.this.sendMessage(text);
            }
        }
    }
}
