/*
 * Stand-in for Bukkit's Biome: some of the game's biomes, by their Bukkit names.
 */
package org.bukkit.block;

public enum Biome {
    PLAINS, FOREST, TAIGA, JUNGLE, SWAMP, DESERT, SAVANNA, BADLANDS, SNOWY_PLAINS, BEACH, RIVER, OCEAN,
    WINDSWEPT_HILLS, NETHER_WASTES, THE_END
}
