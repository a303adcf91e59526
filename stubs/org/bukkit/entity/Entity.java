// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;

/** Stand-in for the Paper API: an entity in a world, 0.6 wide and 1.8 high, with its own entity id. */
public class Entity {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int entityId = NEXT_ID.getAndIncrement();
    private Location location;
    private Entity vehicle;

    public Entity(Location location) {
        this.location = location.clone();
    }

    public int getEntityId() { return entityId; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    /**
     * Fixed for every entity and pose. In Paper the box depends on the type and, for a player,
     * shrinks when swimming or gliding.
     */
    public double getWidth() { return 0.6; }
    public double getHeight() { return 1.8; }
    public boolean isInsideVehicle() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }

    /** Stand-in only: the host seats or unseats the entity. */
    public void setVehicle(Entity vehicle) { this.vehicle = vehicle; }

    /** Stand-in only: moves the entity without any event. */
    public void setLocation(Location location) { this.location = location.clone(); }

    public boolean teleport(Location to) {
        setLocation(to);
        return true;
    }

    /** The other entities of this world whose position lies within the given distances. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getWorld().getEntities()) {
            Location l = e.location;
            if (e != this && Math.abs(l.getX() - location.getX()) <= x
                    && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) {
                out.add(e);
            }
        }
        return out;
    }
}
