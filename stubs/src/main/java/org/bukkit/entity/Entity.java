// Stand-in for Bukkit's Entity: an id, a type, a place in the world, a custom name and a rider.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private static int nextId = 1;
    private final int id = nextId++;
    private final EntityType type;
    Location location;
    private boolean dead;
    private Entity passenger;
    private Entity vehicle;
    private String customName;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public int getEntityId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always returns true here, whereas CraftBukkit refuses and returns false for a dead entity or
     * one carrying a rider.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public void remove() {
        dead = true;
        getWorld().entities.remove(this);
        eject();
    }

    public boolean isDead() {
        return dead;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    public Entity getPassenger() {
        return passenger;
    }

    /**
     * Lets an entity ride itself, which Bukkit rejects.
     */
    public boolean setPassenger(Entity rider) {
        eject();
        if (rider.vehicle != null) {
            rider.vehicle.eject();
        }
        passenger = rider;
        rider.vehicle = this;
        return true;
    }

    public boolean eject() {
        if (passenger == null) {
            return false;
        }
        passenger.vehicle = null;
        passenger = null;
        return true;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        customName = name;
    }
}
