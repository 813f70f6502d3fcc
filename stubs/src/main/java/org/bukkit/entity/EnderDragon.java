// Stand-in for Bukkit's EnderDragon.
package org.bukkit.entity;

import org.bukkit.Location;

public class EnderDragon extends LivingEntity {
    public EnderDragon(EntityType type, Location location) {
        super(type, location);
    }
}
