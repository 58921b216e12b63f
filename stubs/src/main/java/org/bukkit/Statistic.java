/*
 * Stand-in for Bukkit's Statistic: the one statistic the plug-in watches.
 */
package org.bukkit;

public enum Statistic {
    JUMP
}
