/*
 * Stand-in for PlaceholderAPI's PlaceholderExpansion: fills the placeholders of one identifier.
 */
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /**
     * Gives the value of a placeholder, or null where this expansion does not know its params.
     */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
