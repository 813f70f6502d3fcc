// Stand-in for Bukkit's Creature: a mob with a target.
package org.bukkit.entity;

import org.bukkit.Location;

public class Creature extends LivingEntity {
    private LivingEntity target;

    public Creature(EntityType type, Location location) {
        super(type, location);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    /**
     * Empty in this stub; Bukkit stores the flag.
     */
    public void setRemoveWhenFarAway(boolean remove) {
    }

    public void setCanPickupItems(boolean pickup) {
    }
}
