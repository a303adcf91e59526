// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/** Stand-in for the Paper API: a flat world, STONE below y=64 and AIR from y=64 up, changed block by block. */
public class World {

    public static final int SURFACE_Y = 64;

    private final String name;
    private final Map<String, Material> changed = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    /**
     * Each call makes a new Block, and Block defines no equals. Unlike Paper, two blocks at one
     * position are therefore not equal.
     */
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getTypeAt(int x, int y, int z) {
        Material m = changed.get(x + "," + y + "," + z);
        if (m != null) return m;
        return y < SURFACE_Y ? Material.STONE : Material.AIR;
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        changed.put(x + "," + y + "," + z, type);
    }

    /** Every rule keeps its default here. */
    public <T> T getGameRuleValue(GameRule<T> rule) {
        return rule.getDefaultValue();
    }

    /** The entities in this world, players included. */
    public List<Entity> getEntities() { return entities; }
}
