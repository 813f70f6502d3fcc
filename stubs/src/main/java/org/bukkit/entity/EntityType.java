// Stand-in for Bukkit's EntityType: the kinds of entity that the plugins and the launcher spawn.
package org.bukkit.entity;

import org.bukkit.Location;

public enum EntityType {
    HORSE(Horse.class), ZOMBIE_HORSE(ZombieHorse.class), SKELETON_HORSE(SkeletonHorse.class),
    ENDER_DRAGON(EnderDragon.class), ZOMBIE(Creature.class),
    FIREWORK(Firework.class), DROPPED_ITEM(Item.class), PLAYER(Player.class);

    public final Class<? extends Entity> kind;

    EntityType(Class<? extends Entity> kind) {
        this.kind = kind;
    }

    /** Any case of the type's name. */
    public static EntityType fromName(String name) {
        for (EntityType t : values()) {
            if (t.name().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }

    public Entity create(Location location) {
        try {
            return kind.getConstructor(EntityType.class, Location.class).newInstance(this, location);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + this, e);
        }
    }
}
