// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/** Stand-in for the Paper API: one block position of a world. */
public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return world.getTypeAt(x, y, z); }
    /**
     * Only records the type; unlike Paper, no block physics or neighbour updates follow.
     */
    public void setType(Material type) { world.setTypeAt(x, y, z, type); }
    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
}
