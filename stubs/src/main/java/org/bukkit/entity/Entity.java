/*
 * Stand-in for Bukkit's Entity: what deals or takes damage and shoots bows.
 */
package org.bukkit.entity;

public interface Entity {
}
