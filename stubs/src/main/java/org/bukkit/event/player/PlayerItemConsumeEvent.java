/*
 * Stand-in for Bukkit's PlayerItemConsumeEvent: a player eats or drinks.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerItemConsumeEvent extends PlayerEvent {

    public PlayerItemConsumeEvent(Player player) {
        super(player);
    }
}
