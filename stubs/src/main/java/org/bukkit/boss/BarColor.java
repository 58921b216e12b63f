/*
 * Stand-in for Bukkit's BarColor: the colour the plug-in uses.
 */
package org.bukkit.boss;

public enum BarColor {
    BLUE
}
