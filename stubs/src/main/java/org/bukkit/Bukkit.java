/*
 * Stand-in for Bukkit's static server access. It also holds the host stand-in's online players,
 * by lower-case name, which the host fills.
 */
package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    public static final Map<String, Player> players = new LinkedHashMap<>();
    private static final PluginManager pluginManager = new PluginManager();

    private Bukkit() {
    }

    public static Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public static Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        return new BossBar(title);
    }
}
