/*
 * Stand-in for Bukkit's PotionEffect: an effect of a type. The host shows the type alone, so the
 * duration, amplifier and looks are taken and not kept.
 */
package org.bukkit.potion;

public class PotionEffect {

    private final PotionEffectType type;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this.type = type;
    }

    public PotionEffectType getType() {
        return type;
    }
}
