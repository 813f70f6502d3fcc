// Stand-in for Bukkit's ZombieHorse.
package org.bukkit.entity;

import org.bukkit.Location;

public class ZombieHorse extends AbstractHorse {
    public ZombieHorse(EntityType type, Location location) {
        super(type, location);
    }
}
