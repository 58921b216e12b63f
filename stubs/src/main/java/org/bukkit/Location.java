/*
 * Stand-in for Bukkit's Location: a position and the block there.
 */
package org.bukkit;

import org.bukkit.block.Block;

public class Location {

    private final Block block;
    private final double x;
    private final double y;
    private final double z;

    public Location(Block block, double x, double y, double z) {
        this.block = block;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Block getBlock() {
        return block;
    }

    /**
     * Bukkit throws when the two locations' worlds differ; this stub has no worlds.
     */
    public double distanceSquared(Location other) {
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }
}
