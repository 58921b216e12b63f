/*
 * Stand-in for Bukkit's Block: the biome it lies in.
 */
package org.bukkit.block;

public interface Block {

    Biome getBiome();
}
