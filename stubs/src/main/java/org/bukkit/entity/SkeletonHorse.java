// Stand-in for Bukkit's SkeletonHorse.
package org.bukkit.entity;

import org.bukkit.Location;

public class SkeletonHorse extends AbstractHorse {
    public SkeletonHorse(EntityType type, Location location) {
        super(type, location);
    }
}
