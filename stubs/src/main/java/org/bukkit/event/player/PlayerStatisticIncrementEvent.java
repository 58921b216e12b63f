/*
 * Stand-in for Bukkit's PlayerStatisticIncrementEvent: a player's statistic, such as jumps, grows.
 */
package org.bukkit.event.player;

import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerStatisticIncrementEvent extends PlayerEvent implements Cancellable {

    private final Statistic statistic;
    private boolean cancelled;

    /**
     * No previous or new value is kept, unlike Bukkit's getPreviousValue and getNewValue.
     */
    public PlayerStatisticIncrementEvent(Player player, Statistic statistic) {
        super(player);
        this.statistic = statistic;
    }

    public Statistic getStatistic() {
        return statistic;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
