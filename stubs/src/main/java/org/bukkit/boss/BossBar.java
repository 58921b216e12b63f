/*
 * Stand-in for Bukkit's BossBar: a title and a progress shown to the players added to it.
 */
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class BossBar {

    private final List<Player> players = new ArrayList<>();
    private String title;
    private double progress = 1.0;

    public BossBar(String title) {
        this.title = title;
    }

    /**
     * Also adds the bar to the player's bossBars, a host-side list with no Bukkit counterpart.
     */
    public void addPlayer(Player player) {
        players.add(player);
        player.bossBars.add(this);
    }

    public void removeAll() {
        for (Player player : players) {
            player.bossBars.remove(this);
        }
        players.clear();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
    }
}
