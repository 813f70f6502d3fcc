// Stand-in for Bukkit's AbstractHorse: what horses, zombie horses and skeleton horses share.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.Inventory;

public class AbstractHorse extends Creature {
    private boolean tamed, adult;
    private Player owner;
    private double jumpStrength = 0.7;
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Inventory inventory = new Inventory(null, 2, "Horse");

    public AbstractHorse(EntityType type, Location location) {
        super(type, location);
    }

    public boolean isTamed() {
        return tamed;
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    public Player getOwner() {
        return owner;
    }

    public void setOwner(Player owner) {
        this.owner = owner;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult() {
        adult = true;
    }

    public double getJumpStrength() {
        return jumpStrength;
    }

    public void setJumpStrength(double strength) {
        jumpStrength = strength;
    }

    /**
     * Any attribute gets a fresh instance on first request in this stub, while Bukkit returns null
     * for an attribute the entity does not have.
     */
    public AttributeInstance getAttribute(Attribute a) {
        if (!attributes.containsKey(a)) {
            attributes.put(a, new AttributeInstance());
        }
        return attributes.get(a);
    }

    public Inventory getInventory() {
        return inventory;
    }
}
