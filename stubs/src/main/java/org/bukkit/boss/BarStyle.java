/*
 * Stand-in for Bukkit's BarStyle: the style the plug-in uses.
 */
package org.bukkit.boss;

public enum BarStyle {
    SOLID
}
